// Stand-in for Brigadier's argument types; parse takes the words it reads from the front of the input.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.Message
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

interface ArgumentType<T> {
    fun parse(words: ArrayDeque<String>): T
}

class IntegerArgumentType private constructor(private val min: Int, private val max: Int) : ArgumentType<Int> {
    override fun parse(words: ArrayDeque<String>): Int {
        val word = words.removeFirst()
        val value = word.toIntOrNull()
        val error = when {
            value == null -> "Expected an integer, found '$word'"
            // Brigadier words these as 'must not be less than' and 'must not be more than'.
            value < min -> "Integer must be at least $min, found $value"
            value > max -> "Integer must be at most $max, found $value"
            else -> return value
        }
        throw CommandSyntaxException(Message { error })
    }

    companion object {
        fun integer(min: Int, max: Int) = IntegerArgumentType(min, max)
        fun getInteger(context: CommandContext<*>, name: String) = context.getArgument(name, Int::class.java)
    }
}

object BoolArgumentType : ArgumentType<Boolean> {
    override fun parse(words: ArrayDeque<String>) = when (val word = words.removeFirst()) {
        "true" -> true
        "false" -> false
        else -> throw CommandSyntaxException(Message { "Expected true or false, found '$word'" })
    }

    fun bool() = this
    fun getBool(context: CommandContext<*>, name: String) = context.getArgument(name, Boolean::class.java)
}

object StringArgumentType : ArgumentType<String> {
    /**
     * Runs of whitespace collapse to one space here, while Brigadier's greedy string keeps the
     * rest as typed.
     */
    override fun parse(words: ArrayDeque<String>) = words.joinToString(" ").also { words.clear() }

    fun greedyString() = this
    fun getString(context: CommandContext<*>, name: String) = context.getArgument(name, String::class.java)
}
