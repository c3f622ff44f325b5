/*
 * Carries a numeric version code together with its display name.
 */
package com.example.nutritrack.data.model

data class VersionDto(
    val versionCode: Int,
    val versionName: String
)
