/*
 * Builds tooltip lines showing an auction value for a stack, fetching each unit price once over
 * HTTP and caching it. tooltipFor and shulkerTooltip derive a cache key through signatureFor, read
 * the shared cache, and call requestPrice for keys they have not seen yet. requestPrice runs the
 * POST on a background pool and writes a Ready, NoResults or Failed state when it finishes.
 * Callers on the tooltip thread never block: until the state arrives they show a loading line. The
 * cache and inFlight set are concurrent because the pool threads and the tooltip thread both touch
 * them.
 */
package build.donut.minecraft.client.auction

import build.donut.minecraft.client.api.AuctionPriceRequest
import build.donut.minecraft.client.api.AuctionPriceRequestItem
import build.donut.minecraft.client.api.AuctionPriceResponse
import build.donut.minecraft.client.config.DonutBuildConfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import kotlin.math.roundToLong

import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_7923
import net.minecraft.class_9334

object AuctionPriceTooltipService {
    private val gson: Gson = GsonBuilder().create()
    private val httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(6))
        .version(HttpClient.Version.HTTP_1_1)
        .build()
    /**
     * Three threads cap how many lookups run at once; further lookups queue.
     */
    private val executor = Executors.newFixedThreadPool(3)
    /**
     * Maps a cache key to its latest lookup state; tooltipFor reads it on every call.
     */
    private val cache = ConcurrentHashMap<String, PriceState>()
    /**
     * Holds the keys whose lookup is currently running.
     */
    private val inFlight = ConcurrentHashMap.newKeySet<String>()

    private const val MONEY_COLOR = 0x01FC00
    /**
     * A Failed state becomes retryable this many milliseconds after it was recorded.
     */
    private const val FAILED_RETRY_MILLIS = 10_000L

    fun tooltipFor(stack: class_1799): List<class_2561> {
        if (stack.method_7960()) {
            return emptyList()
        }

        // Containers (shulker boxes) are valued by the sum of their contents
        val containerComponent = stack.method_58694(class_9334.field_49622)
        if (containerComponent != null) {
            val nestedStacks = containerComponent.method_59712().toList()
            return shulkerTooltip(nestedStacks)
        }

        val signature = signatureFor(stack)
        // Prices are cached per unit, so stacks that differ only in count share one entry.
        return when (val state = cache[signature.cacheKey]) {
            null -> {
                requestPrice(signature)
                listOf(class_2561.method_43470("§7Auction value: loading..."))
            }

            PriceState.Loading -> listOf(class_2561.method_43470("§7Auction value: loading..."))
            is PriceState.Failed -> {
                // A failed lookup is tried again once the retry delay has passed.
                if (state.canRetry()) requestPrice(signature)
                listOf(class_2561.method_43470("§8Auction value unavailable"))
            }
            PriceState.NoResults -> listOf(class_2561.method_43470("§8No auction price found"))
            is PriceState.Ready -> {
                // For example, a unit price of 12.5 on a stack counting 64 gives 800.0, shown as
                // "$800".
                val total = state.unitPrice * stack.method_7947().toDouble()
                listOf(
                    class_2561.method_43470("§7Auction value: ")
                        .method_10852(
                            class_2561.method_43470("\$${formatCurrency(total.roundToLong())}")
                                .method_27694 { it.method_36139(MONEY_COLOR) },
                        ),
                )
            }
        }
    }

    private fun shulkerTooltip(stacks: List<class_1799>): List<class_2561> {
        if (stacks.isEmpty()) {
            return emptyList()
        }

        var total = 0.0
        var waiting = false
        var pricedItems = 0

        // Any stack whose state is missing or Loading marks the whole container as waiting. Failed
        // and NoResults stacks add nothing to the total.
        stacks.forEach { nested ->
            val signature = signatureFor(nested)
            when (val state = cache[signature.cacheKey]) {
                null -> {
                    requestPrice(signature)
                    waiting = true
                }

                PriceState.Loading -> waiting = true
                is PriceState.Ready -> {
                    total += state.unitPrice * nested.method_7947().toDouble()
                    pricedItems += 1
                }

                is PriceState.Failed -> if (state.canRetry()) requestPrice(signature)
                PriceState.NoResults -> Unit
            }
        }

        // The loading line wins even when some nested stacks are already priced, so a partial sum
        // is never shown.
        if (waiting) {
            return listOf(class_2561.method_43470("§7Shulker value: loading..."))
        }
        // This is reached when every nested stack is Failed or NoResults.
        if (pricedItems == 0) {
            return listOf(class_2561.method_43470("§8No shulker auction prices found"))
        }
        return listOf(
            class_2561.method_43470("§7Shulker value: ")
                .method_10852(
                    class_2561.method_43470("\$${formatCurrency(total.roundToLong())}")
                        .method_27694 { it.method_36139(MONEY_COLOR) },
                ),
        )
    }

    private fun requestPrice(signature: ItemSignature) {
        // Marks a new key Loading right away so the next call shows the loading line. It leaves an
        // existing Failed state in place during a retry.
        cache.putIfAbsent(signature.cacheKey, PriceState.Loading)
        // Only one lookup per cache key at a time
        if (!inFlight.add(signature.cacheKey)) {
            return
        }

        // If send or fromJson throws, the future completes with a null state. The whenComplete
        // handler turns that into a Failed state.
        CompletableFuture.supplyAsync({
            val requestJson = gson.toJson(
                AuctionPriceRequest(
                    items = listOf(
                        AuctionPriceRequestItem(
                            itemId = signature.itemId,
                            count = 1,
                            enchantments = signature.enchantments.takeIf { it.isNotEmpty() },
                            components = signature.components.takeIf { it.isNotEmpty() },
                        ),
                    ),
                ),
            )
            val request = HttpRequest.newBuilder(URI.create("${DonutBuildConfig.apiBaseUrl()}/api/public/minecraft/item-prices"))
                .timeout(Duration.ofSeconds(12))
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(requestJson))
                .build()

            val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
            // Any status outside 2xx is stored as Failed and retried after the delay.
            if (response.statusCode() !in 200..299) {
                return@supplyAsync PriceState.Failed("Request failed: ${response.statusCode()}")
            }

            val body = gson.fromJson(response.body(), AuctionPriceResponse::class.java)
            val price = body.prices.firstOrNull()
                ?: return@supplyAsync PriceState.Failed("Missing price result")

            when {
                // A "success" status with no unitPrice falls through to Failed, and the status
                // text becomes the reason.
                price.status == "success" && price.unitPrice != null -> PriceState.Ready(price.unitPrice)
                price.status == "no_results" -> PriceState.NoResults
                else -> PriceState.Failed(price.status)
            }
        }, executor).whenComplete { state, _ ->
            cache[signature.cacheKey] = state ?: PriceState.Failed("Unexpected price lookup failure")
            // The key leaves inFlight only after the cache holds the final state. In the reverse
            // order, a caller could still see Loading with the key free and start a duplicate
            // lookup.
            inFlight.remove(signature.cacheKey)
        }
    }

    private fun signatureFor(stack: class_1799): ItemSignature {
        val itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString()
        val enchantments = linkedMapOf<String, Int>()
        val enchantmentComponent = stack.method_58657()
        for (entry in enchantmentComponent.method_57534()) {
            val level = enchantmentComponent.method_57536(entry)
            // Entries with a level of zero or below are left out of the signature and the request.
            if (level > 0) {
                enchantments[entry.method_55840()] = level
            }
        }

        val components = linkedMapOf<String, String>()
        val potionContents = stack.method_58694(class_9334.field_49651)
        // A potion entry is added only when the optional holds a value. Otherwise components stays
        // empty and is omitted from the request.
        potionContents?.comp_2378()?.ifPresent { potion -> components["potion"] = potion.method_55840() }

        return ItemSignature(
            itemId = itemId,
            enchantments = enchantments.toSortedMap(),
            components = components.toSortedMap(),
        )
    }

    /**
     * Picks the largest unit that value reaches. Results of 100 or more are rounded to whole
     * numbers, and smaller ones keep up to two decimals with trailing zeros stripped.
     */
    private fun formatCurrency(value: Long): String {
        val units = listOf(
            1_000_000_000_000L to "T",
            1_000_000_000L to "B",
            1_000_000L to "M",
            1_000L to "k",
        )
        for ((divisor, suffix) in units) {
            if (value >= divisor) {
                val scaled = value.toDouble() / divisor.toDouble()
                // For example, 1_234_567 becomes 1.234567, then "1.23", then "1.23M". 150_000
                // becomes "150k", and 2_000 becomes "2.00", then "2.", then "2k".
                return if (scaled >= 100.0) {
                    "${scaled.roundToLong()}$suffix"
                } else {
                    "${"%.2f".format(Locale.ROOT, scaled).trimEnd('0').trimEnd('.')}$suffix"
                }
            }
        }
        // Values below 1_000, including negative ones, are printed as plain digits.
        return value.toString()
    }

    private data class ItemSignature(
        val itemId: String,
        val enchantments: Map<String, Int>,
        val components: Map<String, String>,
    ) {
        // Stable key: item id plus sorted enchantments and components
        val cacheKey: String = buildString {
            append(itemId)
            if (enchantments.isNotEmpty()) {
                append("|ench=")
                append(enchantments.entries.joinToString(",") { "${it.key}:${it.value}" })
            }
            if (components.isNotEmpty()) {
                append("|components=")
                append(components.entries.joinToString(",") { "${it.key}:${it.value}" })
            }
        }
    }

    private sealed interface PriceState {
        data object Loading : PriceState
        data object NoResults : PriceState
        data class Ready(val unitPrice: Double) : PriceState
        /**
         * failedAt defaults to the moment the state is created, which is when the lookup
         * completes.
         */
        data class Failed(val reason: String, val failedAt: Long = System.currentTimeMillis()) : PriceState {
            fun canRetry(): Boolean = System.currentTimeMillis() - failedAt >= FAILED_RETRY_MILLIS
        }
    }
}
