/*
 * Command framework and entry point. main splits out the switches, then RootCommand picks a
 * subcommand by name or alias, and each CommandHolding consumes one argument per level until a
 * leaf Command runs. Leaf commands declare positional parameters as delegated properties, which
 * take their index from declaration order. An IndexOutOfBoundsException prints the usage and an
 * IllegalStateException prints its message; both end with exit status 1.
 */
package com.rensaro.coachtaal.cli

import com.rensaro.coachtaal.*
import kotlin.io.path.*
import kotlin.properties.*
import kotlin.system.exitProcess

class CommandContext(val args: List<String>, val switches: Set<Char>)

abstract class Command {
    abstract val name: String
    open val aliases = setOf<String>()
    private val parameters = mutableListOf<Parameter<*>>()
    /**
     * Optional parameters show as [..] and required ones as <..>, in index order.
     */
    open val usage get() = name + parameters.joinToString("") { if (it.optional) " [${it.usage}]" else " <${it.usage}>" }

    /**
     * The provider runs as each delegated property is declared, so the index follows declaration
     * order and superclass parameters come first; for Visualize that makes program, initial,
     * language, xVariable and yVariable indices 0 to 4.
     */
    fun <T> parameter(default: String?, make: (Int, String) -> Parameter<T>) = PropertyDelegateProvider { _: Command, property ->
        make(parameters.size, property.name).let { default?.let(it::withDefault) ?: it }.also { parameters += it }.let { ReadOnlyProperty<Command, Parameter<T>> { _, _ -> it } }
    }

    fun string(default: String? = null) = parameter(default, ::StringParameter)
    inline fun <reified T : Enum<T>> enum(default: String? = null) = parameter(default) { i, name -> EnumParameter(i, name, enumValues<T>()) }

    /**
     * Leaf commands override one of these two forms; the context form defaults to the positional
     * form and ignores switches.
     */
    open fun invoke(args: List<String>): Any? = null
    open fun CommandContext.invoke() = invoke(args)
}

abstract class CommandHolding : Command() {
    abstract val subCommands: List<Command>
    override val usage get() = name + subCommands.joinToString("") { "\n  " + it.usage }

    override fun CommandContext.invoke() {
        // An empty argument list and an unknown name both throw IndexOutOfBoundsException, which
        // main turns into the usage listing.
        with(subCommands.find { args[0] in it.aliases + it.name } ?: throw IndexOutOfBoundsException()) {
            // The chosen subcommand gets the remaining arguments and the same switches.
            CommandContext(args.drop(1), switches).invoke()
        }
    }
}

fun main(args: Array<String>) {
    // Any argument of exactly two characters starting with '-' is a switch, so -s becomes 's';
    // everything else stays positional and keeps its order.
    val (switches, rest) = args.partition { it.length == 2 && it[0] == '-' }
    try {
        // Normal completion returns here, so only the caught failures reach exitProcess(1).
        return with(RootCommand) { CommandContext(rest, switches.map { it[1] }.toSet()).invoke() }
    } catch (e: IndexOutOfBoundsException) {
        println("Usage:\n" + RootCommand.subCommands.joinToString("\n") { it.usage })
    } catch (e: IllegalStateException) {
        System.err.println(e.message)
    }
    exitProcess(1)
}

abstract class ProgramCommand : Command() {
    private val program by string()

    fun text(args: List<String>) = Path(program.get(args)).readText()
}

abstract class ModelCommand : ProgramCommand() {
    private val initial by string()
    private val language by enum<EnumLanguage>()

    fun logbook(args: List<String>) = runModel(text(args), Path(initial.get(args)).readText(), language.get(args))
}

object CSV : ModelCommand() {
    override val name = "csv"
    override val aliases = setOf("export")

    override fun invoke(args: List<String>) = println(logbook(args).toCsv())
}

object Visualize : ModelCommand() {
    override val name = "visualize"
    override val aliases = setOf("v")

    private val xVariable by string()
    private val yVariable by string()

    override fun invoke(args: List<String>) = logbook(args).visualize(xVariable.get(args), yVariable.get(args))
}

object Format : ProgramCommand() {
    override val name = "format"
    override val aliases = setOf("f")

    private val language by enum<EnumLanguage>()

    override fun invoke(args: List<String>) = print(format(text(args), language.get(args)))
}

object Translate : ProgramCommand() {
    override val name = "translate"

    private val from by enum<EnumLanguage>()
    private val to by enum<EnumLanguage>()

    override fun invoke(args: List<String>) = print(format(text(args), from.get(args), to.get(args)))
}

object RootCommand : CommandHolding() {
    /**
     * Throws when read, so RootCommand's own usage cannot be built; main lists its subcommands'
     * usage instead.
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
