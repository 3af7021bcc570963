package com.rensaro.coachtaal

import com.rensaro.coachtaal.cli.*
import java.io.*
import java.nio.file.Path
import kotlin.io.path.*
import org.junit.jupiter.api.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.io.TempDir

class CoachTaalTest {
    @TempDir
    lateinit var dir: Path

    /** What the command line prints, run in [dir]. */
    private fun run(vararg args: String, switches: Set<Char> = setOf()) = ByteArrayOutputStream().also {
        System.setProperty("user.dir", "$dir")
        System.setOut(PrintStream(it))
        with(RootCommand) { CommandContext(args.toList(), switches).invoke() }
    }.toString()

    private fun file(text: String) = "${createTempFile(dir).apply { writeText(text) }}"
    private fun fails(vararg args: String) = assertThrows<IllegalStateException> { run(*args) }.message

    @Test
    fun language() {
        val program = file("' c\nals (x+1)>=2 DAN\n\ny:=-a^2*f( 1 ) eindals")
        assert("(text=DAN, line=2, keyword=THEN)" in run("t", program, "dutch"))
        assert("right=Binary(operator=^" in run("p", program, "dutch"))
        val english = "' c\nif (x + 1) >= 2 then\n\n  y := - a ^ 2 * f(1) endif"
        assertEquals(english, run("translate", program, "dutch", "english"))
        assertEquals(run("f", program, "dutch"), run("translate", file(english), "english", "dutch"))
        assertEquals("Line 2: unexpected '$'", fails("f", file("\nx := 3 $ 4"), "english"))
        assertEquals("Line 1: expected 'eindals', found the end", fails("p", file("als x dan"), "dutch"))
    }

    @Test
    fun csv() {
        val program = file("v := v + 5 h := h - sqr(v) / 5 if h <= 10 then stop h := 0 endif k := abs(-pi) > 3")
        assertEquals("h,v,k\n15.0,5.0,1.0\n-5.0,10.0,1.0\n", run("csv", program, file("h := 20 v := 0"), "english"))
        assertEquals("Unknown variable 'v'", fails("csv", program, file(""), "english"))
    }

    @Test
    fun project() {
        assertEquals("No project in $dir: run init first", fails("project", "csv"))
        run("i", "english")
        val csv = run("project", "csv")
        assertEquals(12, csv.lines().size)
        assertEquals(csv, Path(run("project", "csv", switches = setOf('s')).trim()).readText() + "\n")
        run("project", "translate", "dutch")
        assertEquals(csv, run("project", "csv"))
        val initial = dir / "initial.coach"
        initial.writeText("t:=0 dt :=0.5")
        run("project", "f")
        assertEquals("t := 0 dt := 0.5", initial.readText())
        run("project", "clean")
        assertEquals(listOf<Path>(), (dir / "results").listDirectoryEntries())
        assertEquals("$dir holds a project already", fails("init"))
    }

    @Test
    fun exercise() {
        assertEquals("No such exercise; there are: [stone]", fails("ex", "x"))
        run("ex", "stone")
        assertEquals("h is off at row 1", fails("ex", "stone"))
        val program = dir / "program.coach"
        program.writeText("v := v + g * dt\nh := h - v * dt\n" + program.readText())
        assert(run("ex", "stone").endsWith("You passed!\n"))
        program.writeText(program.readText().replace("2", "3"))
        assertEquals("Your model ran 31 passes, the solution 20", fails("ex", "stone"))
    }

    @Test
    fun commandLine() {
        assertThrows<IndexOutOfBoundsException> { run("parse") }
        assertThrows<IndexOutOfBoundsException> { run("x") }
        assertEquals("'x' is not one of english|dutch", fails("t", file(""), "x"))
    }
}
