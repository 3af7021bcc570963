package com.rensaro.coachtaal.cli

/**
 * Wraps this parameter so the given default string is used; index and name are taken over
 * unchanged.
 */
fun <T> Parameter<T>.withDefault(default: String) = DefaultParameter(index, name, default, this)
