/*
 * Wraps a product lookup reply whose product may be null and whose status defaults to 0.
 */
package com.example.nutritrack.data.model

data class OpenFoodFactsResponse(
    val product: OpenFoodFactsProduct?,
    val status: Int = 0
)
