package build.donut.minecraft.client.api

sealed interface DownloadResult {
  data class Success(val fileName: String) : DownloadResult
  data class Failure(val message: String) : DownloadResult
}
