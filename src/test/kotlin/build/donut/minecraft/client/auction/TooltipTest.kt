package build.donut.minecraft.client.auction

import build.donut.minecraft.client.GameRun
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The auction value and map preview tooltips through the real start, priced by the service stand-in. */
class TooltipTest {
    @BeforeEach
    fun service() = GameRun.startService()

    /** Asks for each tooltip, waits for the prices, then asks again; returns all that was printed. */
    private fun tooltips(vararg stacks: String, game: GameRun = GameRun()): String =
        game.run(*stacks.map { "tooltip $it" }.toTypedArray(), "wait 4000", *stacks.map { "tooltip $it" }.toTypedArray())

    @Test
    fun auctionValueLoadsThenShowsTheStackValue() {
        val output = tooltips("stone 64")
        assertTrue(output.indexOf("[tooltip] stone\n[tooltip] §7Auction value: loading...") in 0 until output.indexOf("Auction value: \$160"), output)
    }

    @Test
    fun shulkerBoxShowsTheSumOfItsContents() {
        val output = tooltips("shulker_box 1 contents=stone*64,diamond*3", "shulker_box 1 contents=dirt*5")
        assertTrue(output.contains("Shulker value: loading...") && output.contains("Shulker value: \$610"), output)
        assertTrue(output.contains("No shulker auction prices found"), output)
    }

    @Test
    fun filledMapDrawsTheFrameAndTheKnownMap() {
        val output = GameRun().run("tooltip filled_map 1 map=1", "tooltip filled_map 1 map=5")
        val (known, unknown) = output.split("[tooltip component] 66x66").drop(1)
        assertTrue(known.contains("texture minecraft:textures/map/map_background.png at 10,18 66x66"), known)
        assertTrue(known.contains("map minecraft:map/1 at 14,22 scale 0.45"), known)
        assertTrue(unknown.contains("map_background.png") && !unknown.contains("map minecraft:map/"), unknown)
    }

    @Test
    fun amountsAreFormattedAndEnchantmentsAndPotionArePriced() {
        val output = tooltips("diamond_sword 1 enchant=sharpness:5", "potion 1 potion=swiftness", "diamond_sword 1", "stone 3", "dirt 1")
        for (line in listOf("Auction value: \$1.23M", "Auction value: \$150k", "Auction value: \$2k", "Auction value: \$8", "No auction price found")) {
            assertTrue(output.contains(line), line)
        }
    }

    @Test
    fun anUnreachableServiceLeavesTheValueUnavailable() {
        GameRun.stopService()
        assertTrue(tooltips("stone 1").contains("Auction value unavailable"))
    }

    @Test
    fun optionsTurnedOffAddNothing() {
        val game = GameRun()
        Files.createDirectories(game.gameDir.resolve("config"))
        Files.writeString(game.gameDir.resolve("config/donut-build-browser.json"), """{"mapPreviewEnabled": false}""")
        val output = game.run("key B", "click Value: On", "key ESCAPE", "tooltip stone 64", "wait 1000", "tooltip filled_map 1 map=1")
        assertFalse(output.contains("Auction value") || output.contains("[tooltip component]"), output)
        assertTrue(output.contains("[tooltip] filled_map"), output)
    }
}
