/*
 * Enumerates the two modes the scanner code can operate in.
 */
package com.example.nutritrack.ui.scanner

enum class ScannerMode { ADD_TO_DATABASE, LOG_TO_DIARY }
