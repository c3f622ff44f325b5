/*
 * Declares the backend's REST calls as suspend Retrofit functions for version, foods, meal logs,
 * goals and recipes, with Gson converting request and response bodies to the DTO types. Paths are
 * relative, so each one resolves against the server Retrofit base and then takes the host rewrite
 * done in that client. Error responses reach the caller as thrown exceptions, not as return
 * values.
 */
package com.example.nutritrack.data.remote

import com.example.nutritrack.data.model.FoodDto
import com.example.nutritrack.data.model.GoalsDto
import com.example.nutritrack.data.model.MealLogDto
import com.example.nutritrack.data.model.RecipeDto
import com.example.nutritrack.data.model.VersionDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NutriTrackApiService {

    // Version
    @GET("version")
    suspend fun getVersion(): VersionDto

    // Foods
    @GET("foods")
    suspend fun getAllFoods(): List<FoodDto>

    /**
     * Retrofit URL-encodes the text into the q parameter; an empty string still sends q, with no
     * value.
     */
    @GET("foods/search")
    suspend fun searchFoods(@Query("q") query: String): List<FoodDto>

    @GET("foods/{barcode}")
    suspend fun getFoodByBarcode(@Path("barcode") barcode: String): FoodDto

    @POST("foods")
    suspend fun createFood(@Body food: FoodDto): FoodDto

    /**
     * Both query parameters are optional and Retrofit leaves out any null one, so the caller picks
     * the food by barcode, by name, or by both.
     */
    @PUT("foods")
    suspend fun updateFood(
        @Query("barcode") barcode: String? = null,
        @Query("name") name: String? = null,
        @Body food: FoodDto
    ): FoodDto

    /**
     * A Unit return means the response body is ignored; only an exception signals that the delete
     * failed.
     */
    @DELETE("foods")
    suspend fun deleteFoodByName(@Query("name") name: String)

    // Logs
    @GET("logs/{user}")
    suspend fun getLogs(
        @Path("user") user: String,
        @Query("date") date: String
    ): List<MealLogDto>

    @POST("logs")
    suspend fun createLog(@Body log: MealLogDto): MealLogDto

    @DELETE("logs/{id}")
    suspend fun deleteLog(@Path("id") id: Int)

    // Goals
    @GET("goals/{user}")
    suspend fun getGoals(@Path("user") user: String): GoalsDto

    @PUT("goals/{user}")
    suspend fun updateGoals(
        @Path("user") user: String,
        @Body goals: GoalsDto
    ): GoalsDto

    // Recipes
    @GET("recipes")
    suspend fun getAllRecipes(): List<RecipeDto>

    @PUT("recipes")
    suspend fun upsertRecipe(@Body recipe: RecipeDto): RecipeDto

    @DELETE("recipes")
    suspend fun deleteRecipeByName(@Query("name") name: String)
}
