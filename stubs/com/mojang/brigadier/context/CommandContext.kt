// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one command.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, private val arguments: Map<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <V> getArgument(name: String, clazz: Class<V>): V =
        (arguments[name] ?: throw IllegalArgumentException("No argument '$name'")) as V
}
