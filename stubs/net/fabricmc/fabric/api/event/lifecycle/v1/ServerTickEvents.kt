// Stand-in for Fabric API's ServerTickEvents, fired by the stand-in server's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_3218

object ServerTickEvents {
    val END_WORLD_TICK = Event<EndWorldTick> { listeners ->
        EndWorldTick { world -> listeners.forEach { it.onEndTick(world) } }
    }

    fun interface EndWorldTick {
        fun onEndTick(world: class_3218)
    }
}
