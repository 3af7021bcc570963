/*
 * Implements a small modelling language whose keywords can be written in more than one human
 * language. A regex lexer turns text into tokens tagged with a language-neutral Keyword, and a
 * recursive-descent Parser builds Statement and Expression trees from them. format re-emits valid
 * source with normalised spacing, indentation and the target language's keywords. runModel
 * interprets the trees on Float variables: comparisons yield 1 or 0, and any nonzero condition
 * counts as true.
 */
package com.rensaro.coachtaal

import com.rensaro.coachtaal.Keyword.*
import kotlin.math.*

enum class Keyword { IF, THEN, ENDIF, STOP }

class Language(vararg val words: String) {
    /**
     * Compares case-insensitively with the word at each keyword's ordinal, so "DAN" yields THEN in
     * Dutch; null marks an ordinary token.
     */
    fun keyword(text: String) = Keyword.entries.find { words[it.ordinal].equals(text, true) }
    fun word(keyword: Keyword) = words[keyword.ordinal]
}

enum class EnumLanguage(val underlying: Language) {
    ENGLISH(Language("if", "then", "endif", "stop")),
    DUTCH(Language("als", "dan", "eindals", "stop")),
}

data class Token(val text: String, val line: Int, val keyword: Keyword?) {
    val isName get() = keyword == null && text[0].isJavaIdentifierStart()
}

/**
 * Alternatives in priority order: a ' comment to end of line, a number, a word, two-character
 * operators, single-character operators, and last any other non-space character captured in group
 * 1 so the lexer can reject it.
 */
private val tokenPattern = Regex("""'.*|\d+(?:\.\d+)?|\w+|[:<>]=|<>|[-+*/^=<>()]|(\S)""")

fun lexer(text: String, language: Language) = tokenPattern.findAll(text).map {
    val line = text.take(it.range.first).lines().size
    check(it.groups[1] == null) { "Line $line: unexpected '${it.value}'" }
    Token(it.value, line, language.keyword(it.value))
}.toList()

sealed interface Expression
data class Literal(val value: Float) : Expression
data class Variable(val name: String) : Expression
data class Call(val function: String, val argument: Expression) : Expression
data class Binary(val operator: String, val left: Expression, val right: Expression) : Expression

sealed interface Statement
data class Assignment(val variable: String, val value: Expression) : Statement
data class If(val condition: Expression, val body: List<Statement>) : Statement
data object Stop : Statement

data class ParsedProgram(val statements: List<Statement>)

/**
 * Precedence levels: 0 comparisons, 1 additive, 2 multiplicative, 3 empty because unary minus is
 * handled in expression, 4 power.
 */
private val operators = "= <> < > <= >=|+ -|* /||^".split("|").map { it.split(" ") }

private class Parser(text: String, val language: Language) {
    val tokens = lexer(text, language).filter { it.text[0] != '\'' }
    var at = 0
    val next get() = tokens.getOrNull(at)

    fun fail(expected: String): Nothing = error("Line ${(next ?: tokens.lastOrNull())?.line ?: 1}: expected $expected, found ${next?.text?.let { "'$it'" } ?: "the end"}")

    /**
     * Compares the keyword when the token has one, otherwise its text, so a keyword never matches
     * a string argument; advances only on a match.
     */
    fun skip(what: Any) = (next?.run { keyword ?: text } == what).also { if (it) at++ }
    fun expect(what: Any) = skip(what) || fail("'${if (what is Keyword) language.word(what) else what}'")

    /**
     * Stops at the first token that cannot start a statement, leaving endif or the end for the
     * caller to check.
     */
    fun block(): List<Statement> = generateSequence {
        when {
            skip(IF) -> If(expression().also { expect(THEN) }, block().also { expect(ENDIF) })
            skip(STOP) -> Stop
            next?.isName == true -> Assignment(tokens[at++].text.also { expect(":=") }, expression())
            else -> null
        }
    }.toList()

    fun expression(level: Int = 0): Expression = when (level) {
        // Unary minus becomes 0 minus the operand and binds looser than ^, so -a^2 parses as 0 -
        // (a^2).
        3 -> if (skip("-")) Binary("-", Literal(0f), expression(3)) else expression(4)
        5 -> when {
            skip("(") -> expression().also { expect(")") }
            // A name directly followed by "(" is a call whose argument is parsed as a
            // parenthesised primary.
            next?.isName == true -> tokens[at++].text.let { if (next?.text == "(") Call(it, expression(5)) else Variable(it) }
            else -> Literal(next?.text?.toFloatOrNull() ?: fail("a value")).also { at++ }
        }
        else -> {
            var left = expression(level + 1)
            // Looping instead of recursing on the right makes each level left-associative: 2^3^2
            // is (2^3)^2 = 64.
            while (next?.text in operators[level]) left = Binary(tokens[at++].text, left, expression(level + 1))
            left
        }
    }
}

