/*
 * Price outcome for one item; unitPrice and totalPrice are nullable, so callers must handle a
 * missing price.
 */
package build.donut.minecraft.client.api

data class AuctionPriceResult(
  val itemId: String,
  val signatureHash: String,
  val complex: Boolean,
  val status: String,
  val unitPrice: Double?,
  val totalPrice: Double?,
  val sampleCount: Int,
  val source: String,
  val cached: Boolean,
)
