/*
 * Boolean flag that is true when its letter was passed as a -x switch.
 */
package com.rensaro.coachtaal.cli

data class Switch(val name: Char) {
    fun get(on: Set<Char>): Boolean = name in on
    fun get(on: CommandContext) = get(on.switches)
}
