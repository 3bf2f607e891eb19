package build.donut.minecraft.client.config

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DonutBuildConfigTest {
    private val path = DonutBuildConfig.configPath()

    @Test
    fun missingFileIsWrittenWithDefaults() {
        Files.deleteIfExists(path)
        DonutBuildConfig.load()
        val written = Files.readString(path)
        assertTrue(written.contains("\"mapPreviewEnabled\": true") && written.contains("\"auctionValueEnabled\": true"), written)
    }

    @Test
    fun storedSettingsAreReadBackButTheBaseUrlIsBuiltIn() {
        Files.createDirectories(path.parent)
        Files.writeString(path, """{"apiBaseUrl": "http://elsewhere.example/", "mapPreviewEnabled": false}""")
        DonutBuildConfig.load()
        assertFalse(DonutBuildConfig.isMapPreviewEnabled())
        assertTrue(DonutBuildConfig.isAuctionValueEnabled())
        assertEquals("https://service.example", DonutBuildConfig.apiBaseUrl())
        assertTrue(Files.readString(path).contains("https://service.example"))
    }

    @Test
    fun unreadableFileFallsBackToDefaultsAndIsRewritten() {
        Files.createDirectories(path.parent)
        Files.writeString(path, "{ not json")
        DonutBuildConfig.load()
        assertTrue(DonutBuildConfig.isMapPreviewEnabled())
        assertTrue(Files.readString(path).contains("\"mapPreviewEnabled\": true"))
    }
}
