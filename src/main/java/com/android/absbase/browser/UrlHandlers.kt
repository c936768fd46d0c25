package com.android.absbase.browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URISyntaxException

/**
 * Handlers an in-app browser asks, in order, whether they take a link instead of loading it:
 * app schemes, the app market, web pages (left to the browser: taken by none), phone/SMS/mail, and
 * intent: links (with or without their fallback page).
 */
object UrlHandlers {

    fun interface UrlHandler {
        /** True when the link was taken. */
        fun handle(context: Context, uri: Uri): Boolean
    }

    private val WEB = setOf("http", "https", "about", "data", "javascript")
    private val PHONE = setOf("tel", "sms", "smsto", "mailto")

    fun firstUrlHandler() = opening { it.scheme !in WEB && it.scheme !in PHONE && it.scheme != "intent" }

    fun secondUrlHandler() = opening { it.scheme == "market" || it.host == "play.google.com" }

    fun thirdUrlHandler() = UrlHandler { _, _ -> false }

    fun fourthUrlHandler() = opening { it.scheme in PHONE }

    fun fifthUrlHandler() = UrlHandler { context, uri ->
        uri.scheme == "intent" && parseIntent(uri)?.let { intent -> start(context, intent)
                || intent.getStringExtra("browser_fallback_url")
            ?.let { start(context, Intent(Intent.ACTION_VIEW, Uri.parse(it))) } == true } == true
    }

    fun sixthUrlHandler() = UrlHandler { context, uri ->
        uri.scheme == "intent" && parseIntent(uri)?.let { start(context, it) } == true
    }

    /** An intent: link as a browsable intent that names no component; null when malformed. */
    private fun parseIntent(uri: Uri): Intent? = try {
        Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
            selector = null
        }
    } catch (e: URISyntaxException) {
        null
    }

    private fun opening(matches: (Uri) -> Boolean) = UrlHandler { context, uri ->
        matches(uri) && start(context, Intent(Intent.ACTION_VIEW, uri))
    }

    private fun start(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        true
    } catch (e: Exception) {
        false
    }
}
