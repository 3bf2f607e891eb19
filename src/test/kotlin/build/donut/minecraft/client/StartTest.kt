package build.donut.minecraft.client

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun keyBOpensTheBrowserScreen() {
        val output = GameRun().run("render", "key B", "render")
        val (before, after) = output.split("[render] screen \"Donut Schematics\"")
        assertTrue(before.contains("[render] no screen open"), output)
        for (shown in listOf("TextField placeholder \"Search schematics\"", "Button \"Search\"", "Button \"Refresh\"",
            "Button \"Close\"", "Button \"Prev\"", "Button \"Next\"", "Button \"Map: On\"", "Button \"Value: On\"")) {
            assertTrue(after.contains(shown), shown)
        }
    }
}
