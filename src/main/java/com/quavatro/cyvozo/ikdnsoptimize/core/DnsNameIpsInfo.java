/*
 * One host name with its candidate IPv4 and IPv6 address lists.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import java.util.ArrayList;

public class DnsNameIpsInfo {
    public String hostname;
    public ArrayList<String> ip;
    public ArrayList<String> ipv6;
}
