/*
 * Command that reads the program file named by the first argument and prints the result of parsing
 * it in the language given second.
 */
package com.rensaro.coachtaal.cli

import com.rensaro.coachtaal.EnumLanguage
import com.rensaro.coachtaal.parseProgram
import java.nio.file.Paths
import kotlin.io.path.readText

@Suppress("UNUSED")
object Parse : Command() {
    override val name: String = "parse"
    override val aliases = setOf("p")

    private val program by string()
    private val language by enum<EnumLanguage>()

    override fun invoke(args: List<String>) {
        val path = Paths.get(program.get(args))
        println(parseProgram(path.readText(), language.get(args).underlying))
    }
}
