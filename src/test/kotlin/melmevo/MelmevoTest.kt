/*
 * Each test sends console-style lines through run, which feeds them to server.handle and returns
 * only what they printed, since System.out goes into a buffer for each test. Players come from
 * join and move with tp, and time passes with tick. The assertions then read GameState and
 * Settings directly or search the printed replies. Roles are dealt at random, so seeker and hider
 * name whichever player holds the first UUID of each set.
 */
package melmevo

import net.minecraft.class_1934
import net.minecraft.class_241
import net.minecraft.class_243
import net.minecraft.class_270
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.UUID

/** Drives the mod through the stand-in server, as Main does; each test leaves Settings and GameState as it found them */
class MelmevoTest {
    companion object {
        /**
         * One server is shared by every test, which is why reset clears its players after each
         * one.
         */
        val server = MinecraftServer()
        /**
         * Holds each setting's value when the companion is initialised, in the order reset writes
         * them back.
         */
        val defaults = Settings.settings.map { it.value }
        /**
         * This is where players land with centre (100, 200); getTopY gives 64 there in this world.
         */
        val centre = class_243(100.0, 64.0, 200.0)
    }

    private val stdout = System.out
    /**
     * JUnit makes a new instance per test, so each test redirects System.out into a fresh buffer,
     * and autoflush keeps the buffer current.
     */
    private val out = ByteArrayOutputStream().also { System.setOut(PrintStream(it, true)) }

    @AfterEach
    fun reset() {
        System.setOut(stdout)
        // Returns ALREADY_STOPPED when no game ran, which does no harm here.
        GameState.stopGame()
        @Suppress("UNCHECKED_CAST")
        Settings.settings.zip(defaults).forEach { (setting, value) -> (setting as Settings.Setting<Any?>).value = value }
        server.players.clear()
    }

    private fun run(vararg lines: String): String {
        // Emptied first, so the reply holds only the output of these lines.
        out.reset()
        lines.forEach(server::handle)
        return out.toString()
    }

    private fun player(name: String) = server.players.first { it.method_5820() == name }
    private fun name(uuid: UUID) = server.players.first { it.method_5667() == uuid }.method_5820()
    /**
     * Roles are random, so these give the name behind the first UUID of each set.
     */
    private val seeker get() = name(GameState.seekers.first())
    private val hider get() = name(GameState.hiders.first())

    /** Joins the players and starts a game centred on (100, 200) */
    private fun startGame(vararg names: String) {
        // Radius 0 makes the centre exactly (100, 200), which matches the centre constant.
        Settings.borderRandomisationRadius.value = 0
        Settings.centre.value = class_241(100f, 200f)
        names.forEach { run("join $it") }
        run("melmevo start")
    }

    @Test
    fun help() {
        val reply = run("melmevo")
        assertTrue("Melmevo 1.0.0" in reply)
        assertTrue("- Settings [run_command: /melmevo settings]" in reply)
    }

    @Test
    fun settingsList() {
        val reply = run("/melmevo settings")
        // Checks the defaults as listed, then that there is one line per setting, each starting
        // with a dash.
        assertTrue("- Border size: 400 " in reply && "- Centre: 0 0 " in reply && "- Nametag visiblity: team " in reply)
        assertEquals(Settings.settings.size, reply.lines().count { it.startsWith("- ") })
    }

    @Test
    fun settingsSet() {
        run(
            "melmevo settings set border_size 250", "melmevo settings set hiders_turn_into_seekers true",
            "melmevo settings set nametag_visibility nobody", "melmevo settings set centre 10 -20",
        )
        assertEquals(250, Settings.borderSize.value)
        assertTrue(Settings.hidersTurnIntoSeekers.value)
        assertEquals("nobody", Settings.nametagVisibility.value)
        assertEquals("(10.0, -20.0)", Settings.centre.value.toString())
        // With no numbers after it, the command takes the centre from the player's own position: a
        // tp to x 5.5, z -7 gives (5.5, -7.0).
        run("join alice 2", "tp alice 5.5 64 -7", "as alice /melmevo settings set centre")
        assertEquals("(5.5, -7.0)", Settings.centre.value.toString())

        // border_size rejects values under 2 and keeps 250. bob, joined with 1, gets an error as
        // well.
        assertTrue("ERROR: Integer must be at least 2, found 1" in run("melmevo settings set border_size 1"))
        assertTrue("[bob] ERROR:" in run("join bob 1", "as bob /melmevo settings set border_size 300"))
        assertEquals(250, Settings.borderSize.value)
    }

