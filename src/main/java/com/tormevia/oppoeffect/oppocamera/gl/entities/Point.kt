/*
 * A mutable three-coordinate position; StickerSpriteObject.addSprite reads x, y and z.
 */
package com.tormevia.oppoeffect.oppocamera.gl.entities

class Point(var x: Float, var y: Float, var z: Float)
