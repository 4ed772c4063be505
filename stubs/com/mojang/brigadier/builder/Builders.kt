// Stand-in for Brigadier's argument builders; each builder is a node of the command tree.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import java.util.function.Predicate

@Suppress("UNCHECKED_CAST")
abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    val arguments = mutableListOf<ArgumentBuilder<S, *>>()
    var command: Command<S>? = null
        private set
    var requirement = Predicate<S> { true }
        private set

    /**
     * Keeps children with the same name apart, while Brigadier builds the child and merges
     * same-named ones.
     */
    fun then(argument: ArgumentBuilder<S, *>): T {
        arguments += argument
        return this as T
    }

    fun executes(command: Command<S>): T {
        this.command = command
        return this as T
    }

    fun requires(requirement: Predicate<S>): T {
        this.requirement = requirement
        return this as T
    }
}

class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>()

class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>()
