package com.tormevia.oppoeffect.oppocamera.models

/**
 * Plain mutable holder; every field can be reassigned after construction.
 */
class StickerModel(var resSticker: String, var scaleX: Float,var scaleY: Float,var deltaX: Float,var deltaY: Float,var scaleSize: Float)
