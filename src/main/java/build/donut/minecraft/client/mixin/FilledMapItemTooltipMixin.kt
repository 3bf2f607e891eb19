/*
 * Overrides method_32346 on class_1806 so it returns a CarriedMapTooltipData holding the stack's
 * class_9209 value, but only while DonutBuildConfig.isMapPreviewEnabled() is true.
 */
package build.donut.minecraft.client.mixin

import build.donut.minecraft.client.config.DonutBuildConfig
import build.donut.minecraft.client.map.CarriedMapTooltipData
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1806
import net.minecraft.class_5632
import net.minecraft.class_9209
import net.minecraft.class_9334
import org.spongepowered.asm.mixin.Mixin
import java.util.Optional

@Mixin(class_1806::class)
abstract class FilledMapItemTooltipMixin(settings: class_1792.class_1793) : class_1792(settings) {
    override fun method_32346(stack: class_1799): Optional<class_5632> {
        if (!DonutBuildConfig.isMapPreviewEnabled()) {
            return Optional.empty()
        }

        // A stack without the field_49646 component returns empty, so no data is built without a
        // map id.
        val mapId: class_9209 = stack.method_58694(class_9334.field_49646) ?: return Optional.empty()
        return Optional.of(CarriedMapTooltipData(mapId))
    }
}
