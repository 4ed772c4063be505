// Stand-in for Brigadier's command exceptions.
package com.mojang.brigadier.exceptions

import com.mojang.brigadier.Message

/**
 * Brigadier's constructor also takes an exception type.
 */
class CommandSyntaxException(val rawMessage: Message) : Exception(rawMessage.getString())

class SimpleCommandExceptionType(private val message: Message) {
    fun create() = CommandSyntaxException(message)
}
