/*
 * Shows a paged, searchable list of schematics fetched through DonutApiClient, with a row list
 * and, on wide layouts, a detail pane beside it for the selected row. Setup builds the widgets and
 * calls reloadSchematics, whose async result is handed back through field_22787.execute into
 * applyBrowseResponse, which rebuilds one download button per row. Every layout value is
 * recomputed on each read from the screen size and selectedSchematic. After any change to
 * selection, page, loading or scroll, updatePagingButtons or updateDownloadButtonLayout must run
 * so widget positions and flags stay in step. Thumbnails and full descriptions load lazily while
 * drawing and are cached by URL and slug.
 */
package build.donut.minecraft.client.ui

import build.donut.minecraft.client.DonutBuildBrowserClient
import build.donut.minecraft.client.api.BrowseResponse
import build.donut.minecraft.client.api.DonutApiClient
import build.donut.minecraft.client.api.DownloadResult
import build.donut.minecraft.client.api.SchematicSummary
import build.donut.minecraft.client.config.DonutBuildConfig
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_10799
import net.minecraft.class_11908
import net.minecraft.class_11909
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7919
import org.lwjgl.glfw.GLFW

class DonutBrowserScreen : class_437(class_2561.method_43470("Donut Schematics")) {
    /**
     * Content width a row selection needs before it is kept; below it selectedSchematic is forced
     * to null and row clicks are ignored.
     */
    private val minSplitViewWidth = 760
    private val horizontalMargin = 24
    private val maxContentWidth = 920
    /**
     * Top of the list viewport; row i is drawn at listTop + i * rowHeight - scrollOffset, and the
     * same formula drives hit-testing and button placement.
     */
    private val listTop = 72
    /**
     * Each row slot is 72 pixels, but the filled band and the click target stop 4 pixels short,
     * leaving a visible gap between rows.
     */
    private val rowHeight = 72
    private val thumbnailSize = 44
    private val thumbnailGap = 10
    private val thumbnailCornerInset = 8
    private val downloadButtonWidth = 90
    private val downloadButtonRightInset = 14
    /**
     * With the 20-pixel button height this puts each row's button at 17..37 inside its 72-pixel
     * slot.
     */
    private val downloadButtonYOffset = 17
    private val downloadButtonHeight = 20
    private val splitPaneGap = 8
    private val detailPaneBottomInset = 68
    /**
     * Fixed preview height; the description area's top is derived from it in both renderDetailView
     * and handleDetailScroll, so those two computations have to stay equal.
     */
    private val detailImageHeight = 236
    private val detailDescriptionLineHeight = 10
    /**
     * These hex literals exceed Int.MAX_VALUE and so are Long in Kotlin; toInt keeps the same 32
     * bits as a signed ARGB int.
     */
    private val thumbnailPlaceholderColor = 0xFF3A3A3A.toInt()
    private val thumbnailBorderColor = 0xAA000000.toInt()
    private val thumbnailPlaceholderTextColor = 0xFFFFFFFF.toInt()
    /**
     * The two option buttons sit right-aligned on the header row at y 13, value toggle outermost:
     * with contentRight 960 they start at 878 and 790.
     */
    private val optionButtonWidth = 82
    private val optionButtonGap = 6

    private val headerLogoSize = 18
    private val headerSubtitle = class_2561.method_43470("Not affiliated with the DonutSMP")
    private val rowTextLineGap = 14

    /**
     * One-based page number; applyBrowseResponse overwrites it with the server's page clamped to
     * 1..totalPages.
     */
    private var currentPage = 1
    private var totalPages = 1
    private var loading = false
    /**
     * Bumped by each reloadSchematics call; a completion whose captured id no longer matches is
     * dropped, so a slow earlier response cannot replace a newer query or page.
     */
    private var activeBrowseRequestId = 0
    /**
     * Pixel offset into the row list, kept within 0..maxScrollOffset() by the scroll handler and
     * reset to 0 on page changes.
     */
    private var scrollOffset = 0
    /**
     * Pixel offset into the wrapped description; renderDescriptionBlock clamps it every frame and
     * setSelectedSchematic resets it.
     */
    private var detailScrollOffset = 0
    /**
     * A blank value means no status line is drawn.
     */
    private var statusMessage = ""
    private var lastResults: List<SchematicSummary> = emptyList()
    private var selectedSchematic: SchematicSummary? = null
    private var headerLogoTextureId: class_2960? = null
    /**
     * Full descriptions fetched per slug; once present they take precedence over the summary's
     * fullDescription and are kept for this screen instance.
     */
    private val detailDescriptions = mutableMapOf<String, String>()
    /**
     * Slugs with a detail request in flight, so selecting the same row again does not start a
     * second request.
     */
    private val loadingDetailSlugs = linkedSetOf<String>()

    private lateinit var searchField: class_342
    private lateinit var previousPageButton: class_4185
    private lateinit var nextPageButton: class_4185
    private lateinit var detailBackButton: class_4185
    private lateinit var detailDownloadButton: class_4185
    private lateinit var mapPreviewToggleButton: class_4185
    private lateinit var auctionValueToggleButton: class_4185
    /**
     * Kept parallel to lastResults: button i is positioned against row i by
     * updateDownloadButtonLayout.
     */
    private val downloadButtons = mutableListOf<class_4185>()

    companion object {
        // Shared by every screen instance; it follows all redirects, waits up to 10 seconds to
        // connect, and speaks HTTP/1.1 only.
        private val thumbnailHttpClient: HttpClient = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .connectTimeout(Duration.ofSeconds(10))
            .version(HttpClient.Version.HTTP_1_1)
            .build()

        // Keyed by thumbnail URL and held in the companion, so textures and failures outlive one
        // screen; a URL marked Failed is not requested again.
        private val thumbnailStates = mutableMapOf<String, ThumbnailState>()
    }

