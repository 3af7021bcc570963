package com.rensaro.coachtaal

import java.io.File
import java.net.URI
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Properties
import kotlin.io.path.Path
import kotlin.properties.ReadOnlyProperty

/**
 * All the system properties. Check their doc string for their meanings
 */
data object SystemProperties : TypedProperties({ System.getProperties() }) {
    /** `stdout`/`stderr` encoding. Can be the same or different */
    val `stdout encoding` by prop(Charset::forName)
    // Charset.forName throws when the named charset is unsupported or the name is illegal, so
    // reading this fails rather than falling back.
    val `stderr encoding` by prop(Charset::forName)

    /** The default encoding used on the platform Java runs on */
    val `native encoding` by prop(Charset::forName)

    /** The default encoding for [ByteArray]<->[String] conversion */
    val `file encoding` by prop(Charset::forName)

    /** Vendor details of the JDK */
    val `java vendor url bug` by prop(::URI)
    val `java vendor version` by string()
    // The URI constructor throws URISyntaxException on a malformed value.
    val `java vendor url` by prop(::URI)
    val `java vendor` by string()

    /** Java specification */
    val `java specification name` by string()
    val `java specification vendor` by string()
    val `java specification version` by int()

    /** Java version and its release date */
    val `java version date` by prop { SimpleDateFormat("yyyy-MM-dd").parse(it) }
    val `java version` by string()

    /** Java runtime base attributes */
    val `java runtime name` by string()
    val `java runtime version` by string()

    /** Java VM specification */
    val `java vm specification name` by string()
    val `java vm specification vendor` by string()
    val `java vm specification version` by int()

    /** Java VM implementation */
    val `java vm version` by string()
    val `java vm vendor` by string()
    val `java vm name` by string()

    /** Details about the Java VM */
    val `java vm compressedOopsMode` by string()
    val `java vm info` by string()

    /** Java version of the class file format */
    val `java class version` by string()

    /** Paths with classes, libraries, and temp path */
    val `java class path` by prop { it.split(File.pathSeparatorChar).map(::Path) }
    // Entries are split on the platform path separator, ':' on Unix and ';' on Windows. An empty
    // entry becomes an empty Path rather than being dropped.
    val `java library path` by prop { it.split(File.pathSeparatorChar).map(::Path) }
    val `java io tmpdir` by prop(::Path)

    /** JDK installation directory */
    val `java home` by prop(::Path)

    /** JDK Debug details */
    val `jdk debug` by string()

    /** User home, working directory and locale details */
    val `user home` by prop(::Path)
    val `user dir` by prop(::Path)
    // Locale.forLanguageTag does not throw on an ill-formed tag. It returns a locale whose
    // language is empty instead.
    val `user language` by prop(Locale::forLanguageTag)

    val `user country` by string()
    val `user script` by string()
    val `user name` by string()
    val `user variant` by string()

    /** Separators for multi path definitions and path parts */
    val `path separator` by char()
    // Path parts are joined with this, '/' on Unix and '\' on Windows.
    val `file separator` by char()
    // Kept as a string rather than a char because the Windows separator "\r\n" is two characters
    // long.
    val `line separator` by string()

    /** Aspects specific to the OS of JDK */
    val `os name` by string()
    val `os arch` by string()
    val `os version` by string()

    val `sun os patch level` by string()

    /** Instructions for the CPU and management stuff */
    val `sun cpu endian` by string()
    val `sun cpu isalist` by string()
    // The standard values are 32 or 64, the pointer width of the running VM.
    val `sun arch data model` by int()

    val `sun management compiler` by string()

    /** Paths of the boot libraries */
    val `sun boot library path` by prop { it.split(File.pathSeparatorChar).map(::Path) }

    /** Unicode, launcher, command, and encoding for stdout/stderr */
    val `sun io unicode encoding` by string()
    val `sun java launcher` by string()
    val `sun java command` by string()

    val `sun jnu encoding` by string()

    val `sun stdout encoding` by string()
    val `sun stderr encoding` by string()
}

open class TypedProperties(private val provider: () -> Properties) {
    fun <T> prop(mapper: (String) -> T) =
        ReadOnlyProperty<Any?, T?> { _, property -> provider().getProperty(property.name.replace(' ', '.'))?.let(mapper) }

    fun string() = prop { it }
    fun int() = prop(String::toInt)
    fun char() = prop { it[0] }
}
