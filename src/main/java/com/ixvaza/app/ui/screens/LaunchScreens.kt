/*
 * Two launch screens built on AppViewModel: a branded splash and a paged welcome guide. Both read
 * `model.appConfig` and `model.language`, and pick between Khmer and English text for "km" versus
 * any other language value. The splash draws its layers in order: a full-screen image, a
 * translucent gradient, then a floating card with the logo, name, tagline and a spinner. It takes
 * no callbacks, so something else decides when it goes away. The welcome screen steps through a
 * fixed list of four tips. It keeps the current index in saveable state and hands control back
 * only through `onDone` or `onSkip`.
 */
package com.ixvaza.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.GpsFixed
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ixvaza.app.AppViewModel
import com.ixvaza.app.R
import com.ixvaza.app.ui.components.BrandLogo

/**
 * Takes no input besides the model and starts no timer. It only renders and has no way to dismiss
 * itself.
 */
@Composable
fun BrandedSplashScreen(model: AppViewModel) {
    // These colours are fixed literals rather than MaterialTheme values, so the card looks the
    // same in light and dark themes.
    val deepGreen = Color(0xFF14251A)
    val muted = Color(0xFF5E6F64)
    val progress = Color(0xFF159447)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // `Crop` scales the image to cover the whole screen while keeping its aspect ratio, and
        // trims whatever overflows. The null content description marks the image as decorative for
        // accessibility services.
        Image(
            painter = painterResource(R.drawable.splash_rice_field_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The overlay sits above the image and below the card. It runs from faint white at the top
        // to a semi-transparent dark green at the bottom, which lightens the photo behind the card
        // and darkens its lower edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.White.copy(alpha = 0.10f),
                            Color.White.copy(alpha = 0.22f),
                            Color(0x66304A2F),
                        ),
                    ),
                ),
        )

        // The card is white at 88% opacity, so the background image still shows faintly through
        // it.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            shape = RoundedCornerShape(30.dp),
            color = Color.White.copy(alpha = 0.88f),
            shadowElevation = 10.dp,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BrandLogo(
                    model.appConfig,
                    Modifier.size(122.dp),
                    false,
                    true,
                )

                Spacer(Modifier.height(18.dp))
                // With language "km" the Khmer `site_name` is used; any other language uses
                // `site_name_en`. `ifBlank` also treats whitespace-only values as missing. For
                // example, language "en" with `site_name_en` = "  " shows "Demo Market".
                Text(
                    text = if (model.language == "km") model.appConfig.site_name.ifBlank { "Demo Market" } else model.appConfig.site_name_en.ifBlank { "Demo Market" },
                    style = MaterialTheme.typography.headlineSmall,
                    color = deepGreen,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(6.dp))
                // This follows the same choice as the name above, but each language has its own
                // fallback tagline. A blank Khmer tagline never falls back to the English one.
                Text(
                    text = if (model.language == "km") model.appConfig.tagline.ifBlank { "ទីផ្សារកសិផលកម្ពុជា" } else model.appConfig.tagline_en.ifBlank { "Cambodia agricultural marketplace" },
                    style = MaterialTheme.typography.bodyMedium,
                    color = muted,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(26.dp))
                // No progress value is passed, so the spinner is indeterminate and keeps rotating
                // while the splash is shown.
                CircularProgressIndicator(
                    modifier = Modifier.size(26.dp),
                    strokeWidth = 2.5.dp,
                    color = progress,
                )
            }
        }
    }
}

/**
 * `onSkip` defaults to `onDone`, so a caller that supplies only `onDone` gets the same result from
 * Skip as from finishing. With `allowSkip` set to false the Skip button never appears.
 */
