package com.google.zxing.client.result

/**
 * The text a code of this result holds: scanning that code parses back to the same result. The
 * app's social results carry it as getLink(); core's results get the forms that core's parsers read.
 */
fun ParsedResult.revertRawData(): String = when (this) {
    is WifiParsedResult -> "WIFI:T:$networkEncryption;S:${escape(ssid)};P:${escape(password)};" +
        (if (isHidden) "H:true;" else "") +
        (if (networkEncryption.endsWith("EAP")) "E:$eapMethod;PH2:$phase2Method;" else "") + ";"
    is TelParsedResult -> telURI ?: "tel:$number"
    is EmailAddressParsedResult -> "MATMSG:TO:${escape(tos[0])};SUB:${escape(subject)};BODY:${escape(body)};;"
    is SMSParsedResult -> "smsto:${numbers[0]}" + (body?.let { ":$it" } ?: "")
    is GeoParsedResult -> geoURI
    is LinkResult -> getLink()
    is SpotifyParsedResult -> getLink()
    else -> displayResult
}

/** Core's e-mail result for one address and a body (its constructors are package-private). */
fun emailAddressResult(to: String, body: String) = EmailAddressParsedResult(arrayOf(to), null, null, null, body)

/** Core's geo result without a query (its constructor is package-private). */
fun geoResult(latitude: Double, longitude: Double, altitude: Double) = GeoParsedResult(latitude, longitude, altitude, null)

/** Backslash before the characters that end or split a field in the WIFI: and MATMSG: forms. */
private fun escape(text: String?): String = text.orEmpty().replace(Regex("([\\\\;,:\"])"), "\\\\$1")
