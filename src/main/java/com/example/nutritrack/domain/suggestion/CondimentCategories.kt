/*
 * Flags foods as condiments when any hyphen-separated word of a category tag matches a fixed
 * keyword set.
 */
package com.example.nutritrack.domain.suggestion

/**
 * 调味品判定 — 检测 category tags 是否属于调味品类。
 * 使用固定 keyword set，只匹配 category 值（取 : 之后的部分）。
 */
object CondimentCategories {
    private val keywords = setOf(
        "condiment", "spice", "salt", "seasoning", "sauce", "herb",
        "stock", "broth", "bouillon", "sweetener", "vinegar",
        "mustard", "dressing", "additive",
    )

    /**
     * "en:soy-sauces" yields "soy" and "sauces", which matches once its "s" is dropped; null tags
     * give false.
     */
    fun isCondiment(tags: List<String>?): Boolean =
        tags?.any { tag ->
            tag.substringAfter(":", tag).split("-").any { word ->
                word.removeSuffix("s") in keywords
            }
        } ?: false
}
