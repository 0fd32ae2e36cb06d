package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import com.drarolor.antistatic.Hosts
import com.drarolor.antistatic.texts
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does, with Robolectric as its host: the device stand-in runs on
 * 127.0.0.1 with a few packages, Settings point the app at it, the Firebase stand-ins start empty,
 * App is created, then the manifest's launcher activity (or -Dactivity=Name) is created and
 * resumed. A screen that hands over to another one is followed, as Android would. The shown
 * screen's texts are printed and its picture is written to target/start/<Name>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        Hosts.start()
        val device = Hosts.device(
            "com.facebook.appmanager system", "com.facebook.services system", "com.google.android.gms system",
            "com.android.settings system", "com.example.notes user"
        )
        Settings.Global.putInt(Hosts.context.contentResolver, "adb_wifi_port", device.connectPort())
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() }
        var screen: Activity = Robolectric.buildActivity(
            if (name == null) launcher() else Class.forName("com.drarolor.antistatic.views.$name").asSubclass(Activity::class.java)
        ).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        while (screen.isFinishing) {
            val next = shadowOf(Hosts.context as android.app.Application).nextStartedActivity ?: break
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/start/${screen.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.path}")
    }

    /** The activity whose intent filter is MAIN and LAUNCHER, as the home screen finds it. */
    private fun launcher(): Class<out Activity> {
        val intent = Hosts.context.packageManager.getLaunchIntentForPackage(Hosts.context.packageName)!!
        return Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    }
}
