/*
 * Command that lexes the program file named first, in the language given second, and prints each
 * token on its own line.
 */
package com.rensaro.coachtaal.cli

import com.rensaro.coachtaal.EnumLanguage
import com.rensaro.coachtaal.lexer
import java.nio.file.Paths
import kotlin.io.path.readText

@Suppress("UNUSED")
object Tokenize : Command() {
    override val name: String = "tokenize"
    override val aliases = setOf("t", "l")

    private val program by string()
    private val language by enum<EnumLanguage>()

    override fun invoke(args: List<String>) {
        val path = Paths.get(program.get(args))
        val tokens = lexer(path.readText(), language.get(args).underlying)
        tokens.forEach(::println)
    }
}
