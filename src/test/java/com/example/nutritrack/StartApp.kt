package com.example.nutritrack

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test

/**
 * The start command (README, "Start"): starts the stand-in server, launches MainActivity under Robolectric pointed at
 * it, as AppTest does, and prints the texts the home screen shows. Left out of the normal test run.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        waitForText("Kalorid")
        rule.waitForIdle()
        println(texts(rule.onRoot().fetchSemanticsNode()).joinToString("\n"))
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
