// Stand-in for Minecraft's dedicated server: three worlds, the players who joined, the scoreboard,
// the difficulty and the command dispatcher. Made, it loads the mods through the Fabric Loader
// stand-in and registers their commands; handle() takes one console line.
package net.minecraft.server

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1267
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_2995
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_7157
import kotlin.math.floor

class MinecraftServer {
    val worlds = listOf("overworld", "the_nether", "the_end").map { class_3218(this, it) }
    val players = mutableListOf<class_3222>()
    var difficulty = class_1267.field_5802
        private set
    private val scoreboard = class_2995()
    private val dispatcher = CommandDispatcher<class_2168>()
    private val console = class_2168(this, worlds[0], class_243(0.0, 64.0, 0.0), 4, null)

    init {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer::class.java).forEach { it.onInitialize() }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, class_7157(), class_2170.class_5364())
    }

    fun method_3845() = scoreboard
    /**
     * forceUpdate is ignored and nothing is ever locked here; Minecraft leaves a locked difficulty
     * alone unless forceUpdate is set, and sends the new difficulty to the players.
     */
    fun method_3776(difficulty: class_1267, forceUpdate: Boolean) {
        this.difficulty = difficulty
    }

    /** One console line: a word of the list in the README, or else a command run as the console */
    fun handle(line: String) {
        val words = line.trim().split(Regex("\\s+"), 3)
        val player by lazy { players.first { it.method_5820() == words[1] } }
        val pos by lazy { player.method_19538() }
        when (words[0]) {
            "join" -> {
                players += class_3222(words[1], worlds[0], words.getOrNull(2)?.toInt() ?: 0)
                println("${words[1]} joined")
            }
            "as" -> run(words[2], class_2168(this, player.method_37908() as class_3218, pos, player.permissionLevel, player))
            "tp" -> {
                val (x, y, z, world) = words[2].split(Regex("\\s+")) + "overworld"
                player.method_48105(worlds.first { "$it" == world }, x.toDouble(), y.toDouble(), z.toDouble(), emptySet<Any>(), 0f, 0f, false)
                println("${words[1]} is at $pos in ${player.method_37908()}")
            }
            "sleep" -> {
                val bed = class_2338(floor(pos.field_1352).toInt(), floor(pos.field_1351).toInt(), floor(pos.field_1350).toInt())
                val reason = EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(player, bed)
                println(when {
                    reason != null -> "${words[1]} can't sleep: $reason"
                    !EntitySleepEvents.ALLOW_SETTING_SPAWN.invoker().allowSettingSpawn(player, bed) -> "${words[1]} sleeps; the spawn point stays"
                    else -> {
                        player.spawnPoint = player.method_37908() as class_3218 to pos
                        "${words[1]} sleeps and sets its spawn point"
                    }
                })
            }
            "hurt" -> player.method_5768(player.method_37908() as class_3218)
            "tick" -> {
                val ticks = words.getOrNull(1)?.toInt() ?: 1
                // Only END_WORLD_TICK fires here, once per world; a tick of a Fabric server also
                // fires the start and end server tick events and the start world tick event.
                repeat(ticks) { worlds.forEach(ServerTickEvents.END_WORLD_TICK.invoker()::onEndTick) }
                println("$ticks ticks passed")
            }
            "status" -> {
                players.forEach {
                    println("${it.method_5820()}: ${it.method_37908()} ${it.method_19538()} ${it.gameMode} " +
                        "health ${it.health}/${it.method_6063()} team ${scoreboard.teamOf(it.method_5820())}")
                }
                worlds[0].run { println("$this: ${method_8621()}, ${method_8450()}, difficulty ${method_8407()}") }
            }
            else -> run(line, console)
        }
    }

    private fun run(command: String, source: class_2168) {
        try {
            dispatcher.execute(command.trim().removePrefix("/"), source)
        } catch (e: CommandSyntaxException) {
            source.method_9213(class_2561.method_43470(e.message!!))
        }
    }
}
