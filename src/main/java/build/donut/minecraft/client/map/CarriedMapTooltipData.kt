/*
 * Carries a map id as tooltip data, which CarriedMapTooltips matches to build the preview
 * component.
 */
package build.donut.minecraft.client.map

import net.minecraft.class_5632
import net.minecraft.class_9209

data class CarriedMapTooltipData(val id: class_9209) : class_5632
