/*
 * Positional command-line argument read by its fixed index; it is required unless overridden, and
 * its usage text defaults to its name.
 */
package com.rensaro.coachtaal.cli

sealed interface Parameter<T> {
    val index: Int
    val name: String

    fun get(on: List<String>): T
    fun get(on: CommandContext) = get(on.args)

    val optional: Boolean get() = false
    val usage: String get() = name
}
