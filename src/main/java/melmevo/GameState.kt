/*
 * Runs one hide & seek round at a time. startGame records the world border, two game rules and the
 * difficulty before it replaces them. It then gets the two teams, deals the shuffled players into
 * seekers and hiders, and holds the seekers at the centre until a scheduled release. stopGame
 * writes the recorded values back and empties every set and pending event. Between the two, each
 * tick of the game world drives TimedEventManager and snaps held players back, while the other
 * callbacks stop players in the game from dying, sleeping, setting a spawn point or leaving the
 * game world. Roles are kept as UUIDs and looked up again among the game world's players on each
 * use.
 */
package melmevo

import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder
import net.minecraft.class_1267
import net.minecraft.class_1282
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1928
import net.minecraft.class_1934
import net.minecraft.class_2338
import net.minecraft.class_241
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_268
import net.minecraft.class_270
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import java.util.Random
import java.util.UUID
import kotlin.math.floor

/**
 * The hide & seek game: who plays which role, what the game changed in the world, and the game's
 * reactions to the events that Melmevo routes here.
 */
object GameState {
    /**
     * Guards the lateinit fields below: only startGame sets them, and each callback checks this
     * flag, directly or through inGame, before it reads them.
     */
    var gameRunning = false
    lateinit var server: MinecraftServer
    lateinit var world: class_3218
    /** The game's actual centre: Settings.centre moved by up to the border randomisation radius */
    lateinit var centreXZ: class_241

    /**
     * Holds everyone dealt a role at start. A found hider leaves hiders but stays here, so
     * stopGame still resets its game mode.
     */
    val wereInGame = mutableSetOf<UUID>()
    /**
     * A UUID is in at most one of hiders and seekers, because a found hider is removed before it
     * may join the seekers.
     */
    val hiders = mutableSetOf<UUID>()
    val seekers = mutableSetOf<UUID>()
    /** Players who are held at a position; each tick puts back one who moved */
    val disallowMoving = mutableMapOf<UUID, class_243>()

    // What startGame changed, as it was, for stopGame to put back
    private val gameRules = listOf(class_1928.field_19396, class_1928.field_19409)
    /**
     * Holds one value per entry of gameRules, in the same order, for the zip in stopGame.
     */
    private var oldGameRules = listOf<Boolean>()
    /**
     * Holds three values: the two that stopGame passes back to the call that set the centre, then
     * the size.
     */
    private var oldBorder = doubleArrayOf()
    private lateinit var oldDifficulty: class_1267

    /**
     * startGame and stopGame return null on success, else one of these reasons.
     */
    object FailState {
        enum class Start { ALREADY_STARTED, PLAYER_COUNT }
        enum class Stop { ALREADY_STOPPED }
    }

    object Teams {
        lateinit var hiders: class_268
        lateinit var seekers: class_268
    }

    /**
     * The name only serves toString, so a printed tickEvents shows readable entries.
     */
    class TimedEvent(private val name: String, val run: () -> Unit) {
        override fun toString() = name
    }

    /** Events due at a tick of the game world; an event due 0 ticks ahead runs on the next tick */
    object TimedEventManager {
        /**
         * Counts only ticks of the game world while a game runs, and clear does not reset it, so
         * due ticks are absolute across games.
         */
        var tick = 0L
            private set
        /**
         * Sorted keys keep events in due order, and the list values keep events due on the same
         * tick in the order they were scheduled.
         */
        private val tickEvents: Multimap<Long, TimedEvent> = MultimapBuilder.treeKeys().arrayListValues().build()

        fun DEBUG_tickEvents() = tickEvents

        /**
         * The due tick is now plus 20 per second, and at least one tick ahead. At tick 100, 3
         * seconds gives 160, and 0 or a negative count gives 101.
         */
        fun schedule(seconds: Int, name: String, run: () -> Unit) {
            tickEvents[tick + maxOf(seconds * 20, 1)] = TimedEvent(name, run)
        }

        fun tick() {
            // Incremented before the lookup, so an event due one tick ahead runs on the very next
            // call. removeAll detaches the due events first, so an event may schedule more, and
            // those are always due later.
            tick++
            tickEvents.removeAll(tick).forEach { it.run() }
        }

        fun clear() = tickEvents.clear()
    }

