package com.calvenia.vpn.util;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;

public class PortPicker {

    public static final Inet6Address wildcardIpv6Address;
    public static final InetAddress wildcardIpv4Address;

    static {
        try {
            wildcardIpv6Address = Inet6Address.getByAddress("::",
                    new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0);

            wildcardIpv4Address = InetAddress.getByAddress(new byte[] {0, 0, 0, 0});
        } catch (UnknownHostException e) {
            // Should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * Attempts to find a port that is free for both TCP and UDP on the IPv4
     * and IPv6 wildcard addresses.
     *
     * @param avoidReusePorts ports that must not be returned
     * @return a free port, or null if none was found
     */
    public static Integer findFreePort(ArrayList avoidReusePorts) {
        {
            // First attempt randomly searching for a port in the range
            // 15000-25000
            Random r = new Random();

            for (int i = 0; i < 10; ++i) {
                // nextInt(10001) returns 0 to 10000, which gives ports 15000 to 25000 inclusive.
                int port = r.nextInt(10001) + 15000;

                // Redraws the port until it falls outside avoidReusePorts.
                while (!avoidReusePorts.isEmpty() && avoidReusePorts.contains(port)) {
                    port = r.nextInt(10001) + 15000;
                }

                InetSocketAddress ipv4 = new InetSocketAddress(wildcardIpv4Address, port);
                InetSocketAddress ipv6 = new InetSocketAddress(wildcardIpv6Address, port);

                // Port is only a good port if it works on IPv4 and IPv6 stacks
                if (tryBindTcp(ipv6) != null && tryBindTcp(ipv4) != null) {
                    // Ports are only good if they can be used by both UDP and TCP
                    ipv4 = new InetSocketAddress(wildcardIpv4Address, port);
                    ipv6 = new InetSocketAddress(wildcardIpv6Address, port);

                    // Every probe closes its socket before returning. The port is therefore only
                    // known to be free at the moment it was probed.
                    if (tryBindUdp(ipv6) != null && tryBindUdp(ipv4) != null) {
                        return port;
                    }
                }
            }
        }
        // Then let the system choose a port
        for (int i = 0; i < 10; ++i) {
            // Port 0 asks the OS to pick an ephemeral port, which is then checked like a random
            // one.
            InetSocketAddress ipv4 = new InetSocketAddress(wildcardIpv4Address, 0);
            InetSocketAddress ipv6 = new InetSocketAddress(wildcardIpv6Address, 0);

            Integer port = null;

            // IPv6 is tried first and IPv4 only if IPv6 fails. The TCP check here passes on one
            // stack, unlike the random phase, which requires both.
            if ((port = tryBindTcp(ipv6)) == null) {
                if ((port = tryBindTcp(ipv4)) == null) {
                    continue;
                }
            }

            if (!avoidReusePorts.isEmpty() && avoidReusePorts.contains(port))
                continue;

            ipv4 = new InetSocketAddress(wildcardIpv4Address, port);
            ipv6 = new InetSocketAddress(wildcardIpv6Address, port);

            if (tryBindUdp(ipv6) != null && tryBindUdp(ipv4) != null) {
                return port;
            }
        }

        // Reached after all 20 attempts fail: 10 random and 10 chosen by the system.
        return null;
    }

    public static Integer tryBindTcp(InetSocketAddress addr) {
        try (Socket receiversocket = new Socket()){
            receiversocket.bind(addr);
            final int rval = receiversocket.getLocalPort();
            // getLocalPort returns -1 when the socket is not bound, so any value of 0 or less is
            // reported as null.
            return rval <= 0 ? null : rval;
        } catch (IOException ioe) {
            return null;
        }
    }

    public static Integer tryBindUdp(InetSocketAddress addr) {
        try (DatagramSocket receiversocket = new DatagramSocket(addr)){
            int localPort = receiversocket.getLocalPort();
            return localPort <= 0 ? null : localPort;
        } catch (SocketException ioe) {
            return null;
        }
    }
}
