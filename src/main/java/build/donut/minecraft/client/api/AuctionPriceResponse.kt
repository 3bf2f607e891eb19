/*
 * Response body wrapping the list of price results, one entry per item.
 */
package build.donut.minecraft.client.api

data class AuctionPriceResponse(
  val prices: List<AuctionPriceResult>,
)
