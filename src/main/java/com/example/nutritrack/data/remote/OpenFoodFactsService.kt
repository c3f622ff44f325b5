/*
 * Declares the single Open Food Facts lookup, which fetches one product's JSON by barcode as a
 * suspend call.
 */
package com.example.nutritrack.data.remote

import com.example.nutritrack.data.model.OpenFoodFactsResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface OpenFoodFactsService {

    @GET("api/v2/product/{barcode}.json")
    suspend fun getProduct(
        @Path("barcode") barcode: String
    ): OpenFoodFactsResponse
}