    @Test
    fun start() {
        // Alone, alice does not outnumber the one seeker. With bob and carol she makes three
        // players: one seeker and two hiders.
        assertTrue("ERROR: There's not enough players" in run("join alice", "melmevo start"))
        startGame("bob", "carol")
        assertEquals(1, GameState.seekers.size)
        assertEquals(2, GameState.hiders.size)
        val team = server.method_3845().method_1153("melmevo_seekers")!!
        assertEquals(listOf(seeker), team.method_1204().toList())
        // The default nametag setting maps to field_1444.
        assertEquals(class_270.class_272.field_1444, team.nameTagVisibility)
        server.players.forEach { assertEquals(centre, it.method_19538()) }
        assertEquals(centre, GameState.disallowMoving[player(seeker).method_5667()])
        // Status shows the border at the centre with size 400, both rules off and peaceful
        // difficulty.
        assertTrue(
            "overworld: border (100.0, 200.0) size 400.0, doDaylightCycle false, announceAdvancements false, difficulty peaceful"
                in run("status")
        )
        assertTrue("ERROR: A game is already running" in run("melmevo start"))

        // After a stop, dave starts a game while bob is in the_end and the centre is (500, 500).
        // The timeout fails the test if start does not return, and bob must land in the overworld
        // at height -64.
        run("melmevo stop", "join dave 4", "tp dave 0 64 0 the_end", "tp bob 0 64 0 the_end", "melmevo settings set centre 500 500")
        assertTimeoutPreemptively(Duration.ofSeconds(5)) { run("as dave /melmevo start") }
        assertEquals(class_243(500.0, -64.0, 500.0), player("bob").method_19538())
    }

    @Test
    fun stop() {
        startGame("alice", "bob", "carol")
        val found = hider
        // The found hider gets field_9219, and the stop must reset it to field_9215 through
        // wereInGame.
        run("hurt $found")
        assertTrue("Hide & seek game stopped" in run("melmevo stop"))
        assertEquals(class_1934.field_9215, player(found).gameMode)
        assertTrue(
            "overworld: border (0.0, 0.0) size 5.9999968E7, doDaylightCycle true, announceAdvancements true, difficulty normal"
                in run("status")
        )
        assertNull(server.method_3845().method_1153("melmevo_hiders"))
        assertTrue(GameState.wereInGame.isEmpty() && GameState.disallowMoving.isEmpty())
        // The seekers' pending release must have been dropped too.
        assertTrue(GameState.TimedEventManager.DEBUG_tickEvents().isEmpty)
        assertTrue("ERROR: No game is currently running" in run("melmevo stop"))
    }

    @Test
    fun suicide() {
        assertTrue("[alice] ERROR: You're not in a game" in run("join alice", "as alice /melmevo suicide"))
        startGame("bob", "carol")
        val found = hider
        // A hider's suicide counts as being found, and the seeker sees the announcement prefixed
        // with its name.
        assertTrue("[$seeker] $found was found" in run("as $found /melmevo suicide"))
        assertEquals(class_1934.field_9219, player(found).gameMode)
    }

