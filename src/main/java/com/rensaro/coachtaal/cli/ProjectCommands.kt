package com.rensaro.coachtaal.cli

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.deleteRecursively

/**
 * Empties the directory but keeps the directory itself; each child is removed recursively.
 */
fun Path.deleteChildrenRecursively() {
    Files.newDirectoryStream(this, "*").use {
        it.asSequence().forEach { p -> p.deleteRecursively() }
    }
}
