/*
 * Registers a Fabric tooltip component callback that turns CarriedMapTooltipData into a map
 * preview component and returns null for any other data, so this callback supplies nothing for it.
 */
package build.donut.minecraft.client.map

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback

object CarriedMapTooltips {
    fun register() {
        TooltipComponentCallback.EVENT.register(TooltipComponentCallback { data ->
            if (data is CarriedMapTooltipData) {
                CarriedMapTooltipComponent(data.id)
            } else {
                null
            }
        })
    }
}
