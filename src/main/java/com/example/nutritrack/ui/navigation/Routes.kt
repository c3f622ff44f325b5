/*
 * Route strings for the navigation graph; segments in braces are path arguments filled in when
 * navigating.
 */
package com.example.nutritrack.ui.navigation

/**
 * Constantes de rutas de navegación de la app.
 */
object Routes {
    const val HOME             = "home"
    const val SEARCH           = "search"
    const val SCANNER          = "scanner/{mode}"
    const val FOOD_DATABASE    = "food_database"
    const val RECIPE_BUILDER     = "recipe_builder"
    /**
     * Shares the recipe_builder prefix with RECIPE_BUILDER but adds a recipeId path argument.
     */
    const val RECIPE_BUILDER_EDIT = "recipe_builder/{recipeId}"  /** Editar receta existente */
    const val FOOD_DETAIL        = "food_detail"
    const val DAILY_LOG        = "daily_log"
    const val SUGGESTIONS      = "suggestions"
    const val SETTINGS         = "settings"
}
