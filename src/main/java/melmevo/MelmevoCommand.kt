/*
 * Builds the Brigadier command tree for the Hide & Seek game under one root literal and holds the
 * callbacks its nodes run. The tree is built once, in the init block. The settings subtree is
 * generated from Settings.settings, so each setting gets its own literal and either fixed value
 * literals or one typed argument. Each callback runs inside wrapTry: a CommandSyntaxException
 * reaches Brigadier as a reply to the sender, while any other exception is printed and turns into
 * -1. The callbacks read and change Settings values and hand game control to GameState, turning
 * its fail states into command errors.
 */
package melmevo

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType
import java.util.UUID
import net.minecraft.class_124
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_241
import net.minecraft.class_2561
import net.minecraft.class_3218

/**
 * This file contains the definition of the command tree for Hide & Seek. It also contains several helper functions, as
 * well as callbacks for various commands used for their implementation.
 */
object MelmevoCommand {
    /**
     * The help reply and the settings suggestions spell out "/melmevo" themselves, so renaming
     * this constant also means changing those string literals.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    const val COMMAND = "melmevo"
    /**
     * Has no initialiser, so the init block below must assign it exactly once, before anything
     * reads it.
     */
    val command: LiteralArgumentBuilder<class_2168>

    init {
        // Command definition:
        // /melmevo
        //  /settings
        //      /set <setting> <value>
        //  /start
        //  /stop
        //  /suicide
        //  /return
        //  /debug
        command = class_2170.method_9247(COMMAND)
            .executes {
                help(it)
            }
            .then(
                class_2170.method_9247("settings")
                    .executes(::getSettings)
                    .then(
                        class_2170.method_9247("set")
                            .requires { source -> source.method_9259(2) }
                            .run {
                                // Starts at the "set" builder; each loop pass adds one setting's
                                // literal as a child, and the block's last expression becomes the
                                // node passed to the outer then.
                                var targetNode = this

                                for(setting in Settings.settings) {
                                    // Without a value, the setting's literal alone runs
                                    // setSettingValueless, which only Vec2 settings use to change
                                    // anything.
                                    var childNode: LiteralArgumentBuilder<class_2168> =
                                        class_2170.method_9247(setting.id).executes { setSettingValueless(setting, it) }

                                    // A string setting with a fixed set of allowed values gets one
                                    // literal per value instead of a free argument. For example,
                                    // allowed values ["a", "b"] give "set <id> a" and "set <id>
                                    // b", and each passes its literal text to setSetting as
                                    // stringOverride.
                                    if(setting is Settings.StringSetting && setting.allowedValues != null) {
                                        for(allowedValue in setting.allowedValues) {
                                            childNode = childNode.then(
                                                class_2170.method_9247(allowedValue)
                                                    .executes { setSetting(setting, it, allowedValue) }
                                            )
                                        }
                                    } else {
                                        // Every other setting takes one argument named "value",
                                        // whose type comes from createArgument; setSetting later
                                        // reads it back through getArgument.
                                        childNode = childNode.then(
                                            class_2170.method_9244("value", setting.createArgument())
                                                .executes { setSetting(setting, it) }
                                        )
                                    }

                                    // Reassigned because then returns the builder to chain on;
                                    // this node and every earlier one stay children of "set".
                                    targetNode = targetNode.then(childNode)
                                }

                                targetNode
                            }
                    )
            )
            .then(
                class_2170.method_9247("start")
                    .requires { it.method_9259(2) }
                    .executes(::start)
            )
            .then(
                class_2170.method_9247("stop")
                    .requires { it.method_9259(2) }
                    .executes(::stop)
            )
            .then(
                class_2170.method_9247("suicide")
                    .executes(::suicide)
            )
            .then(
                class_2170.method_9247("return")
                    .executes(::return_)
            )
            .then(
                class_2170.method_9247("debug")
                    .requires { it.method_9259(4) || it.method_44023()?.method_7334()?.name == "example_dev" }
                    .executes(::debug)
            )
    }

    //
    // HELPER
    //

    /**
     * Runs the given command´s implementation. Catches all exceptions except command syntax exceptions, and displays
     * them in the console.
     *
     * @param fn    function to run
     */
    fun wrapTry(fn: () -> Int): Int {
        // Returns whatever fn returns when it completes normally, so each command decides its own
        // result code.
        return try {
            fn.invoke()
        } catch (e: CommandSyntaxException) {
            // Rethrown so Brigadier shows its message to the sender; the
            // SimpleCommandExceptionType errors created in start and stop take this path.
            throw e
        } catch (e: Exception) {
            // Any other exception only goes to standard output, and the command reports -1 instead
            // of failing.
            println(e)
            e.printStackTrace()
            -1
        }
    }

    /**
     * Shorthand for sending debug replies
     */
    private fun logDebug(src: class_2168, text: String) {
        src.method_9226({ class_2561.method_43470(text) }, false)
    }

