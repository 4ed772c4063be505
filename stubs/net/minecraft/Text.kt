// Stand-in for Minecraft's texts (intermediary names; ../shared/mappings.md gives the readable ones):
// literal texts whose style keeps its click and hover events and formatting.
package net.minecraft

import java.util.function.UnaryOperator

/** Text */
interface class_2561 {
    companion object {
        fun method_43470(string: String) = class_5250(string)
    }
}

/** MutableText: its toString() is its string */
class class_5250(private val string: String) : class_2561 {
    private var style = class_2583()

    fun method_27694(styleUpdater: UnaryOperator<class_2583>) = apply { style = styleUpdater.apply(style) }
    fun method_27692(formatting: class_124) = apply { style = style.copy(formatting = formatting) }

    /** How the console shows it: the string, then the click and hover events */
    internal fun console() = listOfNotNull(string, style.clickEvent, style.hoverEvent).joinToString(" ")

    /**
     * This gives only the string, unlike Minecraft's toString, which also shows the style and
     * siblings.
     */
    override fun toString() = string
}

/** Style */
data class class_2583(val clickEvent: class_2558? = null, val hoverEvent: class_2568? = null, val formatting: class_124? = null) {
    fun method_10958(clickEvent: class_2558) = copy(clickEvent = clickEvent)
    fun method_10949(hoverEvent: class_2568) = copy(hoverEvent = hoverEvent)
}

/** Formatting */
enum class class_124 { field_1065 }

/** ClickEvent */
class class_2558(private val action: class_2559, private val value: String) {
    enum class class_2559(val id: String) { field_11750("run_command"), field_11745("suggest_command") }

    override fun toString() = "[${action.id}: $value]"
}

/** HoverEvent */
class class_2568(private val action: class_5247, private val value: Any) {
    enum class class_5247(val id: String) { field_24342("show_text") }

    override fun toString() = "[${action.id}: $value]"
}

/** Vec2f */
class class_241(val field_1343: Float, val field_1342: Float) {
    override fun toString() = "($field_1343, $field_1342)"

    companion object {
        val field_1340 = class_241(0f, 0f)
    }
}

/** Vec3d */
data class class_243(val field_1352: Double, val field_1351: Double, val field_1350: Double) {
    override fun toString() = "($field_1352, $field_1351, $field_1350)"
}
