/*
 * Drives the scanner screen with no camera. Barcodes are fed straight to the screen's own
 * ScannerViewModel, which is found by reflection in the navigation view model stores. The test
 * waits on the view model's state and on the UI. The first barcode is stored after a lookup, then
 * scanned again and overwritten. An unknown barcode falls through to manual entry. Finally, the
 * scan-and-log mode gets a fresh view model and moves straight on to the food.
 */
package com.example.nutritrack.scanner

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavViewModelStoreProvider
import com.example.nutritrack.AppTest
import com.example.nutritrack.sync.SyncWorker
import com.example.nutritrack.ui.scanner.ScannerState
import com.example.nutritrack.ui.scanner.ScannerViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ScannerTest : AppTest() {
    private val foods = EntryPointAccessors.fromApplication(context, SyncWorker.SyncEntryPoint::class.java).foodRepository()

    /**
     * The scanner route's own ScannerViewModel, as ML Kit's analyzer would reach it: it lives in the ViewModelStore the
     * NavHost keeps per back stack entry, inside the activity's NavControllerViewModel.
     */
    @Suppress("UNCHECKED_CAST", "RestrictedApi")
    private fun screenViewModel(): ScannerViewModel {
        val activityStore = rule.activity.viewModelStore
        // single() throws if the activity store holds no NavViewModelStoreProvider, or more than
        // one.
        val nav = activityStore.keys().map { activityStore[it] }.filterIsInstance<NavViewModelStoreProvider>().single()
        // The private field is read by name through reflection and cast to a map from back stack
        // entry id to its store.
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
        // Exactly one ScannerViewModel must be alive across all back stack entries, or single()
        // throws.
        return stores.values.flatMap { s -> s.keys().map { s[it] } }.filterIsInstance<ScannerViewModel>().single()
    }

    private fun waitForState(vm: ScannerViewModel, check: (ScannerState) -> Boolean) =
        rule.waitUntil(10_000) { rule.waitForIdle(); check(vm.state.value) }

    @Test
    fun scansInAddAndLogModes() {
        val offOnly = "4740123000011"
        rule.onNodeWithText("Skanneeri andmebaasi").performClick()
        // The camera-unavailable text shows the screen has loaded; detection is then driven by
        // hand.
        waitForText("Kaamera pole saadaval")
        var vm = screenViewModel()

        vm.onBarcodeDetected(offOnly)
        waitForState(vm) { it is ScannerState.Found }
        waitForText("\"Kohupiim 5%\" on andmebaasis")
        // Besides showing the result, the lookup saves the food locally under its barcode.
        assertEquals("Kohupiim 5%", runBlocking { foods.getFoodByBarcodeLocalOnly(offOnly) }?.name)

        rule.onNodeWithText("Skanneeri uuesti").performClick()
        vm.onBarcodeDetected(offOnly)
        // Scanning a barcode that is already stored offers to overwrite it instead of saving it
        // again.
        waitForText("Kirjuta üle")
        rule.onNodeWithText("Kirjuta üle").performClick()
        waitForState(vm) { it is ScannerState.Updated }

        // Unknown everywhere: Open Food Facts answers 404, which ends in manual entry with the code filled in.
        vm.onBarcodeDetected("4749999999999")
        waitForState(vm) { it is ScannerState.NotFound }
        rule.onNodeWithText("Nimi").performTextInput("Mustikamoos")
        // The decimal comma is accepted: "215,5" is stored as 215.5.
        rule.onNodeWithText("Kalorid (kcal / 100 g)").performTextInput("215,5")
        rule.onNodeWithText("Salvesta").performScrollTo().performClick()
        waitForState(vm) { it is ScannerState.Found }
        val manual = runBlocking { foods.getFoodByBarcodeLocalOnly("4749999999999") }
        assertEquals("Mustikamoos" to 215.5, manual?.name to manual?.caloriesPer100g)

        rule.onNodeWithContentDescription("Tagasi").performClick()
        rule.onNodeWithText("Skanneeri ja logi").performClick()
        waitForText("Kaamera pole saadaval")
        // The new mode runs in its own back stack entry, so the view model has to be looked up
        // again.
        vm = screenViewModel()
        vm.onBarcodeDetected(offOnly)
        // Success means the food's name is shown and the Skanner text is gone, so the app has left
        // the scanner.
        rule.waitUntil(10_000) {
            rule.onAllNodesWithText("Kohupiim 5%").fetchSemanticsNodes().isNotEmpty() &&
                rule.onAllNodesWithText("Skanner").fetchSemanticsNodes().isEmpty()
        }
    }
}
