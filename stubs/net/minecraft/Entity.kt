// Stand-in for Minecraft's entities: players only, each with a position, world, game mode, health,
// spawn point and permission level. Changing world and dying go through the Fabric API events.
package net.minecraft

import com.mojang.authlib.GameProfile
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import java.util.UUID

/** Entity */
abstract class class_1297(private val uuid: UUID, private val name: String, private var world: class_3218) {
    private var pos = class_243(0.0, 64.0, 0.0)

    fun method_5667() = uuid
    fun method_5477(): class_2561 = class_2561.method_43470(name)

    abstract fun method_5768(world: class_3218)

    fun method_37908(): class_1937 = world
    fun method_5820() = name
    fun method_19538() = pos
    fun method_48105(world: class_3218, x: Double, y: Double, z: Double, flags: Set<*>, yaw: Float, pitch: Float, resetCamera: Boolean): Boolean {
        val origin = this.world
        this.world = world
        pos = class_243(x, y, z)
        if (origin != world && this is class_3222) {
            ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, world)
        }
        return true
    }
}

/** LivingEntity */
abstract class class_1309(uuid: UUID, name: String, world: class_3218) : class_1297(uuid, name, world) {
    var health = 20f
        private set

    fun method_6033(health: Float) {
        this.health = health
    }

    /**
     * The maximum health is always 20 here, unlike Minecraft, where it follows the max-health
     * attribute.
     */
    fun method_6063() = 20f
}

/** PlayerEntity */
abstract class class_1657(profile: GameProfile, world: class_3218) : class_1309(profile.id, profile.name, world) {
    private val gameProfile = profile

    fun method_7334() = gameProfile
    fun method_7353(message: class_2561, overlay: Boolean) = println("[${method_5820()}] $message")

    /** SleepFailureReason */
    enum class class_1658 { field_7531 }
}

/** ServerPlayerEntity, joined at the world spawn (0, 64, 0) */
class class_3222(name: String, world: class_3218, val permissionLevel: Int) :
    class_1657(GameProfile(UUID.nameUUIDFromBytes(name.toByteArray()), name), world) {
    var gameMode = class_1934.field_9215
        private set
    var spawnPoint = world to method_19538()

    fun method_7336(gameMode: class_1934) = (this.gameMode != gameMode).also { this.gameMode = gameMode }

    /** Lethal damage: ALLOW_DEATH decides; a death respawns the player at its spawn point with full health */
    override fun method_5768(world: class_3218) {
        method_6033(0f)
        if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, class_1282(), Float.MAX_VALUE)) return
        println("${method_5820()} died")
        val (spawnWorld, spawn) = spawnPoint
        method_48105(spawnWorld, spawn.field_1352, spawn.field_1351, spawn.field_1350, emptySet<Any>(), 0f, 0f, true)
        method_6033(method_6063())
    }
}

/** DamageSource */
class class_1282

/** GameMode */
enum class class_1934(private val id: String) {
    field_9215("survival"), field_9219("spectator");

    override fun toString() = id
}
