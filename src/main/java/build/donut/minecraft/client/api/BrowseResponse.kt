package build.donut.minecraft.client.api

/**
 * One page of browse or search results; page counts from 1.
 */
data class BrowseResponse(
  val page: Int,
  val totalPages: Int,
  val schematics: List<SchematicSummary>,
)
