/*
 * Must run off the UI thread: it waits 1.5 seconds, posts RecordVideoSaveRunnable to the UI
 * thread, then clears isWaitRecord.
 */
package com.tormevia.oppoeffect.oppocamera.screens

internal class RecordVideoThread(val activity: MainActivity) : Runnable {

    override fun run() {
        Thread.sleep(1500)
        activity.runOnUiThread(RecordVideoSaveRunnable(this))
        activity.isWaitRecord = false
    }

}
