/*
 * Request body listing the items whose auction prices are asked for.
 */
package build.donut.minecraft.client.api

data class AuctionPriceRequest(
  val items: List<AuctionPriceRequestItem>,
)
