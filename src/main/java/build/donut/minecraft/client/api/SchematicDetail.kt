/*
 * Pairs a schematic's slug with its full description text.
 */
package build.donut.minecraft.client.api

data class SchematicDetail(
  val slug: String,
  val fullDescription: String,
)
