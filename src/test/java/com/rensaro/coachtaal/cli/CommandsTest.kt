package com.rensaro.coachtaal.cli

import java.io.*
import kotlin.io.path.*
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.assertEquals

class CommandsTest {
    private val dir = createTempDirectory()

    /** Runs the command line in [dir]; what it printed. */
    private fun run(vararg args: String) = ByteArrayOutputStream().also {
        System.setProperty("user.dir", "$dir")
        System.setOut(PrintStream(it))
        main(arrayOf(*args))
    }.toString()

    private fun file(text: String) = "${createTempFile(dir).apply { writeText(text) }}"

    @Test
    fun language() {
        val dutch = file("als (x+1)>=-a^2 DAN ' c\n\ny:=f( 1 ) eindals")
        assert("(text=DAN, line=1, keyword=THEN)" in run("t", dutch, "dutch"))
        assert("Binary(operator=>=, left=Binary(operator=+" in run("p", dutch, "dutch"))
        val english = "if (x + 1) >= - a ^ 2 then ' c\n\n  y := f(1) endif"
        assertEquals(english, run("translate", dutch, "dutch", "english"))
        assertEquals(run("f", dutch, "dutch"), run("translate", file(english), "english", "dutch"))
    }

    @Test
    fun models() {
        val program = file("v := v + 5 h := h - sqr(v) / 5 if h <= 10 then stop h := 0 endif")
        assertEquals("h,v\n15.0,5.0\n-5.0,10.0\n", run("csv", program, file("h := 20 v := 0"), "english"))
        run("init")
        assertEquals("t := t + dt\nals t >= 5 dan\n  stop\neindals\n", (dir / "program.coach").readText())
    }

    @Test
    fun projectAndExercise() {
        run("ex", "stone")
        assertThrows<IllegalStateException> { ExerciseCommand.invoke(listOf("stone")) }
        val program = dir / "program.coach"
        program.writeText("v:=v+g*dt h:=h-v*dt\n" + program.readText())
        run("project", "f")
        assertEquals("v := v + g * dt h := h - v * dt\nt := t + dt\nif t >= 2 then\n  stop\nendif\n", program.readText())
        run("project", "translate", "dutch")
        assert(run("ex", "stone").endsWith("You passed!\n"))
        assertEquals(21, Path(run("project", "csv", "-s").trim()).readLines().size)
        run("project", "clean")
        assert((dir / "results").listDirectoryEntries().isEmpty())
    }
}
