package com.example.nutritrack.ui.scanner

import com.example.nutritrack.data.model.Food

/**
 * Sealed, so an exhaustive when over it must cover every subclass. Adding a state breaks such
 * branches until it is handled there.
 */
sealed class ScannerState {
    /** Waiting for a result. */
    object Loading : ScannerState()

    /** The scanned food has to be saved to the database first. */
    data class SaveToDbFirst(val barcode: String) : ScannerState()

    /** No food found for the barcode. */
    data class NotFound(val barcode: String) : ScannerState()

    /** The food was updated. */
    data class Updated(val food: Food) : ScannerState()

    /** A food with this barcode already exists. */
    data class AlreadyExists(val barcode: String, val existing: Food) : ScannerState()

    /** A food was found for the barcode. */
    data class Found(val food: Food) : ScannerState()

    /** Something went wrong. */
    data class Error(val message: String) : ScannerState()

    /** Camera is scanning for a barcode. */
    object Scanning : ScannerState()
}
