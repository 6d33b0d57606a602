/*
 * Builds a fixed, ordered list of eleven filter entries, each pairing a label with a raw resource
 * id and an asset thumbnail path. A new list is made on each call, and the Context is used only to
 * read the first label.
 */
package com.tormevia.oppoeffect.oppocamera.utils.generate

import android.content.Context
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.s10camera.s10galaxycamera.models.FilterModel

object FilterGenerate {
    fun getListFilter (context: Context): ArrayList<FilterModel> {
        val listFilter = ArrayList<FilterModel>()
        // Position 0 is the only label read from string resources, so it follows the device
        // language. The other ten labels are fixed literals, and the resource ids and thumbnail
        // numbers rise together from 00 to 10.
        listFilter.add(FilterModel(context.resources.getString(R.string.normal), R.raw.camera_fragment_filter,"thumb/thumb_filter_00.png"))
        listFilter.add(FilterModel("Pinky 1",R.raw.camera_fragment_filter_01,"thumb/thumb_filter_01.png"))
        listFilter.add(FilterModel("Pinky 2",R.raw.camera_fragment_filter_02,"thumb/thumb_filter_02.png"))
        listFilter.add(FilterModel("Retro 1",R.raw.camera_fragment_filter_03,"thumb/thumb_filter_03.png"))
        listFilter.add(FilterModel("Retro 2",R.raw.camera_fragment_filter_04,"thumb/thumb_filter_04.png"))
        listFilter.add(FilterModel("Natural",R.raw.camera_fragment_filter_05,"thumb/thumb_filter_05.png"))
        listFilter.add(FilterModel("Sunshine 1",R.raw.camera_fragment_filter_06,"thumb/thumb_filter_06.png"))
        listFilter.add(FilterModel("Sunshine 2",R.raw.camera_fragment_filter_07,"thumb/thumb_filter_07.png"))
        listFilter.add(FilterModel("Brilliant",R.raw.camera_fragment_filter_08,"thumb/thumb_filter_08.png"))
        listFilter.add(FilterModel("Vintage 1",R.raw.camera_fragment_filter_09,"thumb/thumb_filter_09.png"))
        listFilter.add(FilterModel("Vintage 2",R.raw.camera_fragment_filter_10,"thumb/thumb_filter_10.png"))
        return listFilter
    }
}
