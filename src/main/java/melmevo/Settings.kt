/*
 * Declares the game's configurable settings as typed objects that add themselves to one shared
 * list when they are created. Each Setting subclass holds a current value plus display text. The
 * base class turns the runtime type of that value into a Brigadier argument type, and it can read
 * the parsed value back from a command context.
 */
package melmevo

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import net.minecraft.class_2168
import net.minecraft.class_2274
import net.minecraft.class_241

object Settings {
    /**
     * All settings; every setting adds itself to this list when it is constructed
     */

    val settings = mutableListOf<Setting<*>>()

    /**
     * Declared after settings because each constructor below adds itself to that list. Property
     * initializers run in order, so the list must already exist, and it keeps this declaration
     * order.
     */
    val centre = Vec2Setting(
        "centre",
        "Centre",
        class_241.field_1340
    )

    /**
     * createArgument uses min and max, so the argument built for this setting accepts 2 up to
     * Int.MAX_VALUE.
     */
    val borderSize = IntSetting(
        "border_size",
        "Border size",
        400,
        min = 2,
        description = arrayOf(
            "Starting border size",
            "Preset values: 50, 100, 250, 400, 600, 1000",
        )
    )

    val borderRandomisationRadius = IntSetting(
        "border_randomisation_radius",
        "Border randomisation radius",
        100,
        description = arrayOf(
            "Range from the centre that the actual centre is randomized around",
        )
    )

    val seekerCount = IntSetting(
        "seeker_count",
        "Amount of seekers",
        1,
        min = 1
    )

    val seekerFreezeSeconds = IntSetting(
        "seeker_freeze_seconds",
        "Seeker freeze time (seconds)",
        60
    )

    val hidersTurnIntoSeekers = BooleanSetting(
        "hiders_turn_into_seekers",
        "Hiders turn into seekers on death",
        false
    )

    val changeGamerules = BooleanSetting(
        "change_gamerules",
        "Change gamerules while playing",
        true
    )

    val changeDifficulty = BooleanSetting(
        "change_difficulty",
        "Change difficulty to peaceful while playing",
        true
    )

    val nametagVisibility = StringSetting(
        "nametag_visibility",
        "Nametag visiblity",
        "team",
        arrayOf("everybody", "team", "nobody"),
        description = arrayOf(
            "Controls the visibility of nametags in teams"
        )
    )

    /**
     * min = -1 is what lets -1 pass the integer argument; other IntSettings default to a lower
     * bound of 0.
     */
    val seekersReturnAfter = IntSetting(
        "seekers_return_after",
        "Seekers return after",
        5,
        min = -1,
        description = arrayOf(
            "The time in seconds seekers have to wait before and after running '/melmevo return' to return to the centre",
            "Set to -1 to disable"
        )
    )

    abstract class Setting<V>(val id: String, val friendlyName: String, val description: Array<out String>, open var value: V) {
        // Runs in the base constructor, so each subclass instance is in settings as soon as it is
        // built, wherever it is created.
        init {
            settings += this
        }

        // Chooses the argument type from the runtime type of the current value, not from V. An Int
        // value assumes the object is an IntSetting and takes its bounds, so seeker_count gives
        // integer(1, Int.MAX_VALUE). Any other value type throws IllegalArgumentException.
        open fun createArgument(): ArgumentType<*> = when (value) {
            is Int -> IntegerArgumentType.integer((this as IntSetting).min, this.max)
            is Boolean -> BoolArgumentType.bool()
            is class_241 -> class_2274.method_9723()
            is String -> StringArgumentType.greedyString()

            else -> throw IllegalArgumentException("invalid typeof value")
        }

        // Mirrors createArgument: it reads the parsed argument with the given name, "value" by
        // default, using the getter that matches the current value's type, and returns it as Any.
        open fun getArgument(ctx: CommandContext<class_2168>, name: String = "value"): Any = when (value) {
            is Int -> IntegerArgumentType.getInteger(ctx, name)
            is Boolean -> BoolArgumentType.getBool(ctx, name)
            is class_241 -> class_2274.method_9724(ctx, name)
            is String -> StringArgumentType.getString(ctx, name)

            else -> throw IllegalArgumentException("invalid typeof value")
        }
    }

    class IntSetting(
        id: String, friendlyName: String, override var value: Int, val min: Int = 0, val max: Int = Int.MAX_VALUE,
        vararg description: String
    ) : Setting<Int>(id, friendlyName, description, value)

    class BooleanSetting(
        id: String, friendlyName: String, override var value: Boolean,
        vararg description: String
    ) : Setting<Boolean>(id, friendlyName, description, value)

    class Vec2Setting(
        id: String, friendlyName: String, override var value: class_241,
        vararg description: String
    ) : Setting<class_241>(id, friendlyName, description, value)

    /**
     * allowedValues may be null. createArgument still accepts any greedy string, so these values
     * are not checked by the parser.
     */
    class StringSetting(
        id: String, friendlyName: String, override var value: String, val allowedValues: Array<String>?,
        vararg description: String
    ) : Setting<String>(id, friendlyName, description, value)
}
