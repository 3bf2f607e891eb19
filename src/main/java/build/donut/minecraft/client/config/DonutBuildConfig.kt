/*
 * Keeps the client's settings in one JSON file in the Fabric config directory. load reads the file
 * into an in-memory snapshot that the getters read, and each setter swaps in a new snapshot and
 * rewrites the whole file.
 */
package build.donut.minecraft.client.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import net.fabricmc.loader.api.FabricLoader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.Path

object DonutBuildConfig {
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val configPath = FabricLoader.getInstance().configDir.resolve("donut-build-browser.json")

    /**
     * Volatile so a snapshot swapped in by load or a setter is seen by other threads; the snapshot
     * itself is never changed in place.
     */
    @Volatile
    private var data = DonutBuildConfigData()

    fun load() {
        // A missing file or any read or parse failure yields defaults, and the final save rewrites
        // the file in normalized form even after a clean read.
        data = runCatching {
            if (!Files.exists(configPath)) {
                DonutBuildConfigData().also(::save)
            } else {
                readConfig()
            }
        }.getOrElse {
            DonutBuildConfigData().also(::save)
        }
        save(data)
    }

    fun apiBaseUrl(): String {
        return data.apiBaseUrl.removeSuffix("/")
    }

    fun isMapPreviewEnabled(): Boolean {
        return data.mapPreviewEnabled
    }

    fun isAuctionValueEnabled(): Boolean {
        return data.auctionValueEnabled
    }

    fun setMapPreviewEnabled(enabled: Boolean) {
        update(data.copy(mapPreviewEnabled = enabled))
    }

    fun setAuctionValueEnabled(enabled: Boolean) {
        update(data.copy(auctionValueEnabled = enabled))
    }

    fun configPath(): Path {
        return configPath
    }

    private fun readConfig(): DonutBuildConfigData {
        val json = Files.newInputStream(configPath).use { input ->
            InputStreamReader(input, Charsets.UTF_8).use { reader ->
                gson.fromJson(reader, JsonObject::class.java)
            }
        } ?: JsonObject()

        // The stored base URL is ignored; the built-in one is always used.
        return DonutBuildConfigData(
            "https://service.example",
            booleanOrDefault(json, "mapPreviewEnabled", true),
            booleanOrDefault(json, "auctionValueEnabled", true),
        )
    }

    private fun update(config: DonutBuildConfigData) {
        // The copy keeps the other flag unchanged, and the base URL is reset to the built-in value
        // before writing.
        data = config.copy(apiBaseUrl = "https://service.example")
        save(data)
    }

    private fun save(config: DonutBuildConfigData) {
        // Creates the config directory if it is absent; the output stream truncates any existing
        // file.
        Files.createDirectories(configPath.parent)
        Files.newOutputStream(configPath).use { output ->
            OutputStreamWriter(output, Charsets.UTF_8).use { writer ->
                gson.toJson(config, writer)
            }
        }
    }

    private fun booleanOrDefault(obj: JsonObject, name: String, defaultValue: Boolean): Boolean {
        // A missing key, a JSON null, or a value Gson can't read as a boolean falls back to
        // defaultValue.
        return runCatching { obj.get(name)?.asBoolean }.getOrNull() ?: defaultValue
    }
}
