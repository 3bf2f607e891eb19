package build.donut.minecraft.client.api

/**
 * One row of a browse page; thumbnailUrl is null when the schematic has no preview.
 */
data class SchematicSummary(
  val slug: String,
  val title: String,
  val uploader: String,
  val downloads: Int,
  val estimatedCost: String,
  val description: String,
  val fullDescription: String,
  val thumbnailUrl: String?,
)
