/*
 * Draws a map preview inside a tooltip. It always draws a fixed 66-pixel square frame texture,
 * then renders the map's current contents on top when a world and map state exist for the id. Map
 * contents go into a fresh render state on each draw and are drawn through a translated, scaled
 * matrix.
 */
package build.donut.minecraft.client.map

import net.minecraft.class_10090
import net.minecraft.class_10799
import net.minecraft.class_1806
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5684
import net.minecraft.class_9209

class CarriedMapTooltipComponent(private val id: class_9209) : class_5684 {
    companion object {
        private const val FRAME_SIZE = 66
        /**
         * An inset of 4 on each side leaves 58 pixels inside the frame for the scaled map.
         */
        private const val MAP_INSET = 4
        private const val MAP_SCALE = 0.45f
        private val MAP_FRAME_TEXTURE = class_2960.method_60656("textures/map/map_background.png")
    }

    override fun method_32661(textRenderer: class_327): Int {
        return FRAME_SIZE
    }

    override fun method_32664(textRenderer: class_327): Int {
        return FRAME_SIZE
    }

    override fun method_32666(textRenderer: class_327, x: Int, y: Int, width: Int, height: Int, context: class_332) {
        // The frame and the map both use y - 2, which keeps them aligned.
        context.method_25290(
            class_10799.field_56883,
            MAP_FRAME_TEXTURE,
            x,
            y - 2,
            0.0f,
            0.0f,
            FRAME_SIZE,
            FRAME_SIZE,
            FRAME_SIZE,
            FRAME_SIZE
        )

        val client = class_310.method_1551()
        // Without a loaded world or map state, only the empty frame is shown.
        val world = client.field_1687 ?: return
        val mapState = class_1806.method_7997(id, world) ?: return
        val renderState = class_10090()
        client.method_61965().method_62230(id, mapState, renderState)

        val matrices = context.method_51448()
        // Push and pop keep this translate and scale from affecting later drawing.
        matrices.pushMatrix()
        matrices.translate((x + MAP_INSET).toFloat(), (y + MAP_INSET - 2).toFloat())
        matrices.scale(MAP_SCALE, MAP_SCALE)
        context.method_70857(renderState)
        matrices.popMatrix()
    }
}
