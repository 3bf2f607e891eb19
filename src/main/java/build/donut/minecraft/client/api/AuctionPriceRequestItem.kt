/*
 * One item in a price request; enchantments and components default to null.
 */
package build.donut.minecraft.client.api

data class AuctionPriceRequestItem(
  val itemId: String,
  val count: Int,
  val enchantments: Map<String, Int>? = null,
  val components: Map<String, String>? = null,
)
