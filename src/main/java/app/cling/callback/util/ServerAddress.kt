package app.cling.callback.util

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The address renderers reach this device's local file server at: the first IPv4 address of an
 * interface that is up and not loopback, or 127.0.0.1 when there is none.
 */
object ServerAddress {
    val host: String
        get() {
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces() ?: return "127.0.0.1"
                for (ni in interfaces) {
                    if (!ni.isUp || ni.isLoopback) continue
                    for (addr in ni.inetAddresses) {
                        if (addr is Inet4Address && !addr.isLoopbackAddress) {
                            return addr.hostAddress ?: continue
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return "127.0.0.1"
        }
}
