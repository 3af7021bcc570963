package com.rensaro.coachtaal

import java.nio.file.Path

import ktx.app.KtxGame
import ktx.app.KtxScreen

class VisualizerApp(
    private val logbook: List<List<LogbookEntry>>,
    private val xVariable: String,
    private val yVariable: String,
    private val lineThickness: Float = 0f,
    private val margin: Float = 10f,
    private val screenshotOutput: Path? = null,
) : KtxGame<KtxScreen>() {
    init {
        // Throws IllegalStateException at construction, before any window opens.
        check(xVariable != yVariable) { "Cannot visualize a relation between identical variables!" }
    }

    override fun create() {
        addScreen(VisualizerScreen(logbook, xVariable, yVariable, lineThickness, margin, screenshotOutput))
        // The screen must be registered by addScreen first, because setScreen finds it by type.
        setScreen<VisualizerScreen>()
    }
}
