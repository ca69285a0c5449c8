package com.garterel.cisco.ucs.client

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.logging.ExUnoLogger
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException

class HostAddressHelper : IHostAddressHelper {

    /**
     * If it's an IPv6 address, we need to wrap in brackets []
     */
    override fun getHostAddress(host: String): String {
        val inetAddress: InetAddress
        try {
            inetAddress = InetAddress.getByName(host)
        } catch (e: SecurityException) {
            ExUnoLogger.warn("Cannot parse host address [${host}] to an InetAddress Type.")
            ExUnoLogger.debug(e.message, e)
            // A security refusal falls back to the raw host. An unknown host is fatal instead.
            return host
        } catch (e: UnknownHostException) {
            ExUnoLogger.error("Cannot parse host address [${host}] to an InetAddress Type.")
            ExUnoLogger.debug(e.message, e)
            throw ExUnoException(e)
        }

        // IPv6 addresses must be bracketed to be used in a URL. The resolved form is wrapped, so a
        // host name or an already bracketed literal gives one valid bracketed address.
        return if (inetAddress is Inet6Address) {
            "[${inetAddress.hostAddress}]"
        } else {
            // Hostnames and IPv4 come back as the resolved numeric address, so a DNS lookup may
            // happen here.
            inetAddress.hostAddress
        }
    }
}
