/*
 * Snapshots each network interface that OSHI reports: name, MAC, IPv4 addresses, bytes received
 * and sent, and link speed. Only createNetDtos builds instances. It wraps each entry of
 * getHardware().getNetworkIFs() and returns an empty list when there are none. The byte counters
 * are cumulative, so measuring throughput needs two snapshots.
 */
package net.calvevia.bee.rest.admin.client.dto.monitor;

import java.util.ArrayList;
import java.util.List;

import net.calvevia.bee.rest.admin.client.utils.SystemInfoUtils;

import oshi.hardware.NetworkIF;

/**
 * 网卡：地址及收发字节数
 */
public class NetworkDto {
    private String name;
    private String macaddr;
    private String[] ipv4addr;
    private Long bytesRecv;
    private Long bytesSent;
    private Long speed;

    private NetworkDto(NetworkIF networkIF) {
        this.name = networkIF.getName();
        this.macaddr = networkIF.getMacaddr();
        this.ipv4addr = networkIF.getIPv4addr();
        this.bytesRecv = networkIF.getBytesRecv();
        this.bytesSent = networkIF.getBytesSent();
        this.speed = networkIF.getSpeed();
    }

    public static List<NetworkDto> createNetDtos() {
        List<NetworkDto> networkDtos = new ArrayList<>();
        for (NetworkIF networkIF : SystemInfoUtils.getHardware().getNetworkIFs()) {
            networkDtos.add(new NetworkDto(networkIF));
        }
        return networkDtos;
    }

    public String getName() {
        return name;
    }

    public String getMacaddr() {
        return macaddr;
    }

    /**
     * Returns the array held since construction, so changing its elements changes this snapshot.
     */
    public String[] getIpv4addr() {
        return ipv4addr;
    }

    public Long getBytesRecv() {
        return bytesRecv;
    }

    public Long getBytesSent() {
        return bytesSent;
    }

    public Long getSpeed() {
        return speed;
    }
}
