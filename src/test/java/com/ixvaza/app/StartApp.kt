package com.ixvaza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * README's launcher, run with -Dtest=StartApp: starts the backend stand-in, launches MainActivity
 * under Robolectric (the host), lets it run past the splash, prints the texts on the screen and
 * writes a PNG of it to target/start-app.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: TestRule = RuleChain.outerRule { base, _ -> TestBackend.fresh(); base }.around(compose)

    @Test
    fun start() {
        compose.mainClock.advanceTimeBy(3_000)
        compose.waitForIdle()
        compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE).lines()
            .filter { "Text = " in it }
            .forEach { println("SCREEN " + it.substringAfter("Text = ").trim('\'', '[', ']')) }
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN PNG target/start-app.png")
    }
}
