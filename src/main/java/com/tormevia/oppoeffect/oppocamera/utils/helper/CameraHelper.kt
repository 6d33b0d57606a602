/*
 * Declares three annotation types that act as typed constant sets through the androidx IntDef and
 * StringDef checks: timer delays, preview ratios and recording states. Each keeps its allowed
 * values in a companion object, referenced as TimerSet.TIMER_3S. Runtime retention keeps the
 * annotations available through reflection.
 */
package com.tormevia.oppoeffect.oppocamera.utils.helper

import androidx.annotation.IntDef
import androidx.annotation.StringDef

object CameraHelper {

    /**
     * Each value equals the seconds in its name, with 0 for off, so TIMER_10S can be used directly
     * as 10 seconds.
     */
    @IntDef(TimerSet.TIMER_OFF, TimerSet.TIMER_3S, TimerSet.TIMER_5S, TimerSet.TIMER_10S,
            TimerSet.TIMER_15S)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TimerSet {
        companion object {
            const val TIMER_OFF = 0
            const val TIMER_3S = 3
            const val TIMER_5S = 5
            const val TIMER_10S = 10
            const val TIMER_15S = 15
        }
    }

    /**
     * Each string value equals its constant name.
     */
    @StringDef(CameraSize.RATIO_1_1, CameraSize.RATIO_3_4, CameraSize.RATIO_9_16,
            CameraSize.RATIO_FULL)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class CameraSize {
        companion object {
            const val RATIO_1_1 = "RATIO_1_1"
            const val RATIO_3_4 = "RATIO_3_4"
            const val RATIO_9_16 = "RATIO_9_16"
            const val RATIO_FULL = "RATIO_FULL"
        }
    }

    /**
     * Three distinct states numbered 0, 1 and 2. Only these values are allowed on parameters
     * annotated with Record.
     */
    @IntDef(Record.RECORDING_OFF, Record.RECORDING_ON, Record.RECORDING_RESUMED)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Record {
        companion object {
            const val RECORDING_OFF = 0
            const val RECORDING_ON = 1
            const val RECORDING_RESUMED = 2
        }
    }

}