    @Test
    fun returnToCentre() {
        // A freeze of 0 releases the seekers on the first tick, before the tp, so the move is not
        // undone.
        Settings.seekerFreezeSeconds.value = 0
        startGame("alice", "bob")
        val seeker = player(seeker)
        val elsewhere = class_243(50.0, 64.0, 50.0)
        run("tick", "tp ${seeker.method_5820()} 50 64 50")
        assertTrue("Returning to centre…" in run("as ${seeker.method_5820()} /melmevo return"))
        // The seeker is held where it stood until the wait ends.
        assertEquals(elsewhere, GameState.disallowMoving[seeker.method_5667()])
        // 100 ticks cover the wait at the default seekersReturnAfter. After that the seeker is at
        // the centre and held there for as long again.
        run("tick 100")
        assertEquals(centre, seeker.method_19538())
        assertEquals(centre, GameState.disallowMoving[seeker.method_5667()])
        run("tick 100")
        assertTrue(GameState.disallowMoving.isEmpty())

        assertTrue("ERROR: You're not in a game" in run("as $hider /melmevo return"))
        Settings.seekersReturnAfter.value = -1
        // -1 turns returning off, and the seeker gets the same refusal as a hider.
        assertTrue("ERROR: You're not in a game" in run("as ${seeker.method_5820()} /melmevo return"))
    }

    @Test
    fun debug() {
        startGame("alice", "example_dev")
        val dump = run("melmevo debug")
        assertTrue("Game running: true" in dump && "Centre: (100.0, 200.0)" in dump && "Hiders: $hider" in dump)
        // The console and example_dev may run debug. bob gets the refusal that the dispatcher
        // gives for a literal whose requirement fails.
        assertTrue("Game running: true" in run("as example_dev /melmevo debug"))
        assertTrue("[bob] ERROR: You may not use 'debug'" in run("join bob 3", "as bob /melmevo debug"))
    }

    @Test
    fun deathInGame() {
        Settings.hidersTurnIntoSeekers.value = true
        // Four players make one seeker and three hiders. With turning on, the first hider found
        // becomes a seeker at the centre.
        startGame("alice", "bob", "carol", "dave")
        val turned = hider
        run("tp $turned 7 64 7", "hurt $turned")
        assertTrue(player(turned).method_5667() in GameState.seekers)
        assertEquals(centre, player(turned).method_19538())
        // The turned hider joins the seekers' team after the first seeker.
        assertEquals(listOf(seeker, turned), server.method_3845().method_1153("melmevo_seekers")!!.method_1204().toList())

        Settings.hidersTurnIntoSeekers.value = false
        val spectator = hider
        // With turning off, the next hider found does not die: it gets field_9219 and full health.
        assertFalse("died" in run("hurt $spectator"))
        assertEquals(class_1934.field_9219, player(spectator).gameMode)
        assertEquals(20f, player(spectator).health)

        // Finding the last hider ends the game, after which hurt kills alice normally.
        assertTrue("The seekers won" in run("hurt $hider"))
        assertFalse(GameState.gameRunning)
        assertTrue("alice died" in run("hurt alice"))
    }

    @Test
    fun sleeping() {
        assertTrue("alice sleeps and sets its spawn point" in run("join alice", "join bob", "tp alice 3 64 3", "sleep alice"))
        // With no names, alice and bob, who already joined, are the players.
        startGame()
        assertTrue("alice can't sleep" in run("sleep alice"))
        // The spawn point set before the game is kept.
        assertEquals(class_243(3.0, 64.0, 3.0), player("alice").spawnPoint.second)
    }

    @Test
    fun leavingTheWorld() {
        startGame("alice", "bob")
        // Leaving for the_nether sends alice back to the centre of the overworld.
        assertTrue("alice is at $centre in overworld" in run("tp alice 0 64 0 the_nether"))
    }

    @Test
    fun ticks() {
        Settings.seekerFreezeSeconds.value = 1
        startGame("alice", "bob")
        // A freeze of 1 second is 20 ticks: one tick snaps the seeker back, and 19 more reach the
        // release.
        run("tp $seeker 3 64 3", "tick")
        assertEquals(centre, player(seeker).method_19538())
        assertTrue("The seekers have been released" in run("tick 19"))
        assertTrue(GameState.disallowMoving.isEmpty())
        // Once freed, a seeker that moves stays where it went.
        run("tp $seeker 3 64 3", "tick")
        assertEquals(class_243(3.0, 64.0, 3.0), player(seeker).method_19538())
    }
}
