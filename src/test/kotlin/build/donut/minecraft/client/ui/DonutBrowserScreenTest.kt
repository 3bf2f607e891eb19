package build.donut.minecraft.client.ui

import build.donut.minecraft.client.GameRun
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Every browser job through the real start, with the service stand-in answering. */
class DonutBrowserScreenTest {
    private val open = arrayOf("key B", "wait 2500")

    @BeforeEach
    fun service() = GameRun.startService()

    /** What the render commands printed, one string a render. */
    private fun renders(vararg commands: String): List<String> = GameRun().run(*open, *commands).split("[render]").drop(1)

    @Test
    fun browseShowsTheMostPopularFirst() {
        val screen = renders("render").single()
        assertTrue(screen.indexOf("text \"Spawn Castle\"") < screen.indexOf("text \"Auto Sugarcane Farm\""), screen)
        assertTrue(screen.contains("text \"Aurelia  |  18,450 downloads  |  \$450,000\""), screen)
        assertTrue(screen.contains("text \"A stone castle with four towers and a moat.\""), screen)
        assertTrue(screen.contains("text \"Page 1 / 2\""), screen)
    }

    @Test
    fun searchByButtonAndByEnter() {
        val (farms, none) = renders("click 200 50", "type farm", "click Search", "wait 1000", "render",
            "click 200 50", "type zzz", "key ENTER", "wait 1000", "render")
        assertTrue(farms.contains("text \"Wheat Farm\"") && !farms.contains("Spawn Castle"), farms)
        assertTrue(none.contains("text \"No schematics matched your search.\""), none)
    }

    @Test
    fun pagingRefreshAndTheWheel() {
        val (second, first, refreshed, scrolled) = renders("click Next", "wait 1000", "render", "click Prev", "render",
            "click Refresh", "wait 1000", "render", "size 1280 400", "scroll 300 200 -2", "render")
        assertTrue(second.contains("text \"Jungle Treehouse\"") && second.contains("text \"Page 2 / 2\""), second)
        assertTrue(second.contains("Button \"Next\" at 246,692 60x20 inactive"), second)
        // Page 1 was loaded before, so it shows at once from the cache while it reloads.
        assertTrue(first.contains("text \"Spawn Castle\"") && first.contains("Button \"Prev\" at 180,692 60x20 inactive"), first)
        assertTrue(refreshed.contains("text \"Spawn Castle\" at 242,87"), refreshed)
        assertTrue(scrolled.contains("text \"Spawn Castle\" at 242,51"), scrolled)
    }

    @Test
    fun aRowOpensTheDetailPaneInAWideWindowOnly() {
        val (detail, back, narrow) = renders("click 300 90", "wait 1000", "render", "click Back", "render",
            "size 800 600", "click 300 90", "wait 500", "render")
        assertTrue(detail.contains("text \"by Aurelia  |  18,450 downloads  |  \$450,000\""), detail)
        assertTrue(detail.contains("text \"A stone castle with four towers, a gatehouse and a water moat. Built for a server spawn:\""), detail)
        assertFalse(back.contains("by Aurelia"), back)
        assertFalse(narrow.contains("by Aurelia") || narrow.contains("Button \"Back\""), narrow)
    }

    @Test
    fun downloadFromARowAndFromTheDetailPane() {
        val game = GameRun()
        val output = game.run(*open, "click Download", "wait 1000", "render", "click 300 160", "click Download", "wait 1000",
            "click Back", "click 1000 455", "wait 1000", "render")
        val schematics = game.gameDir.resolve("schematics")
        assertEquals("schematic spawn-castle", Files.readString(schematics.resolve("spawn-castle.schem")))
        assertTrue(Files.exists(schematics.resolve("auto-sugarcane.schem")))
        assertTrue(output.contains("[chat] Donut.build: Saved spawn-castle.schem to /schematics."), output)
        assertTrue(output.contains("text \"Saved spawn-castle.schem to the schematics folder.\""), output)
        assertTrue(output.contains("[chat] Donut.build: Download failed: 404"), output)
    }

    @Test
    fun thumbnailsAreRegisteredTexturesOrThePlaceholder() {
        val (page1, page2) = renders("render", "wait 1000", "render", "click Next", "wait 1000", "render", "wait 1000", "render").drop(1).filterIndexed { i, _ -> i != 1 }
        assertTrue(page1.contains("texture donutbuildbrowser:dynamic/header_logo at 180,13 18x18"), page1)
        assertEquals(6, Regex("texture donutbuildbrowser:dynamic/thumbnail/\\w+ at 188,\\d+ 44x44").findAll(page1).count(), page1)
        assertTrue(page2.contains("text \"?\""), page2)
    }

    @Test
    fun optionButtonsFlipAndPersist() {
        val game = GameRun()
        val screen = game.run(*open, "click Map: On", "click Value: On", "click Value: Off", "render")
        assertTrue(screen.contains("Button \"Map: Off\"") && screen.contains("Button \"Value: On\""), screen)
        val config = Files.readString(game.gameDir.resolve("config/donut-build-browser.json"))
        assertTrue(config.contains("\"mapPreviewEnabled\": false") && config.contains("\"auctionValueEnabled\": true"), config)
    }

    @Test
    fun closeClosesTheScreen() {
        assertTrue(renders("click Close", "render").single().contains("no screen open"))
    }

    @Test
    fun anUnreachableServiceShowsTheError() {
        GameRun.stopService()
        val screen = renders("render").single()
        assertTrue(screen.contains("text \"Could not reach Donut.build"), screen)
    }
}
