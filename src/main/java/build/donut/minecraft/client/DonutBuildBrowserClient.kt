/*
 * Client entry point that loads DonutBuildConfig and registers CarriedMapTooltips first. It then
 * registers a key binding that defaults to B and an end-of-tick listener. That listener hands the
 * client a fresh DonutBrowserScreen for each press the binding reports.
 */
package build.donut.minecraft.client

import build.donut.minecraft.client.config.DonutBuildConfig
import build.donut.minecraft.client.map.CarriedMapTooltips
import build.donut.minecraft.client.ui.DonutBrowserScreen

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_2960
import net.minecraft.class_304
import net.minecraft.class_3675
import org.lwjgl.glfw.GLFW

class DonutBuildBrowserClient : ClientModInitializer {
  companion object {
    const val MOD_ID: String = "donutbuildbrowser"
  }

  /**
   * Assigned only in onInitializeClient, before the tick listener that reads it is registered.
   */
  private lateinit var openBrowserKeyBinding: class_304

  override fun onInitializeClient() {
    DonutBuildConfig.load()
    CarriedMapTooltips.register()

    openBrowserKeyBinding =
      KeyBindingHelper.registerKeyBinding(
        class_304(
          "key.donutbuildbrowser.open_browser",
          class_3675.class_307.field_1668,
          GLFW.GLFW_KEY_B,
          class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "browser")),
        ),
      )

    ClientTickEvents.END_CLIENT_TICK.register(ClientTickEvents.EndTick { client ->
      while (openBrowserKeyBinding.method_1436()) {
        client.method_1507(DonutBrowserScreen())
      }
    })
  }
}