@Composable
fun WelcomeTipsScreen(
    model: AppViewModel,
    onDone: () -> Unit,
    onSkip: () -> Unit = onDone,
    allowSkip: Boolean = true,
) {
    // `remember` builds the list once per composition instead of on every recomposition. Both
    // language versions are stored and the choice happens at render time, so toggling the language
    // reads a different field without rebuilding the list.
    val tips = remember {
        listOf(
            WelcomeTip(
                Icons.Outlined.Storefront,
                "ទិញ និងលក់ក្នុង App តែមួយ",
                "Buy and sell in one app",
                "ស្វែងរកកសិផលពីហាងនានា ហើយប្តូរ Buyer ↔ Store/Seller បានតាមសិទ្ធិគណនីរបស់អ្នក។",
                "Shop agricultural products and switch Buyer ↔ Store/Seller whenever your account has permission.",
            ),
            WelcomeTip(
                Icons.Outlined.GpsFixed,
                "អាសយដ្ឋានដឹកជញ្ជូន + GPS",
                "Shipping address + GPS",
                "រក្សាទុកអាសយដ្ឋានជាច្រើន ប្រើទីតាំងបច្ចុប្បន្ន និងផ្ញើ Latitude/Longitude ទៅការបញ្ជាទិញដូច Website។",
                "Save multiple addresses, use your current GPS location, and send coordinates with checkout just like the website.",
            ),
            WelcomeTip(
                Icons.Outlined.AccountBalanceWallet,
                "Wallet, KHQR និងការទូទាត់",
                "Wallet, KHQR and payments",
                "មើលសមតុល្យ Top-up ដកប្រាក់ បង់តាម Wallet/KHQR និងផ្ញើភស្តុតាងពី App បាន។",
                "View your balance, top up, withdraw, pay with Wallet/KHQR, and submit payment evidence from the app.",
            ),
            WelcomeTip(
                Icons.Outlined.NotificationsActive,
                "ការជូនដំណឹង Real-time",
                "Real-time notifications",
                "ទទួលព័ត៌មាន Order, Payment, Wallet, Delivery និង Store ជា read/unread និង sync ជាមួយ Website។",
                "Receive Order, Payment, Wallet, Delivery and Store updates with read/unread state synced to the website.",
            ),
        )
    }
    // `rememberSaveable` keeps the page index across configuration changes such as rotation.
    // `tips[page]` depends on page staying within 0..lastIndex. The button below only increments
    // while not on the last tip, which keeps it in range.
    var page by rememberSaveable { mutableIntStateOf(0) }
    val currentTip = tips[page]
    // This flag controls three things: the main button's label, its click action, and whether Skip
    // is shown.
    val isLastTip = page == tips.lastIndex

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 24.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BrandLogo(model.appConfig, Modifier.size(46.dp), false)
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (model.language == "km") model.appConfig.site_name.ifBlank { "Demo Market" } else model.appConfig.site_name_en.ifBlank { "Demo Market" },
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        model.tr("ស្វាគមន៍មកកាន់ App", "Welcome to the app"),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The button label names the language you would switch to: it shows "EN" while
                // Khmer is active and "ខ្មែរ" otherwise.
                TextButton(onClick = model::toggleLanguage) {
                    Text(if (model.language == "km") "EN" else "ខ្មែរ")
                }
            }

            Spacer(Modifier.height(30.dp))
            // Progress counts the current tip as reached. With 4 tips, page 0 shows 1/4 = 0.25,
            // and page 3 shows 4/4 = 1.0, so the bar is full on the last tip.
            LinearProgressIndicator(
                progress = { (page + 1).toFloat() / tips.size },
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(34.dp))

            Surface(
                modifier = Modifier.size(118.dp),
                shape = RoundedCornerShape(34.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = currentTip.icon,
                        contentDescription = null,
                        modifier = Modifier.size(58.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            Spacer(Modifier.height(30.dp))
            Text(
                text = if (model.language == "km") currentTip.titleKm else currentTip.titleEn,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = if (model.language == "km") currentTip.bodyKm else currentTip.bodyEn,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                lineHeight = MaterialTheme.typography.bodyLarge.lineHeight,
            )

            // This weighted spacer takes up the leftover height, which pins the dots and buttons
            // to the bottom however long the tip text is.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // One indicator is drawn per tip. The current one is a 22dp-wide pill in the
                // primary colour, and the others are 8dp dots in surfaceVariant. The 20dp corner
                // radius is more than half of the 8dp height, so both shapes come out fully
                // rounded.
                tips.indices.forEach { index ->
                    val selected = index == page
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(width = if (selected) 22.dp else 8.dp, height = 8.dp)
                            .background(
                                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                                shape = RoundedCornerShape(20.dp),
                            ),
                    )
                }
            }

            Spacer(Modifier.height(22.dp))
            // Finishes on the last tip, otherwise moves to the next one
            Button(
                onClick = {
                    if (isLastTip) onDone() else page += 1
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
            ) {
                // `tr` takes the Khmer text first and the English text second. On the last tip the
                // label changes from "Next" to "Get started", which matches the click now calling
                // `onDone`.
                Text(model.tr(if (isLastTip) "ចាប់ផ្តើមប្រើប្រាស់" else "បន្ទាប់", if (isLastTip) "Get started" else "Next"))
            }

            // Skip is hidden on the last tip, where the main button already finishes the guide,
            // and also whenever the caller turns skipping off.
            if (allowSkip && !isLastTip) {
                TextButton(
                    onClick = onSkip,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(model.tr("រំលង", "Skip"))
                }
            } else {
                // This spacer stands in for the missing Skip button, so the main button stays at
                // roughly the same height from the bottom when Skip disappears.
                Spacer(Modifier.height(48.dp))
            }
        }
    }
}

/** One onboarding tip, with its text in both languages. */
private data class WelcomeTip(
    val icon: androidx.compose.ui.graphics.vector.ImageVector,
    val titleKm: String,
    val titleEn: String,
    val bodyKm: String,
    val bodyEn: String,
)
