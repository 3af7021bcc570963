/*
 * Starts a libGDX game whose single screen plots one logbook variable against another. The screen
 * converts both variables to window coordinates once, when it is constructed inside create(), so
 * the window size is already known. Each frame it draws axes through zero, joins the rows in list
 * order, optionally adds dots, and saves a PNG when S is pressed.
 */
package com.rensaro.coachtaal

import com.badlogic.gdx.*
import com.badlogic.gdx.graphics.*
import com.badlogic.gdx.graphics.glutils.*
import java.nio.file.Path
import kotlin.io.path.createTempFile

import ktx.app.KtxGame
import ktx.app.KtxScreen
import ktx.app.clearScreen

class VisualizerApp(
    private val logbook: List<List<LogbookEntry>>,
    private val xVariable: String,
    private val yVariable: String,
    private val lineThickness: Float = 0f,
    private val margin: Float = 10f,
    private val screenshotOutput: Path? = null,
) : KtxGame<KtxScreen>() {
    init {
        // Throws IllegalStateException before any window content is created.
        check(xVariable != yVariable) { "Cannot visualize a relation between identical variables!" }
    }

    override fun create() {
        addScreen(VisualizerScreen(logbook, xVariable, yVariable, lineThickness, margin, screenshotOutput))
        setScreen<VisualizerScreen>()
    }
}

class VisualizerScreen(
    logbook: List<List<LogbookEntry>>,
    xVariable: String,
    yVariable: String,
    val lineThickness: Float,
    val margin: Float,
    val screenshotOutput: Path?,
) : KtxScreen {
    private val xs = logbook.scaled(xVariable, Gdx.graphics.width)
    private val ys = logbook.scaled(yVariable, Gdx.graphics.height)
    private val shapes = ShapeRenderer()

    init {
        Gdx.graphics.setTitle("$yVariable against $xVariable")
    }

    /** Each row's value, then 0, in the window. */
    private fun List<List<LogbookEntry>>.scaled(variable: String, size: Int): List<Float> {
        val values = map { row -> row.find { it.variable == variable }?.value ?: error("Unknown variable '$variable'") }
        val min = values.min()
        // A zero spread becomes 1, which avoids dividing by zero and places every point on the
        // margin.
        val range = (values.max() - min).takeIf { it > 0f } ?: 1f
        // Zero is appended so that the axes can cross at the origin. For values [2, 6] with margin
        // 10 and size 100, these map to 10 and 90, and zero maps to -30, which is clamped to 10.
        return (values + 0f).map { (margin + (it - min) / range * (size - 2 * margin)).clamp(margin, size - margin) }
    }

    override fun render(delta: Float) {
        clearScreen(0f, 0f, 0f)
        shapes.begin(ShapeRenderer.ShapeType.Filled)
        // The last coordinate is the appended zero, so this axis lies at y = 0.
        shapes.rectLine(xs.min(), ys.last(), xs.max(), ys.last(), 1f)
        shapes.rectLine(xs.last(), ys.min(), xs.last(), ys.max(), 1f)
        // Stopping before lastIndex keeps the appended zero out of the plotted line.
        for (i in 1 until xs.lastIndex) shapes.rectLine(xs[i - 1], ys[i - 1], xs[i], ys[i], 2f)
        if (lineThickness > 0f) for (i in 0 until xs.lastIndex) shapes.circle(xs[i], ys[i], lineThickness)
        shapes.end()
        if (screenshotOutput != null && Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            val pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.backBufferWidth, Gdx.graphics.backBufferHeight)
            // A temporary file gives each screenshot a unique name in the chosen directory, and
            // its path is printed.
            val file = createTempFile(screenshotOutput, "plot", ".png")
            PixmapIO.writePNG(Gdx.files.absolute("$file"), pixmap, -1, true)
            pixmap.dispose()
            println(file)
        }
    }

    override fun dispose() = shapes.dispose()
}
