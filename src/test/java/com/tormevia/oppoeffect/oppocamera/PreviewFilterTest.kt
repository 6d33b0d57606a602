package com.tormevia.oppoeffect.oppocamera

import android.opengl.GLES20
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.item_filter.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlDraws::class])
class PreviewFilterTest : CameraTestSupport() {
    @Test
    fun previewDrawsTheCameraFramesThroughTheFilter() {
        launch()
        startRenderer()
        val camera = standIn()
        assertTrue(camera.isPreviewing && camera.previewTexture != null && camera.isDetectingFaces)
        cameraView.cameraRenderer.onDrawFrame(null)
        // An exact list, so one frame makes exactly one draw call.
        assertEquals(listOf("${GLES20.GL_TRIANGLE_STRIP}:4"), GlDraws.calls)
    }

    @Test
    fun choosingAFilterRowSendsItsShaderToThePreview() {
        launch()
        startRenderer()
        activity.img_filter.performClick()
        idle(1000)
        val rows = activity.rv_filter
        assertEquals(View.VISIBLE, rows.visibility)
        // Scrolling to row 3 and idling binds its holder, so findViewHolderForAdapterPosition
        // doesn't return null.
        assertEquals(11, rows.adapter!!.itemCount)
        rows.scrollToPosition(3)
        idle()
        rows.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        idle()
        assertEquals(R.raw.camera_fragment_filter_03, activity.filterAdapter!!.filterRes)
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(3)!!.itemView.img_tick.visibility)
        // Row 0's tick is hidden once row 3 is chosen, so only one row shows as selected.
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0)!!.itemView.img_tick.visibility)
        // The renderer picks up the filter asynchronously, so the test polls for it.
        waitUntil { cameraView.cameraRenderer.resFilter == R.raw.camera_fragment_filter_03 }
    }
}
