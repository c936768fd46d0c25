/*
 * Extension helpers for walking and converting JSON, formatting dates, Base64, CRC32 and AES on
 * byte arrays, with CodecUtils forwarding two of them. The key-path lookups chain together:
 * getBySiameseKeys splits a string into keys, getByKeysArray spreads them, and getByKeys walks the
 * nested objects.
 */
package com.android.absbase.utils

import java.text.SimpleDateFormat
import java.util.Base64 as Base64Codec
import java.util.Date
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

/** The extensions below as calls on CodecUtils. */
object CodecUtils {
    fun toMap(json: JSONObject) = json.toMap()
    fun formatDate(time: Long) = time.formatDate()
}

fun Long.formatDate(pattern: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(
        pattern).format(Date(this))

/**
 * Treats keys as a path through nested objects. Once a step reaches a missing key or a value that
 * is not an object, out stays null and the default supplier, if any, is invoked. For
 * {"a":{"b":1}}, the keys a,b give 1, while a,b,c or an empty key list give the default.
 */
fun JSONObject.getByKeys(default:(() -> Any)?, vararg keys: String) :Any? {
    var out: Any? = null
    var iter = 0

    for (e in keys) {
        when (iter++) {
            0 -> out = opt(e)
            else -> out = when (out) {
                is JSONObject -> out.opt(e)
                else ->  null
            }
        }
    }

    return if (out != null) out else default?.invoke()
}

fun JSONObject.getByKeysArray(keys: Array<String>, d:(() -> Any)?) = getByKeys(d, *keys)

fun JSONObject.getBySiameseKeys(keys: String, separator: String = "/", d:(() -> Any)? = null)
        = getByKeysArray(keys.split(separator).toTypedArray(), d = d)

/**
 * Recurses into nested objects and arrays, so the result holds only maps, lists and leaf values.
 */
fun JSONObject.toMap(): HashMap<String, Any> {
    val ret = HashMap<String, Any>()
    for (key in keys()) {
        val value = opt(key)
        when (value) {
            is JSONObject -> ret[key] = value.toMap()
            is JSONArray -> ret[key] = value.toList()
            else -> ret[key] = value
        }
    }
    return ret
}

fun JSONArray.toList(): ArrayList<Any> {
    val map = ArrayList<Any>()
    for (i in 0 until length()) {
        when (val element = opt(i)) {
            is JSONArray -> map.add(element.toList())
            is JSONObject -> map.add(element.toMap())
            else -> map.add(element)
        }
    }
    return map
}

fun ByteArray.toBase64() = Base64Codec.getEncoder().encodeToString(this)

fun ByteArray.toCrc32Long() = CRC32().apply { update(this@toCrc32Long) }.value

/**
 * Renders the CRC as lowercase hex without leading zeros.
 */
@Throws(Exception::class)
fun ByteArray.toCrc32() = java.lang.Long.toHexString(toCrc32Long())

@Throws(Exception::class)
fun ByteArray.aesEncrypt(key: ByteArray) = Cipher.getInstance("AES/ECB/PKCS5Padding").run {
    init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
    doFinal(this@aesEncrypt)
}

@Throws(Exception::class)
fun ByteArray.aesDecrypt(key: ByteArray) = Cipher.getInstance("AES/ECB/PKCS5Padding").run {
    init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
    doFinal(this@aesDecrypt)
}
