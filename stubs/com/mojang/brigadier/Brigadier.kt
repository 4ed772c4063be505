// Stand-in for Brigadier, which no registry here serves: the command interfaces and a dispatcher
// that walks the registered command tree word by word.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}

fun interface Message {
    fun getString(): String
}

class CommandDispatcher<S> {
    private val roots = mutableListOf<ArgumentBuilder<S, *>>()

    fun register(command: LiteralArgumentBuilder<S>) {
        roots += command
    }

    fun execute(input: String, source: S): Int {
        val words = ArrayDeque(input.trim().split(Regex("\\s+")))
        val arguments = HashMap<String, Any?>()
        var children: List<ArgumentBuilder<S, *>> = roots
        var node: ArgumentBuilder<S, *>? = null
        while (words.isNotEmpty()) {
            val word = words.first()
            val isWord = { child: ArgumentBuilder<S, *> -> child is LiteralArgumentBuilder && child.literal == word }
            val usable = children.filter { it.requirement.test(source) }
            // A literal whose requirement fails is reported as 'You may not use', where Brigadier
            // reports it as unknown. Only the first usable argument node is tried, while Brigadier
            // tries every child.
            node = usable.find(isWord) ?: usable.filterIsInstance<RequiredArgumentBuilder<S, *>>().firstOrNull()
                ?: throw CommandSyntaxException(Message {
                    if (children.any(isWord)) "You may not use '$word'" else "Unknown command at '$word'"
                })
            if (node is RequiredArgumentBuilder<*, *>) arguments[node.name] = node.type.parse(words) else words.removeFirst()
            children = node.arguments
        }
        val command = node?.command ?: throw CommandSyntaxException(Message { "Incomplete command" })
        return command.run(CommandContext(source, arguments))
    }
}
