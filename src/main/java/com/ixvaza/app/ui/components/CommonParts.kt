package com.ixvaza.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ixvaza.app.R
import com.ixvaza.app.data.ApiClient
import com.ixvaza.app.model.AppConfig
import com.ixvaza.app.model.Product
import okhttp3.HttpUrl.Companion.toHttpUrl

/** Title bar of a screen: a title, an optional subtitle line and optional actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    subtitle: String? = null,
    appConfig: AppConfig? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The logo appears in the navigation slot only when an appConfig is passed; screens that pass
    // none get no logo there.
    TopAppBar(
        title = {
            Column {
                // The title is cut to one line with an ellipsis, so long names do not push the
                // actions off the bar.
                Text(title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A null or blank subtitle leaves out the second line entirely rather than drawing
                // an empty one.
                if (!subtitle.isNullOrBlank()) Text(subtitle, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
            }
        },
        navigationIcon = { if (appConfig != null) BrandLogo(appConfig, Modifier.padding(horizontal = 8.dp).size(34.dp)) },
        actions = actions,
    )
}

/**
 * The brand logo from the config (the splash logo on the splash, the dark logo on dark surfaces),
 * with the bundled mark while none is set or it cannot be loaded.
 */
@Composable
fun BrandLogo(config: AppConfig, modifier: Modifier = Modifier, dark: Boolean = false, splash: Boolean = false) {
    // Picks the first non-blank candidate in the order splash, dark, plain. A flag that is off
    // adds a blank entry, which firstOrNull skips. With dark = true and a blank logo_dark_url,
    // logo_url is used; if every candidate is blank, url is null.
    val url = listOf(if (splash) config.splash_logo_url else "", if (dark) config.logo_dark_url else "", config.logo_url).firstOrNull { it.isNotBlank() }
    // The same bundled painter serves as the direct image, the loading placeholder and the error
    // image.
    val fallback = painterResource(R.drawable.phumi_brand_fallback)
    // With no URL the bundled mark is drawn directly, so no network load is started.
    if (url == null) Image(fallback, null, modifier.clip(RoundedCornerShape(18)), contentScale = ContentScale.Fit)
    else AsyncImage(model = mediaUrl(url), contentDescription = null, modifier = modifier.clip(RoundedCornerShape(18)), placeholder = fallback, error = fallback, contentScale = ContentScale.Fit)
}

/** A small rounded label, e.g. an order or review status. */
@Composable
fun StatusPill(text: String, color: Color = MaterialTheme.colorScheme.primary) {
    // The background is the same color at 14% alpha, so the text keeps full color on a pale tint
    // of itself.
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.14f)) {
        Text(text, Modifier.padding(horizontal = 10.dp, vertical = 3.dp), color = color, style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }
}

@Composable
fun MetricCard(title: String, value: String, caption: String, modifier: Modifier = Modifier) {
    // The title, value and caption stack in a column; only the value is cut to one line with an
    // ellipsis.
    Card(modifier, shape = RoundedCornerShape(18.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
fun LoadingBox() {
    // Fills the width and centres the spinner so it can sit as one item in a list.
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** Product tile of the catalogue grids: image, name, price and a quick add-to-cart button. */
@Composable
fun ProductCard(product: Product, onClick: () -> Unit, onAddToCart: () -> Unit, modifier: Modifier = Modifier) {
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(18.dp)) {
        Column {
            // A null or blank image path becomes a null model, which shows the no_image fallback;
            // a failed load shows the same drawable.
            AsyncImage(
                model = product.image?.takeIf { it.isNotBlank() }?.let(::mediaUrl),
                contentDescription = product.name,
                modifier = Modifier.fillMaxWidth().aspectRatio(1.2f).background(MaterialTheme.colorScheme.surfaceVariant),
                placeholder = painterResource(R.drawable.no_image),
                error = painterResource(R.drawable.no_image),
                fallback = painterResource(R.drawable.no_image),
                contentScale = ContentScale.Crop,
            )
            Column(Modifier.padding(10.dp)) {
                Text(product.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // The store line appears only when store_name is non-null.
                product.store_name?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1) }
                // The price is formatted with the product's own currency and followed by " / " and
                // its unit.
                Text(formatMoney(product.currency, product.price) + " / " + product.unit, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
            // The add button sits inside the clickable card but handles its own tap, so adding to
            // the cart does not also open the product.
            IconButton(onClick = onAddToCart, modifier = Modifier.align(Alignment.End)) { Icon(Icons.Outlined.AddShoppingCart, null) }
        }
    }
}

/** Turns a stored media path into a URL on the backend's host; absolute URLs pass unchanged. */
fun mediaUrl(path: String): String =
    if (path.startsWith("http://") || path.startsWith("https://")) path
    else ApiClient.baseUrl().toHttpUrl().resolve("/" + path.trimStart('/')).toString()
