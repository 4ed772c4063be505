package melmevo

import com.google.common.collect.Multimap
import net.minecraft.class_124
import net.minecraft.class_2338
import net.minecraft.class_241
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_3218
import net.minecraft.class_5250
import java.util.Random

/**
 * Also attaches a hover tooltip showing the same value as the click action.
 */
inline fun class_5250.clickEvent(action: class_2558.class_2559, value: String): class_5250 =
    this.method_27694 { it.method_10958(class_2558(action, value)).method_10949(
        class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(value))
    ) }

inline fun class_5250.showText(text: Array<out String>): class_5250 =
    this.method_27694 { it.method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(text.joinToString("\n")))) }

inline fun class_5250.runCommand(command: String): class_5250 =
    this.clickEvent(class_2558.class_2559.field_11750, command)

inline fun class_5250.suggestCommand(command: String): class_5250 =
    this.clickEvent(class_2558.class_2559.field_11745, command)

inline fun class_5250.coloured(colour: class_124): class_5250 =
    this.method_27692(colour)



/**
 * Drops fractions, so a value of (10.7, -3.2) is shown as "10 -3".
 */
inline fun Any?.toStringExceptVec2f(): String =
    if (this is class_241) field_1343.toInt().toString() + " " + field_1342.toInt() else this.toString()

/**
 * Returns an int in [-radius, radius]. With radius 100, nextInt(201) gives 0..200, minus 100 gives
 * -100..100. A radius of 0 always returns 0, and a negative radius makes nextInt throw.
 */
inline fun Random.nextIntAround(radius: Int): Int = nextInt(2 * radius + 1) - radius

// Walks down from the top of the world to the first non-air block and returns the height above it
inline fun class_3218.getTopY(x: Int, z: Int): Int {
    // Starts at method_31600() and steps down one block at a time while the block reports
    // method_26215(), no lower than method_31607().
    var y: Int = method_31600()
    while (y >= method_31607() && method_8320(class_2338(x, y, z)).method_26215()) {
        y--
    }
    // One above the first block found (the bottom of the world when there is none), so 1 is added after the loop stops.
    return y + 1
}

/**
 * Indexed assignment as put, so multimap[key] = value adds a value without replacing existing ones.
 */
inline operator fun <K, V> Multimap<K, V>.set(key: K, value: V) = this.put(key, value)
