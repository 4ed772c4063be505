// Stand-in for Minecraft's dedicated server start: makes the server, then hands it each console line
// of standard input until it ends.
@file:JvmName("Main")

package net.minecraft.server

fun main() {
    val server = MinecraftServer()
    println("Server started")
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        try {
            server.handle(line)
        } catch (e: Exception) {
            println("Can't do '$line': $e")
        }
    }
}
