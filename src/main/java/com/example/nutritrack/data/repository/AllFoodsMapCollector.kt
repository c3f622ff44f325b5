/*
 * Converts each emitted FoodEntity list to Food with toFood and forwards it downstream, one
 * emission per source emission, keeping order; an empty list passes through empty.
 */
package com.example.nutritrack.data.repository

import com.example.nutritrack.data.local.entities.FoodEntity
import com.example.nutritrack.data.local.entities.toFood
import com.example.nutritrack.data.model.Food
import kotlinx.coroutines.flow.FlowCollector

internal class AllFoodsMapCollector(
    private val downstream: FlowCollector<List<Food>>
) : FlowCollector<List<FoodEntity>> {
    override suspend fun emit(value: List<FoodEntity>) {
        downstream.emit(value.map { it.toFood() })
    }
}
