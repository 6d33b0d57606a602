// Stand-in for the ad SDK's interstitial call after some captures and picks: it shows no ad.
package com.znitenda

import android.app.Activity

object A {
    @JvmStatic
    fun f(activity: Activity) {
    }
}
