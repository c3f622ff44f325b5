package com.example.nutritrack.domain.suggestion

/**
 * A suggestion with the score it was ranked by.
 */
data class ScoredSuggestion(
    val suggestion: Suggestion,
    val score: Double,
)