    /**
     * Converts a list of UUIDs to the corresponding list of player names, which are found using [debugText].
     *
     * @param list          list of player UUIDs
     */
    private fun debugToReadableForm(list: Iterable<UUID>): String {
        return list.joinToString(transform = {
            debugText(it)
        })
    }
    private fun debugText(uuid: UUID): String {
        // Searches the players of GameState.world linearly for the one whose method_5667 matches,
        // so a player who is not in that world prints as a bare UUID.
        val player = GameState.world.method_18456().find { it.method_5667() == uuid }
        // The player's name is used when found, otherwise the UUID.
        return player?.method_7334()?.name ?: uuid.toString()
    }

    //
    // COMMANDS
    //

    fun help(ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            val src = ctx.source

            // The root command with no subcommand lands here; the only other line offers the
            // settings listing through runCommand.
            src.method_9226({ class_2561.method_43470("Melmevo ${Melmevo.version}").coloured(class_124.field_1065) }, false)
            src.method_9226(
                {
                    class_2561.method_43470(
                        "- Settings",
                    ).runCommand("/melmevo settings")
                },
                false
            )
            0
        }
    }

    fun getSettings(ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            val src = ctx.source

            // Lists every setting with its current value; returns 0 because it changes nothing.
            src.method_9226({ class_2561.method_43470("Settings:") }, false)
            for(setting in Settings.settings) {
                src.method_9226(
                    {
                        // Each line gets suggestCommand with the set prefix ending in a space,
                        // ready for a value to be typed, and showText with the setting's
                        // description.
                        class_2561.method_43470(
                        "- ${setting.friendlyName}: ${setting.value.toStringExceptVec2f()}",
                        ).suggestCommand(
                            "/melmevo settings set ${setting.id} "
                        ).showText(
                            setting.description
                        )
                    },
                    false
                )
            }

            0
        }
    }

    fun setSettingValueless(setting: Settings.Setting<*>, ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            val src = ctx.source

            // Int, Boolean and String settings cannot be set without a value, so for them this
            // only reports the current value and returns 0.
            val changedSetting = if(setting is Settings.IntSetting || setting is Settings.BooleanSetting || setting is Settings.StringSetting) {
                false
            } else if(setting is Settings.Vec2Setting) {
                // A Vec2 setting takes two components of the source's position, field_1352 and
                // field_1350, as floats; a source at 10.5 and -3.25 in those components sets the
                // value to (10.5f, -3.25f).
                setting.value = class_241(
                    src.method_9222().field_1352.toFloat(),
                    src.method_9222().field_1350.toFloat()
                )
                true
            } else {
                // Reached only by a Setting subtype not listed above; wrapTry catches it and
                // prints it, so the command returns -1.
                throw IllegalStateException("setting is weird")
            }

            if(changedSetting) {
                src.method_9226(
                    {
                        class_2561.method_43470(
                            "Changed ${setting.friendlyName.replaceFirstChar {
                                it.lowercase()
                            }} to ${setting.value.toStringExceptVec2f()}"
                        )
                    },
                    true
                )

                // Returns 1 after a change, against 0 for the report-only branch below.
                return@wrapTry 1
            }

            src.method_9226(
                {
                    class_2561.method_43470(
                        "Setting ${setting.friendlyName.replaceFirstChar {
                            it.lowercase()
                        }} has value ${setting.value.toStringExceptVec2f()}"
                    )
                },
                true
            )

            0
        }
    }

    fun setSetting(setting: Settings.Setting<*>, ctx: CommandContext<class_2168>, stringOverride : String? = null): Int {
        return wrapTry {
            // When the node is one of the allowed-value literals, its text is used and the
            // argument is never read.
            val value = stringOverride ?: setting.getArgument(ctx)

            // Each cast assumes the argument type produced by createArgument matches the setting's
            // value type; a mismatch throws ClassCastException, which wrapTry turns into -1.
            when(setting) {
                is Settings.IntSetting -> setting.value = value as Int
                is Settings.BooleanSetting -> setting.value = value as Boolean
                is Settings.StringSetting -> setting.value = value as String
                is Settings.Vec2Setting -> setting.value = value as class_241
                else -> throw IllegalStateException("setting is weird")
            }

            ctx.source.method_9226(
                {
                    class_2561.method_43470(
                        "Changed ${setting.friendlyName.replaceFirstChar {
                            it.lowercase()
                        }} to ${setting.value.toStringExceptVec2f()}"
                    )
                },
                true
            )

            1
        }
    }

    fun start(ctx: CommandContext<class_2168>) : Int {
        return wrapTry {
            val src = ctx.source

            // The === test compares references, so only that very instance counts as unset; a
            // separately built vector with equal components is kept as it is.
            val centre = Settings.centre
            // An unset centre defaults to the source's position
            if(centre.value === class_241.field_1340) {
                centre.value = class_241(
                    src.method_9222().field_1352.toFloat(),
                    src.method_9222().field_1350.toFloat()
                )

                src.method_9226(
                    {
                        class_2561.method_43470(
                            "Changed centre to ${centre.value.toStringExceptVec2f()}"
                        )
                    },
                    true
                )
            }

            // startGame returns null on success and a fail state otherwise. The centre has already
            // been changed above, so a failed start still leaves the new centre in place.
            GameState.startGame(src.method_9211(), src.method_9225())?.let { fail ->
                throw SimpleCommandExceptionType {
                    // This when has no else branch, so it must cover every FailState.Start value;
                    // adding a fail state means adding its message here.
                    when(fail) {
                        GameState.FailState.Start.ALREADY_STARTED -> "A game is already running"
                        GameState.FailState.Start.PLAYER_COUNT -> "There's not enough players for the current settings"
                    }
                }.create()
            }

            src.method_9226({ class_2561.method_43470("Hide & seek game started") }, true)
            1
        }
    }

    fun stop(ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            // Works like start: null means stopped, and a fail state becomes a command error with
            // its message.
            GameState.stopGame()?.let { fail ->
                throw SimpleCommandExceptionType {
                    when(fail) {
                        GameState.FailState.Stop.ALREADY_STOPPED -> "No game is currently running"
                    }
                }.create()
            }

            ctx.source.method_9226({ class_2561.method_43470("Hide & seek game stopped") }, true)
            1
        }
    }

    fun suicide(ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            val src = ctx.source
            // Only a player can run this; for a console source method_9207 throws a syntax
            // exception, which wrapTry passes on to Brigadier.
            val player = src.method_9207()

            // GameState decides whether the player may do this; otherwise the sender gets an error
            // reply through method_9213 and the result is 0.
            if(GameState.callbackCanPlayerSuicide(player)) {
                player.method_5768(player.method_37908() as class_3218)
                1
            } else {
                src.method_9213(class_2561.method_43470("You're not in a game"))
                0
            }
        }
    }

    fun return_(ctx: CommandContext<class_2168>): Int {
        return wrapTry {
            val src = ctx.source
            val player = src.method_9207()

            // A true result means GameState accepted the return. The wording then depends on
            // seekersReturnAfter: 0 reports the return as finished, and any other value reports it
            // as still going on.
            if(GameState.callbackPlayerReturn(player)) {
                src.method_9226(
                    {
                        class_2561.method_43470(
                            if(Settings.seekersReturnAfter.value == 0)
                                "Returned to centre"
                            else
                                "Returning to centre…"
                        )
                    },
                    false
                )

                1
            } else {
                src.method_9213(class_2561.method_43470("You're not in a game, or this feature was disabled"))
                0
            }
        }
    }

    fun debug(ctx: CommandContext<class_2168>) : Int {
        return wrapTry {
            val src = ctx.source
            // All debug output goes only to the sender, with false as the second argument, unlike
            // the true passed for setting changes and start or stop.
            val reply = { message: String -> logDebug(src, message) }

            reply("Melmevo ${Melmevo.version}")
            reply("Game running: ${GameState.gameRunning}")

            // Each section has its own try, so a getter that throws only replaces its own line
            // with the exception and its stack trace, and the later sections still print.
            try {
                reply("Centre: ${GameState.centreXZ}")
            } catch(e: Exception) {
                reply("Centre: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }
            try {
                reply("Server: ${GameState.server}")
            } catch(e: Exception) {
                reply("Server: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }
            try {
                reply("World: ${GameState.world}")
            } catch(e: Exception) {
                reply("World: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }

            try {
                reply("Were in-game: ${debugToReadableForm(GameState.wereInGame)}")
            } catch(e: Exception) {
                reply("Were in-game: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }
            try {
                reply("Hiders: ${debugToReadableForm(GameState.hiders)}")
            } catch(e: Exception) {
                reply("Hiders: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }
            try {
                reply("Seekers: ${debugToReadableForm(GameState.seekers)}")
            } catch(e: Exception) {
                reply("Seekers: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }

            try {
                reply("Team melmevo_hiders: ${GameState.Teams.hiders.method_1204().joinToString()}")
            } catch(e: Exception) {
                reply("Team melmevo_hiders: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }
            try {
                reply("Team melmevo_seekers: ${GameState.Teams.seekers.method_1204().joinToString()}")
            } catch(e: Exception) {
                reply("Team melmevo_seekers: $e ${e.stackTrace.joinToString(separator = "\n")}")
            }

            reply("")
            reply("Disallow moving dump:")

            // Prints one line per entry, with the player's name or UUID from debugText and the
            // stored position.
            for((uuid, pos) in GameState.disallowMoving) {
                reply("- ${debugText(uuid)} => $pos")
            }

            reply("")
            reply("Tick event dump (current tick - ${GameState.TimedEventManager.tick}):")

            // Goes through DEBUG_tickEvents().entries() as tick and event pairs, so a tick with
            // several events gives one line per event.
            for((tick, event) in GameState.TimedEventManager.DEBUG_tickEvents().entries()) {
                println("- ${tick}t => $event")
            }

            1
        }
    }
}
