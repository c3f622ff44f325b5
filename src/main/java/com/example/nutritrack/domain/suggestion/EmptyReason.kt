/*
 * Enumerates three distinct cases explaining why a suggestion outcome is empty.
 */
package com.example.nutritrack.domain.suggestion

enum class EmptyReason {
    ALL_GOALS_MET,
    CEILING_REACHED,
    NO_SUITABLE_FOOD,
}
