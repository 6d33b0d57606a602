// Stand-in for the ad SDK that the app starts in MainActivity: it shows no ad and calls no server.
package com.znitenda

import android.app.Activity

object ZAndroidSDK {
    @JvmStatic
    fun init(activity: Activity) {
    }
}