    /**
     * No entry means never requested; Loading and Failed both draw the placeholder, and Ready
     * carries the registered texture id.
     */
    private sealed interface ThumbnailState {
        data object Loading : ThumbnailState
        data object Failed : ThumbnailState
        data class Ready(val textureId: class_2960) : ThumbnailState
    }

    private val listBottom: Int
        get() = footerTop - 8

    /**
     * Footer row for the status text; with a height of 480 it is 424, making listBottom 416.
     */
    private val footerTop: Int
        get() = field_22790 - 56

    /**
     * Margins of 24 on each side, capped at 920: a width of 1000 gives min(952, 920) = 920, so
     * contentLeft is 40 and contentRight 960.
     */
    private val contentWidth: Int
        get() = min(field_22789 - (horizontalMargin * 2), maxContentWidth)

    private val contentLeft: Int
        get() = (field_22789 - contentWidth) / 2

    private val contentRight: Int
        get() = contentLeft + contentWidth

    /**
     * A window 800 wide gives 752 of content, too narrow for the split; 1000 wide gives 920, which
     * fits.
     */
    private val supportsSplitView: Boolean
        get() = contentWidth >= minSplitViewWidth

    /**
     * About 42 percent of the content, held within 300..360: 920 gives 386 capped to 360, and 760
     * gives 319.
     */
    private val splitListWidth: Int
        get() = min(360, (contentWidth * 42) / 100).coerceAtLeast(300)

    /**
     * The list narrows only while a row is selected and the split fits; otherwise it spans the
     * full content width.
     */
    private val listRight: Int
        get() {
            return if (selectedSchematic != null && supportsSplitView) {
                contentLeft + splitListWidth
            } else {
                contentRight
            }
        }

    private val detailLeft: Int
        get() = listRight + splitPaneGap

    private val detailRight: Int
        get() = contentRight

    /**
     * Drives descriptionTrimWidth, so row descriptions are cut shorter when the detail pane opens.
     */
    private val listWidth: Int
        get() = listRight - contentLeft

