package com.tormevia.oppoeffect.oppocamera.gl.entities

/**
 * Where one sticker sprite goes and its size in pixels.
 */
class StickerPosition(var point: Point, var size: Float)
