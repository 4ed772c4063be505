/*
 * Wires the mod into Fabric at startup: it adds the /melmevo command and hands sleep, spawn-point,
 * world-change, death and world-tick events to GameState handlers, which hold the game logic.
 */
package melmevo

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.api.FabricLoader
import org.slf4j.LoggerFactory

object Melmevo : ModInitializer {
    const val MOD_ID = "melmevo"
    internal val logger = LoggerFactory.getLogger(MOD_ID)
    /**
     * Read once when the object is first used; the get call throws if no mod container with MOD_ID
     * is loaded.
     */
    internal val version = FabricLoader.getInstance().getModContainer(MOD_ID).get().metadata.version.friendlyString

    override fun onInitialize() {
        // Adds the /melmevo command tree each time commands are registered.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(MelmevoCommand.command)
        }

        EntitySleepEvents.ALLOW_SLEEPING.register(GameState::callbackCanPlayerSleep)

        EntitySleepEvents.ALLOW_SETTING_SPAWN.register(GameState::callbackCanPlayerChangeSpawnpoint)

        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(GameState::callbackPlayerChangeWorld)

        // ALLOW_DEATH lets the handler's Boolean result decide whether a living entity actually
        // dies.
        ServerLivingEntityEvents.ALLOW_DEATH.register(GameState::callbackEntityAllowDeath)

        ServerTickEvents.END_WORLD_TICK.register(GameState::callbackWorldTick)
    }
}