    fun startGame(server: MinecraftServer, world: class_3218): FailState.Start? {
        // Needs more players than seekerCount, so at least one hider remains. With seekerCount 1,
        // one player fails, and two give one seeker and one hider.
        if (gameRunning) return FailState.Start.ALREADY_STARTED
        // Shuffled so that the first seekerCount players, who become seekers, are random.
        val players = world.method_18456().shuffled()
        if (players.size <= Settings.seekerCount.value) return FailState.Start.PLAYER_COUNT

        this.server = server
        this.world = world
        val random = Random()
        val radius = Settings.borderRandomisationRadius.value
        centreXZ = class_241(
            Settings.centre.value.field_1343 + random.nextIntAround(radius),
            Settings.centre.value.field_1342 + random.nextIntAround(radius)
        )

        val border = world.method_8621()
        // Recorded before the border is moved and resized.
        oldBorder = doubleArrayOf(border.method_11964(), border.method_11980(), border.method_11965())
        border.method_11978(centreXZ.field_1343.toDouble(), centreXZ.field_1342.toDouble())
        border.method_11969(Settings.borderSize.value.toDouble())

        // Night would fall while sleeping is refused, and an advancement message would give a hider away
        val rules = world.method_8450()
        // Read even when changeGamerules is off, so stopGame's write-back leaves the rules as they
        // were. The difficulty below works the same way.
        oldGameRules = gameRules.map { rules.method_20746(it).method_20753() }
        if (Settings.changeGamerules.value) gameRules.forEach { rules.method_20746(it).method_20758(false, server) }
        oldDifficulty = world.method_8407()
        if (Settings.changeDifficulty.value) server.method_3776(class_1267.field_5801, true)

        // Any value other than everybody or nobody, such as team, gets the third visibility.
        val visibility = when (Settings.nametagVisibility.value) {
            "everybody" -> class_270.class_272.field_1442
            "nobody" -> class_270.class_272.field_1443
            else -> class_270.class_272.field_1444
        }
        val scoreboard = server.method_3845()
        // A team left on the scoreboard under the same name is reused, else a new one is added;
        // either way it gets the visibility.
        val (hidersTeam, seekersTeam) = listOf("melmevo_hiders", "melmevo_seekers").map { name ->
            (scoreboard.method_1153(name) ?: scoreboard.method_1171(name)).also { it.method_1149(visibility) }
        }
        Teams.hiders = hidersTeam
        Teams.seekers = seekersTeam

        gameRunning = true
        players.forEachIndexed { index, player ->
            val seeker = index < Settings.seekerCount.value
            wereInGame += player.method_5667()
            player.method_7336(class_1934.field_9215)
            joinRole(player, seeker)
            player.method_7353(class_2561.method_43470(if (seeker) "You are a seeker" else "You are a hider"), false)
        }

        // Taken as a copy, since seekers grows as hiders turn. The release frees only the seekers
        // held here.
        val frozen = seekers.toList()
        val centre = centrePosition()
        frozen.forEach { disallowMoving[it] = centre }
        // With 0 seconds, the seekers are freed on the next world tick.
        TimedEventManager.schedule(Settings.seekerFreezeSeconds.value, "free the seekers") {
            frozen.forEach(disallowMoving::remove)
            tell("The seekers have been released")
        }
        Melmevo.logger.info("Hide & seek game started with ${hiders.size} hiders and ${seekers.size} seekers")
        return null
    }

    fun stopGame(): FailState.Stop? {
        if (!gameRunning) return FailState.Stop.ALREADY_STOPPED
        // Cleared before anything is put back, so inGame is false for any callback these steps set
        // off.
        gameRunning = false

        // player only finds those in the game world, so a player who left it keeps its game mode.
        wereInGame.forEach { player(it)?.method_7336(class_1934.field_9215) }
        val scoreboard = server.method_3845()
        scoreboard.method_1191(Teams.hiders)
        scoreboard.method_1191(Teams.seekers)

        val border = world.method_8621()
        border.method_11978(oldBorder[0], oldBorder[1])
        border.method_11969(oldBorder[2])
        // Pairs each rule with the value recorded for it at start.
        gameRules.zip(oldGameRules).forEach { (rule, value) -> world.method_8450().method_20746(rule).method_20758(value, server) }
        server.method_3776(oldDifficulty, true)

        wereInGame.clear()
        hiders.clear()
        seekers.clear()
        disallowMoving.clear()
        TimedEventManager.clear()
        Melmevo.logger.info("Hide & seek game stopped")
        return null
    }

    fun callbackWorldTick(world: class_3218) {
        // Ticks of other worlds are ignored. gameRunning is checked first because world is
        // lateinit.
        if (!gameRunning || world != this.world) return
        // Events run before the holds are checked, so a hold that an event sets on this tick
        // applies at once.
        TimedEventManager.tick()
        for ((uuid, position) in disallowMoving) {
            // A held player outside the game world is skipped and stays held.
            val player = player(uuid) ?: continue
            // Compares exactly, so any shift of position, however small, is undone.
            if (player.method_19538() != position) teleport(player, position)
        }
    }

