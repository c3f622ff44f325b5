package com.example.nutritrack.domain.suggestion

import com.example.nutritrack.data.model.DailySummary
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.model.NutritionGoals

/**
 * Suggests foods that advance today's daily goals: for the nutrients the user is still short
 * of, it proposes amounts of known foods that fill those gaps without blowing past the caps on
 * unwanted nutrients.
 *
 * It both picks the foods and chooses a sensible gram amount for each. Everything is driven by
 * the user's own goals and foods, so nothing is tied to specific products. Amounts are limited
 * by a "goal plus a small buffer" cap on every fill nutrient, the remaining headroom of every
 * ceiling nutrient, and a realistic portion size.
 *
 * Every food is scored on each call.
 */
object FoodSuggester {

    /** How many individual food suggestions to show at most. */
    const val MAX_SINGLES = 10

    /** How many foods to chain together in a combination meal. */
    const val COMBO_MAX_ITEMS = 3

    /** Stop adding combo items once every goal nutrient is at least this share of its goal. */
    const val COMBO_FILL_TARGET = 0.95

    /** Gram amounts are rounded down to this step so they read naturally (e.g. 60g, not 61.4g). */
    const val GRAM_STEP = 5

    /** Never suggest less than this (tiny amounts are noise in the UI). */
    const val MIN_GRAMS = 20

    /** A single suggestion is at most this many grams. */
    const val MAX_GRAMS = 1000.0

    /**
     * Foods with at least this much salt per 100g are never suggested.
     */
    const val MAX_SALT_PER_100G = 5.0

    /**
     * A nutrient the day still needs, paired with how to read it.
     *
     * @property goalOf the target from the user's goals.
     * @property eatenOf how much has already been eaten today.
     * @property per100gOf how much of this nutrient one 100 g of the food contains.
     */
    private class NutrientAccessor(
        val goalOf: (NutritionGoals) -> Double,
        val eatenOf: (DailySummary) -> Double,
        val per100gOf: (Food) -> Double
    )

    // The five nutrients scored for "filling" and used to keep a food from overshooting.
    private val fillNutrients = listOf(
        NutrientAccessor({ it.calories.toDouble() }, { it.totalCalories }, { it.caloriesPer100g }),
        NutrientAccessor({ it.fat.toDouble() }, { it.totalFat }, { it.fatPer100g }),
        NutrientAccessor({ it.carbs.toDouble() }, { it.totalCarbs }, { it.carbsPer100g }),
        NutrientAccessor({ it.fiber.toDouble() }, { it.totalFiber }, { it.fiberPer100g }),
        NutrientAccessor({ it.protein.toDouble() }, { it.totalProtein }, { it.proteinPer100g })
    )

    // Nutrients whose goal is a cap that must not be exceeded.
    private val ceilingNutrients = listOf(
        NutrientAccessor({ it.saturatedFat.toDouble() }, { it.totalSaturatedFat }, { it.saturatedFatPer100g }),
        NutrientAccessor({ it.salt.toDouble() }, { it.totalSalt }, { it.saltPer100g })
    )

    /**
     * How much of one item is realistic to suggest, as (density threshold in kcal/100g, grams).
     * Low-calorie foods (like salads) may be eaten in larger amounts than calorie-dense ones
     * (like olive oil). Checked in order; the first band whose threshold the food meets wins,
     * and anything below the last band falls back to [LOW_DENSITY_PORTION].
     */
    private val portionBands = listOf(400.0 to 100, 200.0 to 200, 60.0 to 400)
    private const val LOW_DENSITY_PORTION = 250

    /**
     * Realistic maximum intake (in grams) for a single item of [food], based on how calorie-dense
     * it is.
     */
    internal fun maxPortionGrams(food: Food): Int {
        // Bands must stay in descending threshold order, since the first match wins. For example,
        // 450 kcal/100g gives 100 g, 250 gives 200 g, 100 gives 400 g and 30 gives 250 g.
        val band = portionBands.firstOrNull { food.caloriesPer100g >= it.first }
        return band?.second ?: LOW_DENSITY_PORTION
    }

    /** Foods scoring at or below this are considered unsuitable and hidden. */
    internal const val SCORE_THRESHOLD = 0.05

    /**
     * How far over its goal a fill nutrient may reach (5% above). The amount is allowed to run
     * a little past the goal, but not more than this.
     */
    internal const val FILL_TOLERANCE = 1.05

    /** Weight of the penalty for the share of a ceiling's remaining headroom a portion uses up. */
    internal const val CEILING_PENALTY = 0.25

