package com.rensaro.coachtaal.cli

object RootCommand : CommandHolding() {
    /**
     * Accessing the name throws, because the root is never selected by name.
     */
    override val name: Nothing
        get() = error("The root command does not have a name!")

    override val subCommands = listOf(
        Init,
        Project,
        Visualize,
        CSV,
        Format,
        Translate,
        Parse,
        Tokenize,
        ExerciseCommand,
    )

    override val aliases: Set<String> = setOf()
}
