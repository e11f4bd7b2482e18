/*
 * Boots the app under Robolectric the way a launcher would, then reports what appears on screen.
 * AppHost.start runs first so the app finds network, disk, key store and the server address, and
 * the finally block stops them even when the launch throws. After launch, settle lets posted work
 * finish, and an optional login works through the Compose semantics tree. A last pass then
 * collects text from every window's semantics and draws all windows into one bitmap.
 */
package com.lanletor.tracker.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lanletor.tracker.presentation.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as a user opens it: the launcher intent of the manifest starts MainActivity in
 * the application Robolectric created. Prints the texts on the screen and saves a screenshot to
 * target/start-screen.png. With -Dstart.login=USER:PASSWORD it first types them into the login
 * screen and taps the login button. Not a test: run it with -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class StartApp {

    @Test
    fun start() {
        val server = AppHost.start()
        try {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            // Falls back to an explicit MainActivity intent if no launcher activity resolves for
            // the package.
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(context, MainActivity::class.java)
            ActivityScenario.launch<MainActivity>(launch).use { scenario ->
                settle()
                // limit = 2 keeps any further colons inside the password; a value with no colon
                // gives a one-element list, and the destructuring then throws
                // IndexOutOfBoundsException.
                System.getProperty("start.login")?.split(":", limit = 2)?.let { (user, password) ->
                    scenario.onActivity { login(it, user, password) }
                    settle()
                }
                scenario.onActivity { activity ->
                    // The activity's window first, then any dialog windows above it, centred.
                    val root = activity.window.decorView
                    // WindowManagerGlobal lists every attached root view, so dialogs in their own
                    // windows are included along with the decor view.
                    val windows = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.map { wm.getRootView(it) } }
                    println("Screen texts:")
                    windows.mapNotNull { composeRoot(it) }.forEach { compose ->
                        texts(compose.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") }
                    }
                    // The bitmap has the activity window's size, and smaller windows are centred
                    // on it. For example, a 280 px wide dialog over a 360 px root is shifted right
                    // by (360 - 280) / 2 = 40 px.
                    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    windows.forEach { window ->
                        canvas.save()
                        canvas.translate((root.width - window.width) / 2f, (root.height - window.height) / 2f)
                        window.draw(canvas)
                        canvas.restore()
                    }
                    val file = File("target/start-screen.png")
                    // PNG is lossless, so the quality of 100 has no effect; the relative path
                    // resolves against the run's working directory.
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${file.absolutePath}")
                }
            }
        } finally {
            AppHost.stop(server)
        }
    }

    /** Runs the main looper until the app's background work and the frames it posts are done. */
    private fun settle() {
        // Twenty rounds of 100 ms give background threads about two seconds of real time, and the
        // main looper is drained after each round so their results reach the UI.
        repeat(20) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun login(activity: MainActivity, user: String, password: String) {
        val nodes = flatten(composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        // Fields are taken in tree order: the first settable field gets the user name and the
        // second the password. Fewer than two fields throws.
        val fields = nodes.filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        fields[0].config[SemanticsActions.SetText].action?.invoke(AnnotatedString(user))
        fields[1].config[SemanticsActions.SetText].action?.invoke(AnnotatedString(password))
        // Lets the entered text recompose before the button is clicked.
        ShadowLooper.idleMainLooper()
        // The button is the first clickable node that has, itself or below it, a node whose text
        // joins to exactly Login.
        nodes.first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                flatten(node).any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == "Login" }
        }.config[SemanticsActions.OnClick].action?.invoke()
    }

    /**
     * Depth-first search for the Compose host view; null when the hierarchy has none.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    /**
     * Collects both the editable content and the label of each node, so a filled field prints its
     * value and its label; blank strings are dropped.
     */
    private fun texts(node: SemanticsNode): List<String> = flatten(node).flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList())
    }.filter { it.isNotBlank() }
}