    /**
     * The largest amount [food] can safely provide today, capped by two rules so no single item
     * can make it easy to go over. Returned in grams (not yet rounded), at most [MAX_GRAMS].
     *
     *  - Fill rule: for every goal nutrient, stop before the total would exceed goal plus the 5%
     *    buffer.
     *  - Ceiling rule: for every nutrient we must not be over (saturated fat, salt), cap at
     *    the remaining headroom.
     *
     * A nutrient the food does not contain sets no cap. An item whose nutrient is already over
     * its cap yields a maximum of 0, which makes it unsuggestable.
     */
    internal fun maxAllowedGrams(food: Food, eaten: DailySummary, goals: NutritionGoals): Double {
        // Starting at MAX_GRAMS bounds foods that contain none of the capped nutrients.
        var gMax = MAX_GRAMS

        for (n in fillNutrients) {
            val per100g = n.per100gOf(food)
            // Skipping zero or negative amounts avoids dividing by zero; such a nutrient sets no
            // cap.
            if (per100g <= 0.0) continue
            // For example, a protein goal of 100 g with 80 g eaten allows 105 - 80 = 25 g more; at
            // 20 g per 100 g that caps the food at 125 g.
            val headroom = n.goalOf(goals) * FILL_TOLERANCE - n.eatenOf(eaten)
            // A nutrient already past goal plus buffer gives negative headroom, clamped to 0 so
            // the cap becomes 0 g rather than negative.
            gMax = minOf(gMax, (headroom.coerceAtLeast(0.0) / per100g) * 100.0)
        }

        for (n in ceilingNutrients) {
            val per100g = n.per100gOf(food)
            if (per100g <= 0.0) continue
            // Ceilings get no tolerance; the cap is the goal itself.
            val headroom = n.goalOf(goals) - n.eatenOf(eaten)
            gMax = minOf(gMax, (headroom.coerceAtLeast(0.0) / per100g) * 100.0)
        }

        return gMax
    }

    /**
     * Scores one food against the current day and, if it is worth suggesting, returns it together
     * with the planned portion (gram amount and nutrient gains) plus its score.
     *
     * The food is scored by how much of each remaining deficit is closed, capped at each gap (so one
     * nutrient cannot dominate simply because its goal is large). Using up headroom of a ceiling
     * nutrient (saturated fat, salt) subtracts a penalty.
     *
     * The portion is the largest amount any deficit asks for, limited by [maxAllowedGrams] and
     * [maxPortionGrams], and rounded down to [GRAM_STEP].
     *
     * Returns null when the food is too salty, helps no deficit, cannot fit even [MIN_GRAMS]
     * within the caps, or scores no more than [SCORE_THRESHOLD].
     */
    internal fun scoredSuggestionFor(
        food: Food,
        eaten: DailySummary,
        goals: NutritionGoals
    ): ScoredSuggestion? {
        // Extremely salty foods are never suggested.
        if (food.saltPer100g >= MAX_SALT_PER_100G) return null

        // Only nutrients still short and present in the food count, which also keeps later
        // divisions by per100g and deficit away from zero.
        val deficits = fillNutrients.mapNotNull { n ->
            val deficit = n.goalOf(goals) - n.eatenOf(eaten)
            if (deficit > 0.0 && n.per100gOf(food) > 0.0) n to deficit else null
        }
        if (deficits.isEmpty()) return null

        // How much is safe to eat given every goal nutrient and every ceiling. This is the upper
        // bound; the realistic portion below may stop well before it.
        val gMax = maxAllowedGrams(food, eaten, goals)

        // What the fill nutrients ask for, then the stricter of that, the safe limit and a
        // realistic per-item portion.
        val gUseful = deficits.maxOf { (n, deficit) -> (deficit / n.per100gOf(food)) * 100.0 }
        // gUseful sizes the portion for the largest gap, so smaller gaps may be overfilled; gMax
        // keeps that within goal plus buffer.
        val gRaw = minOf(gMax, gUseful, maxPortionGrams(food).toDouble())
        // gRaw is never negative, so toInt truncation rounds down: 61.4 becomes 61, then 60. A
        // gMax of 0 yields 0 g, rejected below.
        val grams = ((gRaw.toInt() / GRAM_STEP) * GRAM_STEP)
        if (grams < MIN_GRAMS) return null

        val g = grams.toDouble()

        // Each deficit adds at most 1, so the score is at most the number of deficits, five at
        // most, before penalties.
        var score = 0.0
        for ((n, deficit) in deficits) {
            val servedGain = n.per100gOf(food) * g / 100.0
            // For example, a 10 g gap with 25 g served adds 1.0, and 5 g served adds 0.5.
            score += minOf(servedGain, deficit) / deficit
        }
        for (n in ceilingNutrients) {
            val headroom = n.goalOf(goals) - n.eatenOf(eaten)
            if (headroom <= 0.0) continue // already at/over that ceiling; gMax already keeps gains at 0
            val extra = n.per100gOf(food) * g / 100.0
            // Because grams never exceed gMax, extra never exceeds headroom, so each ceiling
            // subtracts at most 0.25. Using half the remaining salt headroom costs 0.125.
            score -= extra / headroom * CEILING_PENALTY
        }

        if (score <= SCORE_THRESHOLD) return null
        return ScoredSuggestion(Suggestion(food, grams, gainsFor(food, g)), score)
    }

