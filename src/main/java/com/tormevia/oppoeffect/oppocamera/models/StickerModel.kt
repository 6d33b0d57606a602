/*
 * Mutable holder for a sticker's thumbnail path, width, height and three delta values.
 */
package com.tormevia.oppoeffect.oppocamera.models

class StickerModel(var pathThumb: String, var stickerWidth: Float,var stickerHeight: Float,var deltaHorizontal: Float,var deltaVerticle: Float,var deltaThumb: Float)
