/*
 * Runs a barcode scanner screen: each detected barcode is looked up through FoodRepository, and
 * the result is published as a ScannerState on a StateFlow for the UI to observe. The lookup path
 * depends on the mode set earlier with setMode. Adding to the database reports foods already
 * stored locally, while the other mode tries local storage, then the server, and asks for a save
 * first when both miss. The follow-up actions write to the same state flow.
 */
package com.example.nutritrack.ui.scanner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.nutritrack.data.model.Food
import com.example.nutritrack.data.repository.FoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ScannerViewModel @Inject constructor(
    private val foodRepository: FoodRepository
) : ViewModel() {

    private val _state = MutableStateFlow<ScannerState>(ScannerState.Scanning)
    val state: StateFlow<ScannerState> = _state.asStateFlow()

    private var currentMode: ScannerMode = ScannerMode.ADD_TO_DATABASE
    /**
     * Key for ignoring repeat detections. It starts empty and is cleared by resetScanner or by a
     * failed lookup or manual save.
     */
    private var lastScannedBarcode: String = ""

    fun setMode(mode: ScannerMode) {
        currentMode = mode
    }

    fun onBarcodeDetected(barcode: String) {
        // If "123" is detected twice, only one lookup runs. Any barcode is also dropped while the
        // state is Loading.
        if (barcode == lastScannedBarcode || _state.value is ScannerState.Loading) return
        lastScannedBarcode = barcode
        viewModelScope.launch {
            _state.value = ScannerState.Loading
            try {
                if (currentMode == ScannerMode.ADD_TO_DATABASE) {
                    // A local hit becomes AlreadyExists, which carries the stored Food so the UI
                    // can pass it to confirmOverwrite.
                    val existing = foodRepository.getFoodByBarcodeLocalOnly(barcode)
                    if (existing != null) {
                        _state.value = ScannerState.AlreadyExists(barcode, existing)
                        return@launch
                    }
                    // Nothing is stored locally, so the full repository lookup decides between
                    // Found and NotFound.
                    val food = foodRepository.getFoodByBarcode(barcode)
                    _state.value = if (food != null) ScannerState.Found(food)
                    else ScannerState.NotFound(barcode)
                } else {
                    val local = foodRepository.getFoodByBarcodeLocalOnly(barcode)
                    if (local != null) {
                        _state.value = ScannerState.Found(local)
                        return@launch
                    }
                    // If both local and server lookups miss, SaveToDbFirst tells the UI the food
                    // must be added before this mode can use it.
                    val fallback = foodRepository.getFoodByBarcodeServerOnly(barcode)
                    if (fallback != null) {
                        _state.value = ScannerState.Found(fallback)
                    } else {
                        _state.value = ScannerState.SaveToDbFirst(barcode)
                    }
                }
            } catch (e: Exception) {
                // Clearing the key lets the same barcode be scanned again after an error.
                lastScannedBarcode = ""
                _state.value = ScannerState.Error(e.message ?: "Andmebaasi viga")
            }
        }
    }

    /**
     * Runs the full repository lookup for the given barcode and leaves lastScannedBarcode
     * unchanged on success.
     */
    fun saveAndLogToDiary(barcode: String) {
        viewModelScope.launch {
            _state.value = ScannerState.Loading
            try {
                val food = foodRepository.getFoodByBarcode(barcode)
                _state.value = if (food != null) ScannerState.Found(food)
                else ScannerState.NotFound(barcode)
            } catch (e: Exception) {
                lastScannedBarcode = ""
                _state.value = ScannerState.Error(e.message ?: "Andmebaasi viga")
            }
        }
    }

    fun saveManualFood(food: Food) {
        viewModelScope.launch {
            _state.value = ScannerState.Loading
            try {
                foodRepository.saveFoodWithSync(food)
                _state.value = ScannerState.Found(food)
            } catch (e: Exception) {
                lastScannedBarcode = ""
                _state.value = ScannerState.Error(e.message ?: "Salvestamine ebaõnnestus")
            }
        }
    }

    /**
     * State is changed here only when the save fails.
     */
    fun saveToDatabase(food: Food) {
        viewModelScope.launch {
            try {
                foodRepository.saveFood(food)
            } catch (e: Exception) {
                _state.value = ScannerState.Error(e.message ?: "Salvestamine ebaõnnestus")
            }
        }
    }

    fun confirmOverwrite(barcode: String, existing: Food) {
        viewModelScope.launch {
            _state.value = ScannerState.Loading
            try {
                val fresh = foodRepository.fetchFreshFromOpenFoodFacts(barcode)
                // Fresh data wins when available. The existing id is kept so updateFood targets
                // the same entry. The exclusion flag is an OR, so existing true and fresh false
                // gives true.
                val merged = (fresh ?: existing).copy(
                    id = existing.id,
                    barcode = barcode,
                    excludeFromSuggestions = existing.excludeFromSuggestions
                        || (fresh?.excludeFromSuggestions ?: false)
                )
                foodRepository.updateFood(existing, merged)
                _state.value = ScannerState.Updated(merged)
            } catch (e: Exception) {
                _state.value = ScannerState.Error(e.message ?: "Uuendamine ebaõnnestus")
            }
        }
    }

    fun cancelOverwrite() {
        // Keeps lastScannedBarcode, so the same barcode stays ignored until resetScanner.
        _state.value = ScannerState.Scanning
    }

    fun resetScanner() {
        lastScannedBarcode = ""
        _state.value = ScannerState.Scanning
    }
}