    /** Nutrient gains supplied by [grams] of [food]. */
    private fun gainsFor(food: Food, grams: Double): NutrientGains = NutrientGains(
        calories = food.calculateCalories(grams),
        carbs = food.calculateCarbs(grams),
        protein = food.calculateProtein(grams),
        fat = food.calculateFat(grams),
        saturatedFat = food.calculateSaturatedFat(grams),
        fiber = food.calculateFiber(grams),
        salt = food.calculateSalt(grams)
    )

    /**
     * Proposes single foods and combinations to close today's deficit, or explains why it could
     * not.
     *
     * @param allFoods the user's saved foods; those flagged to be excluded from suggestions are
     * skipped.
     * @param eaten today's totals so far.
     * @param goals the user's daily targets.
     */
    fun suggest(allFoods: List<Food>, eaten: DailySummary, goals: NutritionGoals): SuggestionResult {
        // Only fill nutrients decide whether anything is needed; ceiling nutrients play no part
        // here.
        val anyDeficit = fillNutrients.any { it.goalOf(goals) - it.eatenOf(eaten) > 0.0 }
        if (!anyDeficit) {
            return SuggestionResult(emptyReason = EmptyReason.ALL_GOALS_MET)
        }

        // Excluded foods are dropped once, so they appear neither as singles nor in combos.
        val catalog = allFoods.filterNot { it.excludeFromSuggestions }

        // Singles are scored independently against today's totals, so a food may also appear in
        // the combo.
        val singles = catalog
            .mapNotNull { scoredSuggestionFor(it, eaten, goals) }
            .sortedByDescending { it.score }
            .take(MAX_SINGLES)
            .map { it.suggestion }

        if (singles.isEmpty()) {
            // Distinguish "a ceiling already reached" from a generic lack of fit, so the UI
            // can explain why exactly.
            val ceilingReached = ceilingNutrients.any { it.goalOf(goals) - it.eatenOf(eaten) <= 0.0 }
            val reason = if (ceilingReached) EmptyReason.CEILING_REACHED else EmptyReason.NO_SUITABLE_FOOD
            return SuggestionResult(emptyReason = reason)
        }

        return SuggestionResult(singles = singles, combos = buildCombo(catalog, eaten, goals))
    }

    /**
     * Greedily builds a multi-food "meal" that closes as much of today's deficit as possible.
     *
     * Each step scores every food not yet in the combo against the running totals, which include
     * the foods already chosen, and picks the highest scorer. Because scoring uses the updated
     * running totals, saturated fat and salt stay as safe in combination as they were alone.
     */
    private fun buildCombo(
        catalog: List<Food>,
        eaten: DailySummary,
        goals: NutritionGoals
    ): List<Suggestion> {
        var running = eaten
        val combo = mutableListOf<Suggestion>()

        while (combo.size < COMBO_MAX_ITEMS) {
            // Stop if every goal nutrient is already (almost) met.
            val everythingClose = fillNutrients.all {
                // The combo stops at 95% of each goal, while scoring still treats any gap above
                // zero as a deficit.
                it.eatenOf(running) >= it.goalOf(goals) * COMBO_FILL_TARGET
            }
            if (everythingClose) break

            // Foods are matched by id, so the same food is never chosen twice.
            val remaining = catalog.filter { f -> combo.none { it.food.id == f.id } }
            val next = remaining
                .mapNotNull { scoredSuggestionFor(it, running, goals) }
                .maxByOrNull { it.score }
                ?: break // nothing left fits or helps

            combo.add(next.suggestion)
            // Later picks see smaller deficits and less ceiling headroom, so the chosen items
            // together stay within the caps.
            running = running.plusGains(next.suggestion.gains)
        }

        // May be empty when no food fits even on the first step.
        return combo
    }

    /**
     * Only the seven totals change; every other field is carried over by copy.
     */
    private fun DailySummary.plusGains(gains: NutrientGains): DailySummary = copy(
        totalCalories = totalCalories + gains.calories,
        totalCarbs = totalCarbs + gains.carbs,
        totalProtein = totalProtein + gains.protein,
        totalFat = totalFat + gains.fat,
        totalSaturatedFat = totalSaturatedFat + gains.saturatedFat,
        totalFiber = totalFiber + gains.fiber,
        totalSalt = totalSalt + gains.salt
    )
}
