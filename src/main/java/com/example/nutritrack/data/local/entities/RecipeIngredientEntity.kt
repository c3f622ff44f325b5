/*
 * Room table linking recipes to foods, with one row per ingredient and its gram amount.
 */
package com.example.nutritrack.data.local.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * CASCADE deletes a recipe's or food's ingredient rows along with it, and the two indices cover
 * lookups on each foreign-key column.
 */
@Entity(
    tableName = "recipe_ingredients",
    foreignKeys = [
        ForeignKey(entity = RecipeEntity::class, parentColumns = ["id"], childColumns = ["recipeId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = FoodEntity::class, parentColumns = ["id"], childColumns = ["foodId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index(value = ["recipeId"]), Index(value = ["foodId"])]
)
data class RecipeIngredientEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val recipeId: Int,
    val foodId: Int,
    val amountG: Double
)