    fun callbackEntityAllowDeath(entity: class_1309, source: class_1282, amount: Float): Boolean {
        // Returns true to let the death go ahead for anything that is not a player in the game.
        if (entity !is class_3222 || !inGame(entity)) return true

        // Health is refilled (the tests expect 20) and false is returned, so a player in the game
        // never dies.
        entity.method_6033(entity.method_6063())
        val uuid = entity.method_5667()
        if (uuid in seekers) {
            teleportToCentre(entity)
            return false
        }

        hiders -= uuid
        tell("${entity.method_5820()} was found")
        // The found hider either joins the seekers or gets game mode field_9219.
        if (Settings.hidersTurnIntoSeekers.value) joinRole(entity, true) else entity.method_7336(class_1934.field_9219)
        // Finding the last hider ends the game. stopGame runs inside this callback, and the death
        // is still refused.
        if (hiders.isEmpty()) {
            tell("The seekers won")
            stopGame()
        }
        return false
    }

    /**
     * For players in the game, the reason field_7531 refuses sleep; null leaves the choice to
     * other listeners.
     */
    fun callbackCanPlayerSleep(player: class_1657, pos: class_2338): class_1657.class_1658? =
        if (inGame(player)) class_1657.class_1658.field_7531 else null

    fun callbackCanPlayerChangeSpawnpoint(player: class_1657, pos: class_2338): Boolean = !inGame(player)

    fun callbackPlayerChangeWorld(player: class_3222, origin: class_3218, destination: class_3218) {
        if (inGame(player) && destination != world) teleportToCentre(player)
    }

    fun callbackCanPlayerSuicide(player: class_3222): Boolean = inGame(player)

    /**
     * A seeker waits Settings.seekersReturnAfter seconds where it stands, goes to the centre and waits
     * there as long again; -1 disables returning.
     */
    fun callbackPlayerReturn(player: class_3222): Boolean {
        val uuid = player.method_5667()
        val seconds = Settings.seekersReturnAfter.value
        // Returns false when no game runs, when the player is not a seeker, or when returning is
        // off.
        if (!gameRunning || uuid !in seekers || seconds == -1) return false

        // 0 means an immediate teleport with no hold.
        if (seconds == 0) {
            teleportToCentre(player)
            return true
        }
        // The seeker is held where it stands. With 5 seconds it waits 100 ticks there, then 100
        // ticks at the centre, and is then freed.
        disallowMoving[uuid] = player.method_19538()
        TimedEventManager.schedule(seconds, "return ${player.method_5820()} to the centre") {
            teleportToCentre(player)
            // Read after the teleport, so the hold is where the player landed.
            disallowMoving[uuid] = player.method_19538()
            TimedEventManager.schedule(seconds, "free ${player.method_5820()}") { disallowMoving -= uuid }
        }
        return true
    }

    /**
     * A found hider that did not turn seeker is in neither set, so it no longer counts as in the
     * game.
     */
    private fun inGame(player: class_1657) =
        gameRunning && (player.method_5667() in hiders || player.method_5667() in seekers)

    /**
     * Gives null for a player that is not in the game world.
     */
    private fun player(uuid: UUID) = world.method_18456().find { it.method_5667() == uuid }

    /** Into the role's set and team, at the centre */
    private fun joinRole(player: class_3222, seeker: Boolean) {
        (if (seeker) seekers else hiders) += player.method_5667()
        server.method_3845().method_1172(player.method_5820(), if (seeker) Teams.seekers else Teams.hiders)
        teleportToCentre(player)
    }

    /** On the ground at the centre */
    private fun centrePosition(): class_243 {
        val x = centreXZ.field_1343.toDouble()
        val z = centreXZ.field_1342.toDouble()
        // The height comes from world.getTopY for the floored column. A centre of (100.5, -7.2)
        // reads column (100, -8) and keeps x 100.5, z -7.2.
        return class_243(x, world.getTopY(floor(x).toInt(), floor(z).toInt()).toDouble(), z)
    }

    private fun teleportToCentre(player: class_3222) = teleport(player, centrePosition())

    /**
     * Always teleports into the game world, with both angle arguments 0 and no flags.
     */
    private fun teleport(player: class_3222, position: class_243) =
        player.method_48105(world, position.field_1352, position.field_1351, position.field_1350, emptySet<Any>(), 0f, 0f, true)

    /**
     * Tells every player in the game world, not only those in the game.
     */
    private fun tell(message: String) =
        world.method_18456().forEach { it.method_7353(class_2561.method_43470(message), false) }
}
