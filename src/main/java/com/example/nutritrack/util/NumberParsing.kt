/*
 * Converts between Doubles and text that uses a comma as the decimal separator, for both parsing
 * input and display.
 */
package com.example.nutritrack.util

import java.math.BigDecimal
import java.util.Locale

// Accepts both ',' and '.' as the decimal separator.
fun String.toDecimalOrNull(): Double? =
    trim()
        .replace(',', '.')
        .toDoubleOrNull()

fun Double.toDecimalFieldText(): String =
    if (this == 0.0) {
        ""
    } else {
        // Going through toString avoids binary digits: 0.1 gives "0,1" and 1.0E7 gives "10000000".
        BigDecimal(toString())
            .stripTrailingZeros()
            .toPlainString()
            .replace('.', ',')
    }

fun Double.toCommaString(decimals: Int = 1): String =
    "%.${decimals}f".format(Locale.ROOT, this).replace('.', ',')
