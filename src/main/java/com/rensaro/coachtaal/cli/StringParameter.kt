/*
 * Required parameter that returns its raw argument; an absent argument throws
 * IndexOutOfBoundsException.
 */
package com.rensaro.coachtaal.cli

class StringParameter(override val index: Int, override val name: String) : Parameter<String> {
    override fun get(on: List<String>): String = on[index]
}
