// Stand-in for Minecraft's command classes on the Brigadier stand-in: the command source (the
// console or a player), literal and argument nodes, and the Vec2 argument (x z).
package net.minecraft

import com.mojang.brigadier.Message
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.minecraft.server.MinecraftServer
import java.util.function.Supplier

/** ServerCommandSource: what it is told prints on the console, a player's behind its name */
class class_2168(
    private val server: MinecraftServer, private val world: class_3218, private val position: class_243,
    private val level: Int, private val player: class_3222?,
) {
    fun method_9259(level: Int) = this.level >= level
    fun method_44023() = player
    fun method_9207() = player ?: throw CommandSyntaxException(Message { "Only a player can run this command" })
    /**
     * broadcastToOps is ignored here. Minecraft also sends the feedback to operators when it is
     * true.
     */
    fun method_9226(feedback: Supplier<class_2561>, broadcastToOps: Boolean) = print(feedback.get(), "")
    fun method_9213(message: class_2561) = print(message, "ERROR: ")
    fun method_9222() = position
    fun method_9211() = server
    fun method_9225() = world

    private fun print(text: class_2561, mark: String) =
        println((player?.let { "[${it.method_5820()}] " } ?: "") + mark + (text as class_5250).console())
}

/** CommandManager */
object class_2170 {
    fun method_9247(literal: String) = LiteralArgumentBuilder<class_2168>(literal)
    fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)

    /** RegistrationEnvironment */
    class class_5364
}

/** CommandRegistryAccess */
class class_7157

/** Vec2ArgumentType: two numbers, x and z */
class class_2274 : ArgumentType<class_241> {
    override fun parse(words: ArrayDeque<String>): class_241 {
        val (x, z) = List(2) {
            words.removeFirstOrNull()?.toFloatOrNull() ?: throw CommandSyntaxException(Message { "Expected two numbers, x and z" })
        }
        return class_241(x, z)
    }

    companion object {
        fun method_9723() = class_2274()
        fun method_9724(context: CommandContext<class_2168>, name: String) = context.getArgument(name, class_241::class.java)
    }
}
