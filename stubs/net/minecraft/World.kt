// Stand-in for Minecraft's worlds: a flat world, solid below y = 64 (the End's only within 100 blocks of 0 0), with its world border, boolean
// game rules and the server's difficulty; and the scoreboard's teams.
package net.minecraft

import net.minecraft.server.MinecraftServer
import kotlin.math.abs

/** World */
abstract class class_1937

/** ServerWorld */
class class_3218(private val server: MinecraftServer, private val name: String) : class_1937() {
    private val worldBorder = class_2784()
    private val gameRules = class_1928()

    fun method_18456() = server.players.filter { it.method_37908() == this }
    /**
     * Fixed for every world here; in Minecraft the top and bottom come from the dimension type, so
     * the Nether and the End have other limits.
     */
    fun method_31600() = 319
    fun method_31607() = -64
    /**
     * Answers from y and the world name alone, unlike Minecraft, which reads the block from the
     * loaded chunk.
     */
    fun method_8320(pos: class_2338) = class_2680(pos.y >= 64 || name == "the_end" && abs(pos.x) + abs(pos.z) > 100)
    fun method_8621() = worldBorder
    fun method_8450() = gameRules
    fun method_8407() = server.difficulty

    override fun toString() = name
}

/** BlockState */
class class_2680(private val air: Boolean) {
    fun method_26215() = air
}

/** BlockPos */
class class_2338(val x: Int, val y: Int, val z: Int)

/** WorldBorder */
class class_2784 {
    private var centerX = 0.0
    private var centerZ = 0.0
    private var size = 59999968.0

    fun method_11964() = centerX
    fun method_11980() = centerZ
    fun method_11965() = size
    fun method_11978(x: Double, z: Double) {
        centerX = x
        centerZ = z
    }

    fun method_11969(size: Double) {
        this.size = size
    }

    override fun toString() = "border ($centerX, $centerZ) size $size"
}

/** GameRules: the boolean rules, each on until it is set */
class class_1928 {
    private val rules = HashMap<class_4313, class_4310>()

    fun method_20746(key: class_4313) = rules.getOrPut(key) { class_4310() }

    override fun toString() = listOf(field_19396, field_19409).joinToString { "$it ${method_20746(it).method_20753()}" }

    class class_4313(private val name: String) {
        override fun toString() = name
    }

    class class_4310 {
        private var value = true

        fun method_20753() = value
        fun method_20758(value: Boolean, server: MinecraftServer?) {
            this.value = value
        }
    }

    companion object {
        val field_19396 = class_4313("doDaylightCycle")
        val field_19409 = class_4313("announceAdvancements")
    }
}

/** Difficulty */
enum class class_1267(private val id: String) {
    field_5801("peaceful"), field_5802("normal");

    override fun toString() = id
}

/** Scoreboard */
open class class_269

/** ServerScoreboard: a name is on one team at a time */
class class_2995 : class_269() {
    private val teams = HashMap<String, class_268>()

    fun method_1153(name: String) = teams[name]
    /**
     * A name already in use replaces the old team here; Minecraft throws instead.
     */
    fun method_1171(name: String) = class_268(name).also { teams[name] = it }
    fun method_1191(team: class_268) {
        teams.remove(team.name)
        team.players.clear()
    }

    fun method_1172(holder: String, team: class_268): Boolean {
        teams.values.forEach { it.players -= holder }
        return team.players.add(holder)
    }

    internal fun teamOf(holder: String) = teams.values.find { holder in it.players }
}

/** AbstractTeam */
abstract class class_270 {
    /** VisibilityRule */
    enum class class_272 { field_1442, field_1443, field_1444 }
}

/** Team */
class class_268(val name: String) : class_270() {
    internal val players = LinkedHashSet<String>()
    var nameTagVisibility = class_272.field_1442
        private set

    fun method_1204(): Collection<String> = players
    fun method_1149(rule: class_272) {
        nameTagVisibility = rule
    }

    override fun toString() = name
}
