// Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath, gives each mod's
// version and creates the entrypoints the files name.
package net.fabricmc.loader.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Optional

class FabricLoader private constructor() {
    private val mods = javaClass.classLoader.getResources("fabric.mod.json").toList().map { url ->
        url.openStream().reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    fun getModContainer(id: String): Optional<ModContainer> = Optional.ofNullable(
        mods.find { it["id"].asString == id }?.let { ModContainer(ModMetadata(Version(it["version"].asString))) }
    )

    fun <T> getEntrypoints(key: String, type: Class<T>): List<T> =
        mods.flatMap { it.getAsJsonObject("entrypoints")?.getAsJsonArray(key) ?: JsonArray() }.map { entry ->
            val kotlin = entry.isJsonObject && entry.asJsonObject["adapter"]?.asString == "kotlin"
            val entrypoint = Class.forName(if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString)
            // The kotlin adapter takes a Kotlin object's INSTANCE; otherwise the class is created
            type.cast(entrypoint.fields.find { kotlin && it.name == "INSTANCE" }?.get(null)
                ?: entrypoint.getDeclaredConstructor().newInstance())
        }

    companion object {
        private val loader by lazy { FabricLoader() }

        fun getInstance() = loader
    }
}

class ModContainer(val metadata: ModMetadata)

class ModMetadata(val version: Version)

class Version(val friendlyString: String)
