package com.ixvaza.app

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.runtime.snapshots.Snapshot
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.core.app.ApplicationProvider
import com.ixvaza.app.data.LaunchStore
import com.ixvaza.app.data.TokenStore
import com.ixvaza.backend.StandInBackend
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * One backend stand-in per test JVM, started on a free port; the app is pointed at it through the
 * property ApiClient reads. Each test class gets a fresh app, so state is reset by reseeding.
 */
object TestBackend {
    @Volatile private var running: StandInBackend? = null

    init { IdlingRegistry.getInstance().register(AppliesSnapshotWrites) }

    /** The app the last launchApp started; ClosesApp closes it. */
    var app: ActivityController<MainActivity>? = null

    /** The backend the last fresh() started. */
    val current: StandInBackend get() = checkNotNull(running)

    /** A freshly seeded backend; call before the activity starts. */
    fun fresh(): StandInBackend {
        running?.stop()
        return StandInBackend().start().also {
            running = it
            System.setProperty("ixvaza.api.base_url", it.baseUrl)
        }
    }
}

/**
 * Applies global snapshot writes whenever Compose's test waits ask whether the app is idle, as
 * Compose's own global snapshot manager does on a device. Robolectric drops that manager's pending
 * dispatch when a write lands between two tests, and Compose then never gets idle again.
 */
object AppliesSnapshotWrites : IdlingResource {
    override fun getName() = "global snapshot writes"
    override fun isIdleNow(): Boolean { Snapshot.sendApplyNotifications(); return true }
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
}

/**
 * Destroys the activity launchApp started when its test ends, so its view model stops polling
 * and its views leave the window before the next test starts.
 */
class ClosesApp : ExternalResource() {
    override fun after() {
        TestBackend.app?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        TestBackend.app = null
    }
}

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Starts a freshly seeded stand-in, then MainActivity as the launcher or a push tap (actionUrl)
 * does: with a stored session of the seeded user with this email, and past the welcome tips
 * unless welcomeDone is false. offline stops the stand-in first, as a start without network.
 */
fun ComposeTestRule.launchApp(email: String? = null, welcomeDone: Boolean = true, actionUrl: String? = null, offline: Boolean = false): ActivityController<MainActivity> {
    val backend = TestBackend.fresh()
    // AndroidViewModelFactory keeps the first Application it saw in a static, but Robolectric
    // gives each test a new one; without this the view model would read an earlier test's stores.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    LaunchStore(context).setWelcomeCompleted(welcomeDone)
    email?.let { mail -> TokenStore(context).save(backend.issueToken(backend.users.first { it.email == mail })) }
    if (offline) backend.stop()
    val scenario = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).putExtra("action_url", actionUrl)).setup()
    TestBackend.app = scenario
    // Compose is never idle under the splash's endless spinner, so the start-up requests are let
    // finish before anything waits on Compose.
    val end = System.currentTimeMillis() + 10_000
    while (scenario.vm().booting && System.currentTimeMillis() < end) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    return scenario
}

fun ActivityController<MainActivity>.vm(): AppViewModel = ViewModelProvider(get())[AppViewModel::class.java]

fun ActivityController<MainActivity>.onActivity(action: (MainActivity) -> Unit) = action(get())

/**
 * Waits for a condition, idling the main looper (where network replies resume) and moving the
 * test clock on, so timed screens such as the splash pass as they would.
 */
fun ComposeTestRule.await(timeout: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeout
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Condition not met in $timeout ms\n" + onAllNodes(isRoot()).printToString(Int.MAX_VALUE) }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        mainClock.advanceTimeBy(100)
    }
}

/** Replaces the text of the field with this label, without focusing it (a dialog's window never takes focus here). */
fun ComposeTestRule.type(label: String, value: String) = onNodeWithText(label).performTextReplacement(value)

fun ComposeTestRule.waitForText(text: String) = await { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.gone(text: String) = await { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Clicks the first clickable node with this text and lets the screen it opens settle. */
fun ComposeTestRule.clickText(text: String) {
    onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    mainClock.advanceTimeBy(1_000)
}

/** Switches to the workspace of this chip from the More screen. */
fun ComposeTestRule.switchWorkspace(chip: String) {
    waitForText("ច្រើនទៀត")
    clickText("ច្រើនទៀត")
    clickText(chip)
}

/** Signs in from the login page. */
fun ComposeTestRule.signIn(login: String, password: String) {
    type("អ៊ីមែល ឬ លេខទូរស័ព្ទ", login)
    type("ពាក្យសម្ងាត់", password)
    clickText("ចូល")
}

/** Registers Srey Farm as a seller from the login page, which leaves the account waiting for approval. */
fun ComposeTestRule.registerSeller() {
    waitForText("ចូលគណនី")
    clickText("បង្កើតគណនីថ្មី")
    clickText("អ្នកលក់")
    type("ឈ្មោះ", "Srey Farm")
    type("អ៊ីមែល", "srey@market.example")
    type("ពាក្យសម្ងាត់", "secret1")
    clickText("ចុះឈ្មោះ")
    waitForText("Your store account is waiting for approval")
}

/** Rows low in a list are composed only once scrolled to; the outermost list is scrolled. */
fun ComposeTestRule.clickRow(text: String) {
    onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
    clickText(text)
}