    /**
     * Builds the search field, header and footer buttons from the current size, then starts a
     * load. Fields such as currentPage and selectedSchematic are not reset here, so a repeat call
     * reloads the same page with the same selection.
     */
    override fun method_25426() {
        super.method_25426()
        ensureHeaderLogoTexture()

        val top = 42
        val searchButtonWidth = 60
        val refreshButtonWidth = 60
        val closeButtonWidth = 60
        val buttonGap = 6
        // Three 60-pixel buttons plus two 6-pixel gaps, 192 in all.
        val trailingControlsWidth = searchButtonWidth + refreshButtonWidth + closeButtonWidth + (buttonGap * 2)
        // With 920 of content the field gets 920 - 192 - 8 = 720 pixels; narrow screens get at
        // least 160.
        val searchFieldWidth = (contentWidth - trailingControlsWidth - 8).coerceAtLeast(160)
        // A resize runs init again; the query is carried over so the reload keeps it with its page.
        val previousQuery = if (::searchField.isInitialized) searchField.method_1882() else ""
        searchField = class_342(
            field_22793,
            contentLeft,
            top,
            searchFieldWidth,
            20,
            class_2561.method_43470("Search"),
        )
        // Caps the query at 120 characters.
        searchField.method_1880(120)
        searchField.method_1852(previousQuery)
        searchField.method_47404(class_2561.method_43470("Search schematics"))
        method_37063(searchField)

        // A new search always starts again at page 1.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Search")) {
                currentPage = 1
                reloadSchematics()
            }
                .method_46434(contentRight - trailingControlsWidth, top, searchButtonWidth, 20)
                .method_46431(),
        )

        // Keeps the current page; if that page is cached it shows at once, and the network fetch
        // still runs to refresh it.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Refresh")) {
                reloadSchematics()
            }
                .method_46434(
                    contentRight - closeButtonWidth - refreshButtonWidth - buttonGap,
                    top,
                    refreshButtonWidth,
                    20,
                )
                .method_46431(),
        )

        method_37063(
            class_4185.method_46430(class_2561.method_43470("Close")) {
                method_25419()
            }
                .method_46434(contentRight - closeButtonWidth, top, closeButtonWidth, 20)
                .method_46431(),
        )

        // Flips the stored setting first, then relabels both option buttons from the config so the
        // label shows the saved value.
        auctionValueToggleButton = method_37063(
            class_4185.method_46430(auctionValueOptionText()) {
                DonutBuildConfig.setAuctionValueEnabled(!DonutBuildConfig.isAuctionValueEnabled())
                updateOptionButtons()
            }
                .method_46434(contentRight - optionButtonWidth, 13, optionButtonWidth, 20)
                .method_46431(),
        )

        mapPreviewToggleButton = method_37063(
            class_4185.method_46430(mapPreviewOptionText()) {
                DonutBuildConfig.setMapPreviewEnabled(!DonutBuildConfig.isMapPreviewEnabled())
                updateOptionButtons()
            }
                .method_46434(
                    contentRight - (optionButtonWidth * 2) - optionButtonGap,
                    13,
                    optionButtonWidth,
                    20,
                )
                .method_46431(),
        )
        updateOptionButtons()

        // The page check repeats the enable rule from updatePagingButtons, so a click can never
        // step outside 1..totalPages.
        previousPageButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Prev")) {
                if (currentPage > 1) {
                    currentPage--
                    scrollOffset = 0
                    reloadSchematics()
                }
            }
                .method_46434(contentLeft, field_22790 - 28, 60, 20)
                .method_46431(),
        )

        nextPageButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Next")) {
                if (currentPage < totalPages) {
                    currentPage++
                    scrollOffset = 0
                    reloadSchematics()
                }
            }
                .method_46434(contentLeft + 66, field_22790 - 28, 60, 20)
                .method_46431(),
        )

        // Back and the detail Download button share the footer row with Prev and Next; both flags
        // start false and only updatePagingButtons turns them on once a row is selected in split
        // view.
        detailBackButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Back")) {
                setSelectedSchematic(null)
            }
                .method_46434(contentLeft, field_22790 - 28, 60, 20)
                .method_46431(),
        )
        detailBackButton.field_22764 = false
        detailBackButton.field_22763 = false

        detailDownloadButton = method_37063(
            class_4185.method_46430(class_2561.method_43470("Download")) {
                selectedSchematic?.let { downloadSchematic(it) }
            }
                .method_46434(contentRight - downloadButtonWidth, field_22790 - 28, downloadButtonWidth, downloadButtonHeight)
                .method_46431(),
        )
        detailDownloadButton.method_47400(class_7919.method_47407(class_2561.method_43470("Download selected schematic")))
        detailDownloadButton.field_22764 = false
        detailDownloadButton.field_22763 = false

        // Runs last because updatePagingButtons, reached through it, touches every lateinit button
        // once previousPageButton is set.
        reloadSchematics()
    }

    /**
     * Frees the header logo texture through method_4615 and clears its id, so
     * ensureHeaderLogoTexture will register it again; the id is cleared only when a texture
     * manager is available.
     */
    override fun method_25432() {
        super.method_25432()
        field_22787?.method_1531()?.let { textureManager ->
            headerLogoTextureId?.let { textureManager.method_4615(it) }
            headerLogoTextureId = null
        }
    }

    /**
     * Enter, from either key, in the focused search field restarts the search at page 1 and
     * consumes the key; every other key goes to the superclass.
     */
    override fun method_25404(input: class_11908): Boolean {
        val keyCode = input.comp_4795()
        if (searchField.method_25370() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            currentPage = 1
            reloadSchematics()
            return true
        }
        return super.method_25404(input)
    }

    /**
     * Order matters: the list and detail pane are drawn before super so row buttons land on top of
     * row bands, then the header, page label and status line go last.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_57735(context)
        renderRows(context)
        selectedSchematic?.let { renderDetailView(context, it) }
        super.method_25394(context, mouseX, mouseY, delta)
        renderHeader(context)
        // The label sits at contentLeft + 132, just right of Prev (0..60) and Next (66..126).
        context.method_51433(field_22793, "Page $currentPage / $totalPages", contentLeft + 132, field_22790 - 22, 0xFFA0A0A0.toInt(), false)
        // The status line is trimmed to contentWidth and tinted amber while a load or download is
        // running.
        if (statusMessage.isNotBlank()) {
            context.method_51433(
                field_22793,
                field_22793.method_27523(statusMessage, contentWidth),
                contentLeft,
                footerTop,
                if (loading) 0xFFFFE082.toInt() else 0xFFD0D0D0.toInt(),
                false,
            )
        }
    }

    /**
     * The description area gets the scroll first; outside the list rectangle the event goes to
     * super, and inside it the event is consumed even when the list fits without scrolling.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (selectedSchematic != null && handleDetailScroll(mouseX, mouseY, verticalAmount)) {
            return true
        }
        if (mouseX < contentLeft || mouseX > listRight || mouseY < listTop || mouseY > listBottom) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
        }
        val maxScroll = maxScrollOffset()
        if (maxScroll <= 0) {
            return true
        }
        // 18 pixels per wheel unit, positive amounts moving up: offset 100 with an amount of -2
        // becomes 136, then clamped to the maximum.
        scrollOffset = (scrollOffset - (verticalAmount * 18.0).toInt()).coerceIn(0, maxScroll)
        // Row buttons are real widgets, so they must be moved and re-hidden as the list scrolls.
        updateDownloadButtonLayout()
        return true
    }

    /**
     * Widgets get the click first, so a row's Download button does not also select the row; only
     * the left button is handled, and not while loading.
     */
    override fun method_25402(click: class_11909, doubled: Boolean): Boolean {
        if (super.method_25402(click, doubled)) {
            return true
        }
        val mouseX = click.comp_4798()
        val mouseY = click.comp_4799()
        val button = click.method_74245()
        if (button != 0 || loading) {
            return false
        }
        if (mouseX < contentLeft || mouseX > listRight || mouseY < listTop || mouseY > listBottom) {
            return false
        }

        // Example: mouseY 200, listTop 72, scrollOffset 30 gives (200 - 72 + 30) / 72 = 2; row 2
        // starts at y 186, so clicks from 186 to 254 hit it and 255..257 fall in the gap.
        val index = ((mouseY.toInt() - listTop + scrollOffset) / rowHeight).coerceAtLeast(0)
        if (index !in lastResults.indices) {
            return false
        }
        val rowY = listTop + (index * rowHeight) - scrollOffset
        if (mouseY < rowY || mouseY > rowY + rowHeight - 4.0) {
            return false
        }
        // Without the split there is no pane to show, so row clicks do nothing.
        if (!supportsSplitView) {
            return false
        }
        setSelectedSchematic(lastResults[index])
        return true
    }

    /**
     * Shows a cached page at once when there is one, but always fetches the network copy too. The
     * id taken here lets the callback ignore itself once a newer reload has started.
     */
    private fun reloadSchematics() {
        val requestId = ++activeBrowseRequestId
        val trimmedQuery = searchField.method_1882().trim()
        val cachedResponse = DonutApiClient.getCachedBrowseResponse(trimmedQuery, currentPage)
        if (cachedResponse != null) {
            loading = false
            applyBrowseResponse(cachedResponse)
            statusMessage = ""
            updatePagingButtons()
        } else {
            loading = true
            updatePagingButtons()
            statusMessage =
                if (trimmedQuery.isBlank()) "Loading most popular schematics..." else "Searching schematics..."
        }
        // Screen state is only changed inside the block passed to field_22787.execute; if
        // field_22787 is null the result is dropped.
        DonutApiClient.browseSchematics(trimmedQuery, currentPage).whenComplete { result, error ->
            field_22787?.execute {
                // For example, searching "a" (id 5) then "ab" (id 6): if id 5's response arrives
                // last it returns here and leaves the "ab" results alone.
                if (requestId != activeBrowseRequestId) {
                    return@execute
                }
                loading = false
                if (error != null || result == null) {
                    // A failed refresh over cached data keeps the cached rows silently rather than
                    // replacing them with an error.
                    if (cachedResponse != null) {
                        statusMessage = ""
                        updatePagingButtons()
                        return@execute
                    }
                    // Prefers the cause's message, where a wrapped exception keeps its underlying
                    // text, then the error's own message, then a fixed fallback.
                    val message = error?.cause?.message ?: error?.message ?: "Failed to load schematics."
                    statusMessage = message
                    lastResults = emptyList()
                    syncDownloadButtons()
                    updatePagingButtons()
                    return@execute
                }

                applyBrowseResponse(result)
                statusMessage = if (lastResults.isEmpty()) {
                    if (trimmedQuery.isBlank()) {
                        "No schematics available."
                    } else {
                        "No schematics matched your search."
                    }
                } else {
                    ""
                }
                updatePagingButtons()
            }
        }
    }

    /**
     * Takes paging from the server, so a request for page 7 answered as page 5 of 5 leaves
     * currentPage at 5. It does not update the paging buttons; each caller does that afterwards.
     */
    private fun applyBrowseResponse(result: BrowseResponse) {
        totalPages = result.totalPages
        currentPage = result.page.coerceIn(1, totalPages)
        scrollOffset = 0
        lastResults = result.schematics
        // The selection survives by slug: it is swapped for the new page's copy when present,
        // otherwise the old summary stays selected even though its row is gone.
        selectedSchematic = if (!supportsSplitView) {
            null
        } else {
            selectedSchematic?.let { selected ->
                lastResults.firstOrNull { it.slug == selected.slug } ?: selected
            }
        }
        // Rebuilds the per-row buttons to match the new lastResults.
        syncDownloadButtons()
    }

    /**
     * Sets loading, which disables paging, row and detail Download buttons until the callback
     * clears it. The outcome goes to the status line and, when field_1724 is non-null, to
     * method_7353 as a message prefixed with the site name.
     */
    private fun downloadSchematic(schematic: SchematicSummary) {
        loading = true
        statusMessage = "Downloading ${schematic.title}..."
        updatePagingButtons()
        DonutApiClient.downloadSchematic(schematic).whenComplete { result, error ->
            field_22787?.execute {
                loading = false
                val player = field_22787?.field_1724
                if (error != null) {
                    val message = error.cause?.message ?: error.message ?: "Download failed."
                    statusMessage = message
                    player?.method_7353(class_2561.method_43470("Donut.build: $message"), false)
                } else {
                    // Subtypes of DownloadResult other than these two, and a null result, change
                    // only the loading flag and buttons.
                    when (result) {
                        is DownloadResult.Success -> {
                            statusMessage = "Saved ${result.fileName} to the schematics folder."
                            player?.method_7353(class_2561.method_43470("Donut.build: Saved ${result.fileName} to /schematics."), false)
                        }

                        is DownloadResult.Failure -> {
                            statusMessage = result.message
                            player?.method_7353(class_2561.method_43470("Donut.build: ${result.message}"), false)
                        }

                        else -> Unit
                    }
                }
                updatePagingButtons()
            }
        }
    }

    /**
     * Central sync for footer and detail widgets, called after any change to loading, page or
     * selection. Prev and Next are always shown and enabled by page bounds. Back and Download
     * follow the selection in split view and move with detailLeft: with contentLeft 40 and a
     * 360-wide list, Back lands at x 408.
     */
    private fun updatePagingButtons() {
        if (!::previousPageButton.isInitialized) {
            return
        }
        previousPageButton.field_22764 = true
        previousPageButton.field_22763 = !loading && currentPage > 1
        nextPageButton.field_22764 = true
        nextPageButton.field_22763 = !loading && currentPage < totalPages
        detailBackButton.field_22764 = selectedSchematic != null && supportsSplitView
        detailBackButton.field_22763 = selectedSchematic != null && supportsSplitView
        detailDownloadButton.field_22764 = selectedSchematic != null && supportsSplitView
        detailDownloadButton.field_22763 = selectedSchematic != null && supportsSplitView && !loading
        detailBackButton.method_48229(detailLeft, field_22790 - 28)
        detailDownloadButton.method_48229(detailRight - downloadButtonWidth, field_22790 - 28)
        // The option buttons are placed again here as well as at creation, using the same offsets
        // from contentRight.
        mapPreviewToggleButton.method_48229(contentRight - (optionButtonWidth * 2) - optionButtonGap, 13)
        auctionValueToggleButton.method_48229(contentRight - optionButtonWidth, 13)
        updateDownloadButtonLayout()
    }

    /**
     * Labels are read back from DonutBuildConfig each time, so they always show the stored
     * setting; the guard covers calls made before both buttons exist.
     */
    private fun updateOptionButtons() {
        if (!::mapPreviewToggleButton.isInitialized || !::auctionValueToggleButton.isInitialized) {
            return
        }
        mapPreviewToggleButton.method_25355(mapPreviewOptionText())
        mapPreviewToggleButton.method_47400(class_7919.method_47407(class_2561.method_43470("Toggle filled map preview tooltips")))
        auctionValueToggleButton.method_25355(auctionValueOptionText())
        auctionValueToggleButton.method_47400(class_7919.method_47407(class_2561.method_43470("Toggle auction value tooltips")))
    }

    private fun mapPreviewOptionText(): class_2561 =
        class_2561.method_43470("Map: " + if (DonutBuildConfig.isMapPreviewEnabled()) "On" else "Off")

    private fun auctionValueOptionText(): class_2561 =
        class_2561.method_43470("Value: " + if (DonutBuildConfig.isAuctionValueEnabled()) "On" else "Off")

    /**
     * Removes every old row button from the screen before adding new ones. Each lambda captures
     * its own schematic, so a button downloads that entry whatever its position.
     */
    private fun syncDownloadButtons() {
        downloadButtons.forEach(::method_37066)
        downloadButtons.clear()
        lastResults.forEach { schematic ->
            val button = class_4185.method_46430(class_2561.method_43470("Download")) {
                downloadSchematic(schematic)
            }
                .method_46434(0, 0, downloadButtonWidth, downloadButtonHeight)
                .method_46431()
            downloadButtons += method_37063(button)
        }
        updateDownloadButtonLayout()
    }

    /**
     * Row buttons are shown only while nothing is selected and only when they fit entirely inside
     * the viewport. With listTop 72, listBottom 416 and no scroll, row 4's button spans 377..397
     * and shows, while row 5's at 449 is hidden.
     */
    private fun updateDownloadButtonLayout() {
        downloadButtons.forEachIndexed { index, button ->
            val rowY = listTop + (index * rowHeight) - scrollOffset
            val buttonY = rowY + downloadButtonYOffset
            val visible = selectedSchematic == null && buttonY >= listTop && buttonY + downloadButtonHeight <= listBottom
            button.field_22764 = visible
            button.field_22763 = visible && !loading
            // Right-aligned inside the row, 14 pixels from listRight, leaving room for
            // descriptionTrimWidth's padding.
            button.method_48229(listRight - downloadButtonWidth - downloadButtonRightInset, buttonY)
        }
    }

    /**
     * Fills the list rectangle and passes it to method_44379 before any row is drawn; method_44380
     * is called once every row is done.
     */
    private fun renderRows(context: class_332) {
        context.method_25294(contentLeft, listTop - 2, listRight, listBottom, 0x66000000)
        context.method_44379(contentLeft, listTop, listRight, listBottom)

        lastResults.forEachIndexed { index, schematic ->
            val rowY = listTop + (index * rowHeight) - scrollOffset
            // Rows entirely above or below the viewport are skipped; a straddling row is drawn
            // with its band capped at listBottom.
            if (rowY + rowHeight <= listTop || rowY >= listBottom) {
                return@forEachIndexed
            }

            val rowBottom = (rowY + rowHeight - 4).coerceAtMost(listBottom)
            // The selected row is tinted to mark it; the match is by slug, not by object.
            val rowColor = if (selectedSchematic?.slug == schematic.slug) 0x6647751E else 0x44222222
            context.method_25294(contentLeft + 2, rowY, listRight - 2, rowBottom, rowColor)

            val rowContentHeight = rowBottom - rowY
            val thumbnailX = contentLeft + thumbnailCornerInset
            // Centres the 44-pixel image in the 68-pixel band: (68 - 44) / 2 = 12 below the row
            // top.
            val thumbnailY = rowY + ((rowContentHeight - thumbnailSize) / 2)
            renderThumbnail(context, schematic, thumbnailX, thumbnailY)

            val textX = thumbnailX + thumbnailSize + thumbnailGap
            val textBlockHeight = rowTextLineGap * 2 + field_22793.field_2000
            // Centres the three text lines in the band the same way as the thumbnail.
            val textTop = rowY + ((rowContentHeight - textBlockHeight) / 2)
            context.method_51433(field_22793, schematic.title, textX, textTop, 0xFFFFFFFF.toInt(), false)
            context.method_51433(field_22793, buildMetaLine(schematic, false), textX, textTop + rowTextLineGap, 0xFFA0A0A0.toInt(), false)
            context.method_51433(
                field_22793,
                field_22793.method_27523(flattenPreviewDescription(schematic.description), descriptionTrimWidth()),
                textX,
                textTop + rowTextLineGap * 2,
                0xFFD0D0D0.toInt(),
                false,
            )
        }

        context.method_44380()
    }

    /**
     * Draws the pane to the right of the list: a 236-pixel preview, title, meta line and a
     * scrollable description. With a height of 480 the description runs from 362 to 396, only 34
     * pixels.
     */
    private fun renderDetailView(context: class_332, schematic: SchematicSummary) {
        val paneBottom = field_22790 - detailPaneBottomInset
        val paneTop = listTop - 2
        val innerLeft = detailLeft + 12
        val innerRight = detailRight - 12
        // Never narrower than 220 pixels, whatever the pane width.
        val imageWidth = (innerRight - innerLeft).coerceAtLeast(220)
        val topY = listTop + 12
        val titleY = topY + detailImageHeight + 14
        val descriptionTop = titleY + 28
        val descriptionBottom = paneBottom - 16

        context.method_25294(detailLeft, paneTop, detailRight, paneBottom, 0x66000000)
        context.method_25294(detailLeft + 2, listTop, detailRight - 2, paneBottom - 2, 0x44222222)
        renderLargeThumbnail(context, schematic, innerLeft, topY, imageWidth)
        context.method_51433(field_22793, schematic.title, innerLeft, titleY, 0xFFFFFFFF.toInt(), false)
        context.method_51433(field_22793, buildMetaLine(schematic, true), innerLeft, titleY + 14, 0xFFB8B8B8.toInt(), false)
        renderDescriptionBlock(context, detailDescriptionFor(schematic), innerLeft, descriptionTop, innerRight - innerLeft, descriptionBottom)
    }

    /**
     * Shares thumbnailStates with the row thumbnails, so a texture loaded for a row is stretched
     * here to width by 236 without a second request.
     */
    private fun renderLargeThumbnail(context: class_332, schematic: SchematicSummary, x: Int, y: Int, width: Int) {
        val thumbnailUrl = schematic.thumbnailUrl
        if (thumbnailUrl.isNullOrBlank()) {
            context.method_25294(x, y, x + width, y + detailImageHeight, thumbnailPlaceholderColor)
            context.method_73198(x, y, width, detailImageHeight, thumbnailBorderColor)
            context.method_27534(field_22793, class_2561.method_43470("No preview"), x + (width / 2), y + (detailImageHeight / 2) - 4, thumbnailPlaceholderTextColor)
            return
        }

        when (val state = thumbnailStates[thumbnailUrl]) {
            is ThumbnailState.Ready -> {
                context.method_25290(class_10799.field_56883, state.textureId, x, y, 0f, 0f, width, detailImageHeight, width, detailImageHeight)
                context.method_73198(x, y, width, detailImageHeight, thumbnailBorderColor)
            }
            ThumbnailState.Loading, ThumbnailState.Failed, null -> {
                // Only an unseen URL triggers a request; Loading and Failed just keep the
                // placeholder.
                if (state == null) {
                    thumbnailStates[thumbnailUrl] = ThumbnailState.Loading
                    requestThumbnail(thumbnailUrl)
                }
                context.method_25294(x, y, x + width, y + detailImageHeight, thumbnailPlaceholderColor)
                context.method_73198(x, y, width, detailImageHeight, thumbnailBorderColor)
                context.method_27534(field_22793, class_2561.method_43470("No preview"), x + (width / 2), y + (detailImageHeight / 2) - 4, thumbnailPlaceholderTextColor)
            }
        }
    }

    /**
     * Wraps the text to the pane width and clamps detailScrollOffset every frame, so a shorter
     * description pulls the offset back. Ten wrapped lines need 100 pixels; with 34 available the
     * offset runs 0..66.
     */
    private fun renderDescriptionBlock(context: class_332, fullDescription: String, x: Int, y: Int, width: Int, bottomY: Int) {
        val description = fullDescription.ifBlank { "No description." }
        val lines = field_22793.method_1728(class_2561.method_43470(description), width)
        val availableHeight = (bottomY - y).coerceAtLeast(detailDescriptionLineHeight)
        val contentHeight = lines.size * detailDescriptionLineHeight
        val maxOffset = (contentHeight - availableHeight).coerceAtLeast(0)
        detailScrollOffset = detailScrollOffset.coerceIn(0, maxOffset)

        context.method_44379(x, y, x + width, bottomY)
        lines.forEachIndexed { index, line ->
            val lineY = y + (index * detailDescriptionLineHeight) - detailScrollOffset
            // Draws each line that overlaps the area even partly, leaving the edges to the clip
            // region set just before.
            if (lineY + detailDescriptionLineHeight > y && lineY < bottomY) {
                context.method_51430(field_22793, line, x, lineY, 0xFFD0D0D0.toInt(), false)
            }
        }
        context.method_44380()
    }

    /**
     * Repeats renderDescriptionBlock's geometry and wrapping to find the same range. It returns
     * true anywhere over the description, even when there is nothing to scroll, so the list never
     * takes those events.
     */
    private fun handleDetailScroll(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        val selected = selectedSchematic ?: return false
        val paneBottom = field_22790 - detailPaneBottomInset
        val innerLeft = detailLeft + 12
        val innerRight = detailRight - 12
        // Same total as renderDetailView: listTop + 12, then 236 of image, 14 to the title, 28 to
        // the description.
        val descriptionTop = listTop + 12 + detailImageHeight + 14 + 28
        val descriptionBottom = paneBottom - 16
        if (mouseX < innerLeft || mouseX > innerRight || mouseY < descriptionTop || mouseY > descriptionBottom) {
            return false
        }
        val fullDescription = detailDescriptionFor(selected).ifBlank { "No description." }
        val lines = field_22793.method_1728(class_2561.method_43470(fullDescription), innerRight - innerLeft)
        val availableHeight = (descriptionBottom - descriptionTop).coerceAtLeast(detailDescriptionLineHeight)
        val maxOffset = (lines.size * detailDescriptionLineHeight - availableHeight).coerceAtLeast(0)
        if (maxOffset <= 0) {
            return true
        }
        detailScrollOffset = (detailScrollOffset - (verticalAmount * 18.0).toInt()).coerceIn(0, maxOffset)
        return true
    }

    /**
     * A selection is kept only when the split fits. updatePagingButtons afterwards also hides or
     * restores the row buttons through updateDownloadButtonLayout.
     */
    private fun setSelectedSchematic(schematic: SchematicSummary?) {
        selectedSchematic = if (supportsSplitView) schematic else null
        detailScrollOffset = 0
        selectedSchematic?.let(::requestSchematicDetail)
        updatePagingButtons()
    }

    /**
     * A fetched description wins; until one arrives the summary's own fullDescription is shown.
     */
    private fun detailDescriptionFor(schematic: SchematicSummary): String {
        return detailDescriptions[schematic.slug] ?: schematic.fullDescription
    }

    /**
     * Skips slugs already fetched or in flight, since add returns false for a present slug. A
     * failed fetch stores nothing, so selecting the row again tries again.
     */
    private fun requestSchematicDetail(schematic: SchematicSummary) {
        if (detailDescriptions.containsKey(schematic.slug) || !loadingDetailSlugs.add(schematic.slug)) {
            return
        }

        DonutApiClient.getSchematicDetail(schematic.slug).whenComplete { detail, error ->
            field_22787?.execute {
                loadingDetailSlugs.remove(schematic.slug)
                if (error != null || detail == null) {
                    return@execute
                }
                // Stored under the slug from the response, which is the key detailDescriptionFor
                // looks up.
                detailDescriptions[detail.slug] = detail.fullDescription
            }
        }
    }

    /**
     * The first draw of an unseen URL marks it Loading and starts the fetch, so across frames each
     * URL is requested at most once.
     */
    private fun renderThumbnail(context: class_332, schematic: SchematicSummary, x: Int, y: Int) {
        val thumbnailUrl = schematic.thumbnailUrl
        if (thumbnailUrl.isNullOrBlank()) {
            renderThumbnailPlaceholder(context, x, y)
            return
        }

        when (val state = thumbnailStates[thumbnailUrl]) {
            is ThumbnailState.Ready -> {
                context.method_25290(class_10799.field_56883, state.textureId, x, y, 0f, 0f, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize)
                context.method_73198(x, y, thumbnailSize, thumbnailSize, thumbnailBorderColor)
            }
            ThumbnailState.Loading, ThumbnailState.Failed -> renderThumbnailPlaceholder(context, x, y)
            null -> {
                thumbnailStates[thumbnailUrl] = ThumbnailState.Loading
                requestThumbnail(thumbnailUrl)
                renderThumbnailPlaceholder(context, x, y)
            }
        }
    }

    /**
     * A grey 44-pixel square with a centred "?" used whenever no texture is ready.
     */
    private fun renderThumbnailPlaceholder(context: class_332, x: Int, y: Int) {
        context.method_25294(x, y, x + thumbnailSize, y + thumbnailSize, thumbnailPlaceholderColor)
        context.method_73198(x, y, thumbnailSize, thumbnailSize, thumbnailBorderColor)
        context.method_27534(field_22793, class_2561.method_43470("?"), x + (thumbnailSize / 2), y + ((thumbnailSize - 8) / 2), thumbnailPlaceholderTextColor)
    }

    /**
     * Centres the logo and the two-line title block against the taller of the two; the logo is
     * skipped until its texture is registered.
     */
    private fun renderHeader(context: class_332) {
        val headerTop = 12
        val titleGap = 12
        val logoSize = headerLogoSize
        val textBlockHeight = titleGap + field_22793.field_2000
        val contentHeight = max(logoSize, textBlockHeight)
        val titleX = contentLeft + logoSize + 8
        val logoY = headerTop + ((contentHeight - logoSize) / 2)
        val textTop = headerTop + ((contentHeight - textBlockHeight) / 2)
        val titleY = textTop
        val subtitleY = textTop + titleGap

        headerLogoTextureId?.let { textureId ->
            context.method_25290(class_10799.field_56883, textureId, contentLeft, logoY, 0f, 0f, logoSize, logoSize, logoSize, logoSize)
        }
        context.method_27535(field_22793, field_22785, titleX, titleY, 0xFFFFFFFF.toInt())
        context.method_51439(field_22793, headerSubtitle, titleX, subtitleY, 0xFFA0A0A0.toInt(), false)
    }

    /**
     * Leaves room for the thumbnail on the left and the row button on the right: a 920-wide list
     * gives 920 - 62 - 124 = 734, a 360-wide split list 174, and never less than 80.
     */
    private fun descriptionTrimWidth(): Int {
        val rightPadding = downloadButtonWidth + downloadButtonRightInset + 20
        val textStart = thumbnailCornerInset + thumbnailSize + thumbnailGap
        return (listWidth - textStart - rightPadding).coerceAtLeast(80)
    }

    /**
     * Produces text such as "<uploader>  |  1,234 downloads  |  $5,000"; the detail pane adds "by
     * " before the uploader.
     */
    private fun buildMetaLine(schematic: SchematicSummary, includeByPrefix: Boolean): String {
        val uploaderSegment = if (includeByPrefix) "by ${schematic.uploader}" else schematic.uploader
        return "$uploaderSegment  |  ${toDisplayCount(schematic.downloads)} downloads  |  ${formatEstimatedCost(schematic.estimatedCost)}"
    }

    /**
     * Text that does not parse becomes 0; "1234.6" rounds to 1235 and shows as "$1,235", and
     * negatives show as "$0".
     */
    private fun formatEstimatedCost(rawValue: String): String {
        val numeric = rawValue.toDoubleOrNull() ?: 0.0
        val whole = numeric.roundToLong().coerceAtLeast(0L)
        return "$${toDisplayCount(whole)}"
    }

    /**
     * Turns CRLF and lone CR into LF, then every newline and whitespace run into one space:
     * "A\r\n\r\nB  C" becomes "A B C".
     */
    private fun flattenPreviewDescription(value: String): String =
        value.replace("\r\n", "\n").replace('\r', '\n').replace('\n', ' ').replace(Regex("\\s+"), " ").trim()

    /**
     * Fetches and decodes the image off the calling thread with supplyAsync, logging each step to
     * stdout. A non-2xx status or an image that will not decode throws, which the callback records
     * as Failed.
     */
    private fun requestThumbnail(url: String) {
        CompletableFuture
            .supplyAsync {
                println("[donut.build thumbnail] request url=$url")
                val request = HttpRequest.newBuilder(URI.create(url))
                    .header("Accept", "image/png,image/jpeg,image/*;q=0.8")
                    .timeout(Duration.ofSeconds(20))
                    .version(HttpClient.Version.HTTP_1_1)
                    .GET()
                    .build()
                val response = sendThumbnailRequestWithRetry(request)
                val contentType = response.headers().firstValue("content-type").orElse("<missing>")
                val contentLength = response.body().size
                println("[donut.build thumbnail] response status=${response.statusCode()} contentType=$contentType bytes=$contentLength url=$url")
                if (response.statusCode() !in 200..299) {
                    throw IllegalStateException("Thumbnail request failed: ${response.statusCode()}")
                }
                // method_4309 is given the whole body; a null result is turned into an exception
                // so it takes the same Failed path.
                ByteArrayInputStream(response.body()).use { input ->
                    class_1011.method_4309(input)
                        ?: throw IllegalStateException("NativeImage.read returned null for contentType=$contentType bytes=$contentLength url=$url")
                }
            }
            .whenComplete { image, error ->
                field_22787?.execute {
                    if (error != null || image == null) {
                        // Only this URL's state changes on failure; rows using it keep drawing the
                        // placeholder.
                        val message = error?.cause?.message ?: error?.message ?: "unknown"
                        println("[donut.build thumbnail] failed original=$url error=$message")
                        thumbnailStates[url] = ThumbnailState.Failed
                        return@execute
                    }
                    val textureManager = field_22787?.method_1531()
                    if (textureManager == null) {
                        // The decoded image is closed here because no texture takes it over.
                        image.close()
                        println("[donut.build thumbnail] texture registration failed original=$url")
                        thumbnailStates[url] = ThumbnailState.Failed
                        return@execute
                    }
                    // The path uses the URL's hashCode as unsigned hex, so a hash of -1 becomes
                    // "dynamic/thumbnail/ffffffff".
                    val textureId = class_2960.method_60655(
                        DonutBuildBrowserClient.MOD_ID,
                        "dynamic/thumbnail/${url.hashCode().toUInt().toString(16)}",
                    )
                    textureManager.method_4616(
                        textureId,
                        class_1043({ "donutbuild-thumbnail" }, image),
                    )
                    println("[donut.build thumbnail] ready original=$url textureId=$textureId")
                    thumbnailStates[url] = ThumbnailState.Ready(textureId)
                }
            }
    }

    /**
     * Calls the superclass, then registers the header logo if it is not already present; the call
     * does nothing once an id is stored.
     */
    override fun method_25410(width: Int, height: Int) {
        super.method_25410(width, height)
        ensureHeaderLogoTexture()
    }

    /**
     * Sends once and, only for the IOExceptions that shouldRetryThumbnailRequest accepts, sends
     * once more; any other IOException, or a second failure, reaches the future as its error.
     */
    private fun sendThumbnailRequestWithRetry(request: HttpRequest): HttpResponse<ByteArray> {
        return try {
            thumbnailHttpClient.send(request, HttpResponse.BodyHandlers.ofByteArray())
        } catch (error: IOException) {
            if (!shouldRetryThumbnailRequest(error)) {
                throw error
            }
            thumbnailHttpClient.send(request, HttpResponse.BodyHandlers.ofByteArray())
        }
    }

    /**
     * Joins the exception's message with its cause's when that is non-blank, then looks for either
     * phrase, ignoring case.
     */
    private fun shouldRetryThumbnailRequest(error: IOException): Boolean {
        val fullMessage = buildString {
            append(error.message.orEmpty())
            error.cause?.message?.takeIf { it.isNotBlank() }?.let {
                append(' ')
                append(it)
            }
        }
        return fullMessage.contains("HTTP/1.1 header parser received no bytes", ignoreCase = true) ||
            fullMessage.contains("unexpected end of file", ignoreCase = true)
    }

    /**
     * Example: 10 rows are 720 pixels against a 344-pixel viewport (416 - 72), giving 376; a page
     * that fits gives 0.
     */
    private fun maxScrollOffset(): Int {
        val totalHeight = lastResults.size * rowHeight
        val viewportHeight = listBottom - listTop
        return (totalHeight - viewportHeight).coerceAtLeast(0)
    }

    /**
     * Loads the icon from the classpath and registers it under a fixed id. A missing resource, an
     * image that will not decode or an absent texture manager returns quietly, leaving the id null
     * so a later call tries again.
     */
    private fun ensureHeaderLogoTexture() {
        if (headerLogoTextureId != null) {
            return
        }
        val resourceStream = DonutBrowserScreen::class.java.classLoader.getResourceAsStream("assets/donutbuildbrowser/icon.png") ?: return
        val image = resourceStream.use { input -> class_1011.method_4309(input) } ?: return
        val textureManager = field_22787?.method_1531()
        if (textureManager == null) {
            image.close()
            return
        }
        val textureId = class_2960.method_60655(DonutBuildBrowserClient.MOD_ID, "dynamic/header_logo")
        textureManager.method_4616(textureId, class_1043({ "donutbuild-header-logo" }, image))
        headerLogoTextureId = textureId
    }

    /**
     * Integer counts use the default locale's grouping, so 1234567 shows as "1,234,567" where the
     * separator is a comma; the Long overload serves the rounded cost.
     */
    private fun toDisplayCount(count: Int): String = "%,d".format(count)

    private fun toDisplayCount(count: Long): String = "%,d".format(count)
}
