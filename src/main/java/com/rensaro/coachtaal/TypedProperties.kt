package com.rensaro.coachtaal

import java.util.Properties
import kotlin.properties.ReadOnlyProperty

open class TypedProperties(private val provider: () -> Properties) {
    fun <T> prop(mapper: (String) -> T) =
        ReadOnlyProperty<Any?, T?> { _, property -> provider().getProperty(property.name.replace(' ', '.'))?.let(mapper) }

    fun string() = prop { it }
    fun int() = prop(String::toInt)
    fun char() = prop { it[0] }
}
