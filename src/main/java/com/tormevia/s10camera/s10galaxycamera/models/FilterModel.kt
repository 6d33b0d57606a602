package com.tormevia.s10camera.s10galaxycamera.models

/**
 * A filter row: its display name, its raw fragment shader and its thumbnail asset path.
 */
class FilterModel(var filterName: String, var filterRes: Int, var filterThumb: String)
