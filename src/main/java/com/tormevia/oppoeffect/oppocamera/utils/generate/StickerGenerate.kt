/*
 * Keeps three fixed tables of ten sticker entries, one per theme, each entry holding an asset path
 * plus per-sticker size, offset and thumbnail numbers. getListThumbSticker turns a theme index
 * into ten asset paths by listing each numbered folder, and getSticker returns the table entry for
 * the same theme index and a zero-based sticker index. The two stay consistent only while
 * THEME_NAME order, the table order and the folder numbers 01 to 10 line up.
 */
package com.tormevia.oppoeffect.oppocamera.utils.generate

import android.content.Context
import com.tormevia.oppoeffect.oppocamera.models.StickerModel

object StickerGenerate {
    /**
     * Each name is an asset folder name. Its position is the theme index used by
     * getListThumbSticker and getSticker: 0 funny, 1 cute, 2 cat.
     */
    private val THEME_NAME = arrayListOf("funny", "cute", "cat")

    /**
     * Theme 0. Position k describes folder k+1, so index 2 is "sticker/funny/03". Reordering
     * entries breaks the match with the thumbnail list.
     */
    private val STICKER_FUNNY = arrayListOf(
        StickerModel(pathThumb = "sticker/funny/01", stickerWidth = 1.1f, stickerHeight = 1.9f, deltaHorizontal = 0.0f, deltaVerticle = 0.0f, deltaThumb = 1.0f),
        StickerModel(pathThumb = "sticker/funny/02", stickerWidth = 1.1f, stickerHeight = 1.95f, deltaHorizontal = 0.0f, deltaVerticle = 0.0f, deltaThumb = 1.45f ),
        StickerModel(pathThumb = "sticker/funny/03", stickerWidth = 1.05f, stickerHeight = 2f, deltaHorizontal = 0.0f, deltaVerticle = 0.15f, deltaThumb = 1.7f ),
        StickerModel(pathThumb = "sticker/funny/04", stickerWidth = 1.0f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.5f ),
        StickerModel(pathThumb = "sticker/funny/05", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.3f ),
        StickerModel(pathThumb = "sticker/funny/06", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.04f, deltaThumb = 1.1f ),
        StickerModel(pathThumb = "sticker/funny/07", stickerWidth = 1.1f, stickerHeight = 1.95f, deltaHorizontal = -0.01f, deltaVerticle = 0.02f, deltaThumb = 1.1f ),
        StickerModel(pathThumb = "sticker/funny/08", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.3f ),
        StickerModel(pathThumb = "sticker/funny/09", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.3f ),
        StickerModel(pathThumb = "sticker/funny/10", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.3f ))

    /**
     * Theme 1, with the same position rule: index 6 is "sticker/cute/07", the only cute entry with
     * a nonzero horizontal delta.
     */
    private val STICKER_CUTE = arrayListOf(
        StickerModel(pathThumb = "sticker/cute/01", stickerWidth = 1.1f,  stickerHeight = 1.9f, deltaHorizontal = 0.0f, deltaVerticle = 0.0f, deltaThumb = 1.0f),
        StickerModel(pathThumb = "sticker/cute/02", stickerWidth = 1.1f,  stickerHeight = 1.9f, deltaHorizontal = 0.0f, deltaVerticle = 0.19f, deltaThumb = 1.7f),
        StickerModel(pathThumb = "sticker/cute/03", stickerWidth = 1.05f, stickerHeight = 1.8f, deltaHorizontal = 0.0f, deltaVerticle = 0.12f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cute/04", stickerWidth = 1.0f,  stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cute/05", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cute/06", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.19f, deltaThumb = 1.3f),
        StickerModel(pathThumb = "sticker/cute/07", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = -0.07f, deltaVerticle = 0.195f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cute/08", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cute/09", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.195f, deltaThumb = 1.15f),
        StickerModel(pathThumb = "sticker/cute/10", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.3f))

    /**
     * Theme 2. getSticker also falls back to this table for any theme index other than 0 or 1.
     */
    private val STICKER_CAT = arrayListOf(
        StickerModel(pathThumb = "sticker/cat/01", stickerWidth = 1.1f, stickerHeight = 1.9f, deltaHorizontal = -0.02f, deltaVerticle = 0.06f, deltaThumb = 1.15f),
        StickerModel(pathThumb = "sticker/cat/02", stickerWidth = 1.1f, stickerHeight = 1.95f, deltaHorizontal = -0.02f, deltaVerticle = 0.0f, deltaThumb = 1.3f),
        StickerModel(pathThumb = "sticker/cat/03", stickerWidth = 1.1f, stickerHeight = 1.95f, deltaHorizontal = -0.02f, deltaVerticle = 0.0f, deltaThumb = 1.7f),
        StickerModel(pathThumb = "sticker/cat/04", stickerWidth = 1.0f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.5f),
        StickerModel(pathThumb = "sticker/cat/05", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.05f, deltaThumb = 1.3f),
        StickerModel(pathThumb = "sticker/cat/06", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.04f, deltaThumb = 1.1f),
        StickerModel(pathThumb = "sticker/cat/07", stickerWidth = 1.05f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.04f, deltaThumb = 1.1f),
        StickerModel(pathThumb = "sticker/cat/08", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.15f, deltaThumb = 1.1f),
        StickerModel(pathThumb = "sticker/cat/09", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.15f, deltaThumb = 1.1f),
        StickerModel(pathThumb = "sticker/cat/10", stickerWidth = 1.1f, stickerHeight = 1.85f, deltaHorizontal = 0.0f, deltaVerticle = 0.03f, deltaThumb = 1.3f))

    /**
     * For each folder number it lists that asset folder and appends the first returned name. For
     * example, indexTheme 1 and i = 3 give "sticker/cute/03/" plus the first entry of that folder.
     * indexTheme must be 0 to 2, or THEME_NAME throws IndexOutOfBoundsException. This differs from
     * getSticker, which accepts any value. AssetManager.list can also throw IOException.
     */
    fun getListThumbSticker(context: Context, indexTheme: Int): MutableList<String> {
        val listSticker = ArrayList<String>()
        // The count of 10 is fixed and must equal both the folder count and each table size, so
        // list index i-1 maps to sticker index i-1.
        for (i in 1..10) {
            // The !! throws if list returns null, and [0] throws if the folder has no entries.
            // Which file counts as first depends on the order that list returns.
            listSticker.add("sticker/" + THEME_NAME[indexTheme] + "/" + String.format("%02d", i) + "/" + context.assets.list("sticker/" + THEME_NAME[indexTheme] + "/" + String.format("%02d", i))!![0])
        }
        return listSticker
    }

    /**
     * Theme 0 gives funny and 1 gives cute. Every other value, including negatives and 3, gives
     * cat. indexSticker is zero-based and must be 0 to 9. The stored instance itself is returned,
     * so repeated calls with the same indices get the same object.
     */
    fun getSticker(indexTheme: Int, indexSticker: Int) : StickerModel {
        return when(indexTheme){
            0 -> STICKER_FUNNY[indexSticker]
            1 -> STICKER_CUTE[indexSticker]
            else -> STICKER_CAT[indexSticker]
        }
    }
}
