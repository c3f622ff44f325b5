/*
 * Turns a flow of stored food rows into a flow of Food models by wrapping each collector, so every
 * list is converted before it is delivered.
 */
package com.example.nutritrack.data.repository

import com.example.nutritrack.data.local.entities.FoodEntity
import com.example.nutritrack.data.model.Food
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AllFoodsFlow(
    private val source: Flow<List<FoodEntity>>
) : Flow<List<Food>> {
    override suspend fun collect(collector: FlowCollector<List<Food>>) {
        source.collect(AllFoodsMapCollector(collector))
    }
}
