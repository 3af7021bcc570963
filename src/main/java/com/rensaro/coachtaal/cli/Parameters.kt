/*
 * Two parameter variants: one that falls back to a default string, and one that matches an enum
 * constant case-insensitively.
 */
package com.rensaro.coachtaal.cli

fun <T> Parameter<T>.withDefault(default: String) = DefaultParameter(index, name, default, this)

class DefaultParameter<T>(override val index: Int, override val name: String, val default: String, val parameter: Parameter<T>) : Parameter<T> {
    override val optional get() = true
    override val usage get() = parameter.usage
    // Appends the default only when the list is too short; for example, Init's language at index 0
    // with no arguments reads ["dutch"].
    override fun get(on: List<String>) = parameter.get(if (on.size > index) on else on + default)
}

class EnumParameter<T : Enum<T>>(override val index: Int, override val name: String, val values: Array<T>) : Parameter<T> {
    override val usage = values.joinToString("|") { it.name.lowercase() }
    /**
     * A value that matches no constant throws IllegalStateException, which main prints; an absent
     * value throws IndexOutOfBoundsException, which makes main show usage.
     */
    override fun get(on: List<String>) = values.find { it.name.equals(on[index], true) } ?: error("'${on[index]}' is not one of $usage")
}
