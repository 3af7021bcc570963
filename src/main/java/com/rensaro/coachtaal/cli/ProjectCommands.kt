/*
 * Commands that work on a project directory: the working directory holding initial.coach,
 * program.coach, a results folder and project.properties, which names the language.
 * ProjectDirectory resolves those paths, runs the model and rewrites both programs through write.
 * Init creates a project, and openProject guards the project subcommands. ExerciseCommand seeds an
 * exercise project on its first run and on later runs checks the project's run against a stored
 * solution.
 */
package com.rensaro.coachtaal.cli

import com.rensaro.coachtaal.*
import com.rensaro.coachtaal.EnumLanguage.ENGLISH
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlin.io.path.*
import kotlin.io.path.deleteRecursively

@OptIn(ExperimentalPathApi::class)
fun Path.deleteChildrenRecursively() {
    Files.newDirectoryStream(this, "*").use {
        it.asSequence().forEach { p -> p.deleteRecursively() }
    }
}

/**
 * Paths of a project rooted at dir; logbook runs program.coach with initial.coach as its second
 * argument, in the stored language.
 */
class ProjectDirectory(val dir: Path = SystemProperties.`user dir`!!, val properties: Path = dir / "project.properties") :
    TypedProperties({ Properties().apply { properties.reader().use(::load) } }) {
    val language by prop(EnumLanguage::valueOf)
    val programs = listOf(dir / "initial.coach", dir / "program.coach")
    val results = dir / "results"

    fun logbook() = runModel(programs[1].readText(), programs[0].readText(), language!!)

    // Formats each text from one language to the other and writes it over the program file at the
    // same position; the properties file is then overwritten so that it records only the new
    // language.
    fun write(to: EnumLanguage, texts: List<String> = programs.map { it.readText() }, from: EnumLanguage = language!!) {
        texts.map { format(it, from, to) }.zip(programs) { text, file -> file.writeText(text) }
        results.createDirectories()
        properties.writeText("language=$to\n")
    }
}

/**
 * A missing properties file fails with this message, which main prints to standard error.
 */
fun openProject() = ProjectDirectory().apply { check(properties.exists()) { "No project in $dir: run init first" } }

object Init : Command() {
    override val name = "init"
    override val aliases = setOf("i")

    private val language by enum<EnumLanguage>("dutch")

    /**
     * Seeds the project with English source; write then translates it into the chosen language,
     * which defaults to dutch.
     */
    override fun invoke(args: List<String>) = ProjectDirectory().run {
        check(!properties.exists()) { "$dir holds a project already" }
        write(this@Init.language.get(args), listOf("t := 0\ndt := 0.5\n", clock(5)), ENGLISH)
    }
}

object FormatProject : Command() {
    override val name = "format"
    override val aliases = setOf("f")

    /**
     * Rewrites both files in their stored language and leaves the language unchanged.
     */
    override fun invoke(args: List<String>) = openProject().run { write(language!!) }
}

object TranslateProject : Command() {
    override val name = "translate"

    private val to by enum<EnumLanguage>()

    /**
     * Translates from the stored language and records the target as the new language.
     */
    override fun invoke(args: List<String>) = openProject().write(to.get(args))
}

object CleanProject : Command() {
    override val name = "clean"

    override fun invoke(args: List<String>) = openProject().results.deleteChildrenRecursively()
}

object VisualizeProject : Command() {
    override val name = "visualize"
    override val aliases = setOf("v")

    private val xVariable by string()
    private val yVariable by string()

    override fun invoke(args: List<String>) =
        openProject().run { logbook().visualize(xVariable.get(args), yVariable.get(args), screenshotOutput = results) }
}

object CSVProject : Command() {
    override val name = "csv"
    override val aliases = setOf("export")

    private val save = Switch('s')

    /**
     * Overrides the context form rather than invoke(args) because the -s switch is only visible
     * there.
     */
    override fun CommandContext.invoke() = openProject().run {
        val csv = logbook().toCsv()
        // With -s the CSV goes to a new temporary file in results and that file's path is printed;
        // otherwise the CSV itself is printed.
        println(if (save.get(this@invoke)) createTempFile(results, "logbook", ".csv").apply { writeText(csv) } else csv)
    }
}

/**
 * Program text that advances t by dt and stops once t reaches end; with dt 0.5 and end 5, t
 * reaches 5 after ten increments.
 */
fun clock(end: Int) = "t := t + dt\nif t >= $end then\nstop\nendif\n"

private val FALL = "v := v + g * dt\nh := h - v * dt\n"

/**
 * Each entry holds, in order, the task text, the initial program, the starting model and the
 * solution model, matching the destructuring in ExerciseCommand.
 */
val exercises = mapOf(
    "stone" to listOf("A stone falls from 20 m: add at the top of program.coach\n$FALL", "t := 0\ndt := 0.1\ng := 9.81\nh := 20\nv := 0\n", clock(2), FALL + clock(2)),
)

object ExerciseCommand : Command() {
    override val name = "exercise"
    override val aliases = setOf("ex")

    private val exercise by string()

    override fun invoke(args: List<String>) {
        // An unknown name fails with a message listing the available exercise keys.
        val (task, initial, start, solution) = exercises[exercise.get(args)] ?: error("Exercises: ${exercises.keys}")
        print(task)
        val model = ProjectDirectory().run {
            // Without a project, this writes the exercise's starting files and returns from
            // invoke, so nothing is checked on the first run.
            if (!properties.exists()) return write(ENGLISH, listOf(initial, start), ENGLISH)
            logbook()
        }
        // The reference run uses the exercise's own initial program, while the project's model
        // runs with initial.coach from the directory.
        val expected = runModel(solution, initial, ENGLISH)
        check(model.size == expected.size) { "Your model ran ${model.size} passes, not ${expected.size}" }
        for ((row, entries) in expected.withIndex()) for ((variable, value) in entries)
            // Each expected variable must appear in the same row within 0.01; for example, an
            // expected 9.81 accepts 9.80 to 9.82. Rows are reported counting from one.
            check(model[row].any { it.variable == variable && it.value in value - 0.01f..value + 0.01f }) { "$variable is off at row ${row + 1}" }
        println("You passed!")
    }
}