/**
 * Throws unless the top-level block consumed every token, which rejects a stray endif.
 */
fun parseProgram(text: String, language: Language) =
    Parser(text, language).run { ParsedProgram(block().also { if (next != null) fail("a statement") }) }

fun format(text: String, from: EnumLanguage, to: EnumLanguage = from): String {
    // Parsed only so invalid source throws; the output is rebuilt from the raw lines, so comments
    // and blank lines survive.
    parseProgram(text, from.underlying)
    var depth = 0
    // Tokens are rejoined with single spaces except after "(", before ")" and before a call's "(",
    // so "f( 1 )" becomes "f(1)".
    return text.lines().joinToString("\n") { line ->
        val row = lexer(line, from.underlying)
        // A line starting with endif is dedented to its if's level; the depth change takes effect
        // from the next line.
        val indent = depth - if (row.firstOrNull()?.keyword == ENDIF) 1 else 0
        depth += row.count { it.keyword == IF } - row.count { it.keyword == ENDIF }
        ("  ".repeat(indent) + row.mapIndexed { i, (text, _, keyword) ->
            val before = row.getOrNull(i - 1)
            (if (before == null || before.text == "(" || text == ")" || text == "(" && before.isName) "" else " ") +
                (keyword?.let(to.underlying::word) ?: text)
        }.joinToString("")).trimEnd()
    }
}

data class LogbookEntry(val variable: String, val value: Float)

private val functions = mapOf<String, (Double) -> Double>(
    "abs" to ::abs, "sqr" to { it * it }, "sqrt" to ::sqrt, "exp" to ::exp, "ln" to ::ln, "sin" to ::sin, "cos" to ::cos, "tan" to ::tan,
)

private fun Expression.evaluate(variables: Map<String, Float>): Float = when (this) {
    is Literal -> value
    is Variable -> variables[name] ?: if (name.equals("pi", true)) PI.toFloat() else error("Unknown variable '$name'")
    is Call -> functions[function.lowercase()]?.invoke(argument.evaluate(variables).toDouble())?.toFloat() ?: error("Unknown function '$function'")
    is Binary -> {
        val a = left.evaluate(variables)
        val b = right.evaluate(variables)
        // Comparisons map the sign of a - b (-1, 0, 1) to '<', '=', '>' and give 1 when that
        // character occurs in the operator: 3 <= 5 picks '<', found in "<=", so 1.
        when (operator) {
            "+" -> a + b
            "-" -> a - b
            "*" -> a * b
            "/" -> a / b
            "^" -> a.pow(b)
            else -> if ("<=>"[(a - b).sign.toInt() + 1] in operator) 1f else 0f
        }
    }
}

/**
 * any stops at the first statement reporting a stop and skips the rest; assignments report false,
 * and an if reports true only when its condition is nonzero and its body stopped.
 */
private fun List<Statement>.execute(variables: MutableMap<String, Float>): Boolean = any {
    if (it is Assignment) variables[it.variable] = it.value.evaluate(variables)
    it is Stop || it is If && it.condition.evaluate(variables) != 0f && it.body.execute(variables)
}

fun runModel(program: String, initial: String, language: EnumLanguage): List<List<LogbookEntry>> {
    val variables = mutableMapOf<String, Float>()
    // The initial program runs once and its stop result is ignored.
    parseProgram(initial, language.underlying).statements.execute(variables)
    val statements = parseProgram(program, language.underlying).statements
    // Every pass adds a snapshot, the stopping one included; the map keeps insertion order, so
    // columns follow first assignment.
    return buildList {
        do {
            val stopped = statements.execute(variables)
            add(variables.map { LogbookEntry(it.key, it.value) })
        } while (!stopped)
    }
}

/**
 * The header comes from the last snapshot, which holds every variable because the map only grows;
 * earlier rows may be shorter.
 */
fun List<List<LogbookEntry>>.toCsv() =
    (listOf(last().map { it.variable }) + map { row -> row.map { it.value } }).joinToString("\n") { it.joinToString(",") }
