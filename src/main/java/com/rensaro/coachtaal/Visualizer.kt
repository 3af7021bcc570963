package com.rensaro.coachtaal

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import java.nio.file.Path

/**
 * Opens a window plotting [yVariable] against [xVariable] for each logbook in this list
 * @param xVariable the variable on the x-axis
 * @param yVariable the variable on the y-axis
 */
fun List<List<LogbookEntry>>.visualize(
    xVariable: String,
    yVariable: String,
    lineThickness: Float = 0f,
    margin: Float = 10f,
    screenshotOutput: Path? = null,
) = Lwjgl3Application(VisualizerApp(this, xVariable, yVariable, lineThickness, margin, screenshotOutput))

/**
 * Max is applied last, so if min exceeds max the result is always max, e.g. 1f.clamp(3f, 0f) gives
 * 0f.
 */
fun Float.clamp(min: Float, max: Float): Float = coerceAtLeast(min).coerceAtMost(max)
