package build.donut.minecraft.client.api

import build.donut.minecraft.client.config.DonutBuildConfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import net.fabricmc.loader.api.FabricLoader

object DonutApiClient {
    private val gson: Gson = GsonBuilder().create()
    private val httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(6))
        .version(HttpClient.Version.HTTP_1_1)
        .build()
    private val executor = Executors.newFixedThreadPool(3)
    // The last response for each query and page, shown at once while the page reloads.
    private val browseCache = ConcurrentHashMap<String, BrowseResponse>()

    fun getCachedBrowseResponse(query: String, page: Int): BrowseResponse? = browseCache["$page|$query"]

    fun browseSchematics(query: String, page: Int): CompletableFuture<BrowseResponse> =
        CompletableFuture.supplyAsync({
            val encodedQuery = URLEncoder.encode(query, Charsets.UTF_8)
            val body = getString("/api/public/minecraft/schematics?query=$encodedQuery&page=$page", "Failed to load schematics")
            gson.fromJson(body, BrowseResponse::class.java).also { browseCache["$page|$query"] = it }
        }, executor)

    fun getSchematicDetail(slug: String): CompletableFuture<SchematicDetail> =
        CompletableFuture.supplyAsync({
            gson.fromJson(getString("/api/public/minecraft/schematics/$slug", "Failed to load details"), SchematicDetail::class.java)
        }, executor)

    fun downloadSchematic(schematic: SchematicSummary): CompletableFuture<DownloadResult> =
        CompletableFuture.supplyAsync({
            val response = send("/api/public/minecraft/schematics/${schematic.slug}/download", HttpResponse.BodyHandlers.ofByteArray())
            if (response.statusCode() !in 200..299) {
                return@supplyAsync DownloadResult.Failure("Download failed: ${response.statusCode()}")
            }
            // The service names the file in Content-Disposition; without it the slug is the name.
            val disposition = response.headers().firstValue("Content-Disposition").orElse("")
            val fileName = Regex("filename=\"?([^\";]+)").find(disposition)?.groupValues?.get(1) ?: schematic.slug
            val folder = FabricLoader.getInstance().gameDir.resolve("schematics")
            Files.createDirectories(folder)
            Files.write(folder.resolve(fileName), response.body())
            DownloadResult.Success(fileName)
        }, executor)

    private fun getString(path: String, failure: String): String {
        val response = send(path, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) {
            throw IllegalStateException("$failure: ${response.statusCode()}")
        }
        return response.body()
    }

    private fun <T> send(path: String, handler: HttpResponse.BodyHandler<T>): HttpResponse<T> {
        val request = HttpRequest.newBuilder(URI.create("${DonutBuildConfig.apiBaseUrl()}$path"))
            .timeout(Duration.ofSeconds(12))
            .GET()
            .build()
        // Network errors often carry no message, so the screen is given one of its own.
        return try {
            httpClient.send(request, handler)
        } catch (error: IOException) {
            throw IllegalStateException("Could not reach Donut.build: ${error.message ?: error.javaClass.simpleName}", error)
        }
    }
}
