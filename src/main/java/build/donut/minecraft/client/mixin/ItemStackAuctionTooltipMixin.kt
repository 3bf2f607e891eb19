/*
 * Injects at the tail of class_1799.method_67194, so lines from AuctionPriceTooltipService go to
 * the same consumer after the method's own output. A null player or a disabled config flag ends
 * the call early, and then nothing is added.
 */
package build.donut.minecraft.client.mixin

import build.donut.minecraft.client.auction.AuctionPriceTooltipService
import build.donut.minecraft.client.config.DonutBuildConfig
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_10712
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import java.util.function.Consumer

@Environment(EnvType.CLIENT)
@Mixin(class_1799::class)
abstract class ItemStackAuctionTooltipMixin {
    @Inject(
        method = ["method_67194(Lnet/minecraft/class_1792\$class_9635;Lnet/minecraft/class_10712;Lnet/minecraft/class_1657;Lnet/minecraft/class_1836;Ljava/util/function/Consumer;)V"],
        at = [At("TAIL")],
    )
    private fun appendAuctionPrice(
        context: class_1792.class_9635?,
        displayComponent: class_10712?,
        player: class_1657?,
        type: class_1836?,
        textConsumer: Consumer<class_2561?>,
        callbackInfo: CallbackInfo,
    ) {
        // With no player supplied, the tooltip gets no price lines.
        if (player == null) {
            return
        }

        if (!DonutBuildConfig.isAuctionValueEnabled()) {
            return
        }

        // At runtime this mixin's code runs as part of class_1799, so the cast holds even though
        // the declared type of this is the mixin class.
        @Suppress("CAST_NEVER_SUCCEEDS")
        val stack = this as class_1799

        AuctionPriceTooltipService.tooltipFor(stack).forEach(textConsumer)
    }
}
