/*
 * Groups the project-directory commands under "project" or "proj"; the next argument selects one
 * of them.
 */
package com.rensaro.coachtaal.cli

@Suppress("UNUSED")
object Project : CommandHolding() {
    override val name: String = "project"
    override val aliases = setOf("proj")

    override val subCommands = listOf(
        FormatProject,
        TranslateProject,
        CleanProject,
        VisualizeProject,
        CSVProject
    )
}
