/*
 * Holds a product record parsed from JSON by Gson, with snake_case keys mapped onto Kotlin
 * properties.
 */
package com.example.nutritrack.data.model

import com.google.gson.annotations.SerializedName

data class OpenFoodFactsProduct(
    @SerializedName("product_name") val productName: String?,
    @SerializedName("product_name_et") val productNameEt: String?,
    val nutriments: OpenFoodFactsNutriments?,
    @SerializedName("categories_tags") val categoriesTags: List<String>? = null
) {
    /**
     * Picks the first non-blank name: the product_name_et value, then product_name, then a fixed
     * fallback text, so the result is never null or blank.
     */
    val displayName: String
        get() = productNameEt?.takeIf { it.isNotBlank() }
            ?: productName?.takeIf { it.isNotBlank() }
            ?: "Tundmatu toode"
}
