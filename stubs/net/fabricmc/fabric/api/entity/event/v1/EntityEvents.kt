// Stand-in for Fabric API's entity events, fired by the Minecraft stand-in.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_2338
import net.minecraft.class_3218
import net.minecraft.class_3222

object EntitySleepEvents {
    /** The first listener's failure reason wins; null from all allows sleeping */
    val ALLOW_SLEEPING = Event<AllowSleeping> { listeners ->
        AllowSleeping { player, pos -> listeners.firstNotNullOfOrNull { it.allowSleep(player, pos) } }
    }
    val ALLOW_SETTING_SPAWN = Event<AllowSettingSpawn> { listeners ->
        AllowSettingSpawn { player, pos -> listeners.all { it.allowSettingSpawn(player, pos) } }
    }

    fun interface AllowSleeping {
        fun allowSleep(player: class_1657, sleepingPos: class_2338): class_1657.class_1658?
    }

    fun interface AllowSettingSpawn {
        fun allowSettingSpawn(player: class_1657, sleepingPos: class_2338): Boolean
    }
}

object ServerEntityWorldChangeEvents {
    val AFTER_PLAYER_CHANGE_WORLD = Event<AfterPlayerChange> { listeners ->
        AfterPlayerChange { player, origin, destination -> listeners.forEach { it.afterChangeWorld(player, origin, destination) } }
    }

    fun interface AfterPlayerChange {
        fun afterChangeWorld(player: class_3222, origin: class_3218, destination: class_3218)
    }
}

object ServerLivingEntityEvents {
    /** Any listener's false vetoes the death */
    val ALLOW_DEATH = Event<AllowDeath> { listeners ->
        AllowDeath { entity, source, amount -> listeners.all { it.allowDeath(entity, source, amount) } }
    }

    fun interface AllowDeath {
        fun allowDeath(entity: class_1309, damageSource: class_1282, damageAmount: Float): Boolean
    }
}
