/*
 * Drives the command-line entry point end to end: each run points user.dir at a temporary
 * directory, captures standard output and returns it, while file writes source into that
 * directory. The tests cover tokenising, parsing, translation round trips and CSV output, then the
 * project and exercise commands on program.coach.
 */
package com.rensaro.coachtaal.cli

import java.io.*
import kotlin.io.path.*
import org.junit.jupiter.api.*

class CommandsTest {
    private val dir = createTempDirectory()

    // Output is redirected before main runs, so everything main prints lands in the returned
    // string.
    private fun run(vararg args: String) = ByteArrayOutputStream().also {
        System.setProperty("user.dir", "$dir")
        System.setOut(PrintStream(it))
        main(arrayOf(*args))
    }.toString()

    private fun file(text: String) = "${createTempFile(dir).apply { writeText(text) }}"

    @Test
    fun language() {
        val dutch = file("als (x+1)>=-a^2 DAN ' c\n\ny:=f( 1 ) eindals")
        assert("keyword=THEN" in run("t", dutch, "dutch") && "Binary(operator=>=" in run("p", dutch, "dutch"))
        val english = "if (x + 1) >= - a ^ 2 then ' c\n\n  y := f(1) endif"
        assert(run("translate", dutch, "dutch", "english") == english)
        assert(run("translate", file(english), "english", "dutch") == run("f", dutch, "dutch"))
        // Trace: h starts at 7; the first pass gives 7 - 4 = 3 and the second gives -1, where h <
        // 0 stops, so two rows are logged.
        val csv = run("csv", file("h := h - sqr(2) if h < 0 then stop h := 9 endif"), file("h := 7"), "english")
        assert(csv == "h\n3.0\n-1.0\n")
        run("init")
        assert("  stop\neindals" in (dir / "program.coach").readText())
    }

    @Test
    fun projectAndExercise() {
        run("ex", "stone")
        // Setting up the same exercise a second time is expected to fail.
        assertThrows<IllegalStateException> { ExerciseCommand.invoke(listOf("stone")) }
        val program = dir / "program.coach"
        program.writeText("v:=v+g*dt h:=h-v*dt\n" + program.readText())
        run("project", "f")
        assert(program.readText().startsWith("v := v + g * dt h"))
        run("project", "translate", "dutch")
        assert(run("ex", "stone").endsWith("You passed!\n"))
        assert(Path(run("project", "csv", "-s").trim()).readLines().size == 21)
        run("project", "clean")
        assert((dir / "results").listDirectoryEntries().isEmpty())
    }
}
