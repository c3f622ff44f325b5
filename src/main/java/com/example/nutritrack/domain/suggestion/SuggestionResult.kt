package com.example.nutritrack.domain.suggestion

/**
 * Single suggestions and one combination; when both are empty, emptyReason tells why.
 */
data class SuggestionResult(
    val singles: List<Suggestion> = emptyList(),
    val combos: List<Suggestion> = emptyList(),
    val emptyReason: EmptyReason? = null,
)
