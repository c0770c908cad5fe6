package app.codec

import android.util.Base64

/**
 * Hex and Base64 forms of bytes, for the rule engine's cipher steps.
 */
object CodecUtils {

    private val HEX = "0123456789abcdef".toCharArray()

    /** Lower-case hex text of the bytes. */
    @JvmStatic
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xff
            sb.append(HEX[v ushr 4]).append(HEX[v and 0x0f])
        }
        return sb.toString()
    }

    /** The hex text of the bytes, as bytes. */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): ByteArray = bytesToHexString(bytes).toByteArray()

    /** Base64 (no line breaks) of the bytes. */
    @JvmStatic
    fun bytesToBase64(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)

    /** The bytes a hex text stands for; an odd last digit is dropped. */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray {
        val s = hex.trim()
        val out = ByteArray(s.length / 2)
        for (i in out.indices) {
            out[i] = ((Character.digit(s[i * 2], 16) shl 4) + Character.digit(s[i * 2 + 1], 16)).toByte()
        }
        return out
    }
}
