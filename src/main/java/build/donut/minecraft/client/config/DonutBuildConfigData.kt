/*
 * An immutable settings snapshot whose defaults are also the config's fallback.
 */
package build.donut.minecraft.client.config

data class DonutBuildConfigData(
    val apiBaseUrl: String = "https://service.example",
    val mapPreviewEnabled: Boolean = true,
    val auctionValueEnabled: Boolean = true,
)
