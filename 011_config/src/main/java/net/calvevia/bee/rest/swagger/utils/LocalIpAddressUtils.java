/*
 * Collects the IPv4 addresses of the machine's active network interfaces, falling back to the
 * loopback address so that callers always get at least one entry.
 */
package net.calvevia.bee.rest.swagger.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本机IP地址
 */
public class LocalIpAddressUtils {

  /**
   * 本机已启用的非回环IPv4地址, 没有时为127.0.0.1
   */
  public static List<String> getLocalIps() {
    List<String> ips = new ArrayList<>();
    try {
      for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (!networkInterface.isUp() || networkInterface.isLoopback()) {
          continue;
        }
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
          // IPv6 addresses are ignored, so a host with only IPv6 configured gets the fallback.
          if (address instanceof Inet4Address) {
            ips.add(address.getHostAddress());
          }
        }
      }
    } catch (SocketException e) {
      // 取不到网卡时用回环地址
    }
    // Also reached after a SocketException, which may leave the list partly filled.
    if (ips.isEmpty()) {
      ips.add("127.0.0.1");
    }
    return ips;
  }
}
