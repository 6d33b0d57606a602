// The app's start under Robolectric, the host here, and no more than the host's part: it opens
// MainActivity as Android does, in NATIVE graphics so that pictures are real, with the four
// permissions granted and the camera stand-in in place (robolectric.properties), does GLSurfaceView's
// part (Robolectric's GL thread never gets a surface), runs the main looper a few seconds and saves
// what the screen shows as target/screen.png.
package devicehost

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.tormevia.oppoeffect.oppocamera.screens.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cameraView = activity.cameraView!!
        cameraView.cameraRenderer.onSurfaceCreated(null, null)
        cameraView.cameraRenderer.onSurfaceChanged(null, cameraView.width, cameraView.height)
        repeat(30) {
            cameraView.cameraRenderer.onDrawFrame(null)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen is saved as " + file.absolutePath)
    }
}
