/*
 * Unit-tests IPSelectionAlgorithm.getSelectedIp, which takes an IPv4 IPCost, an IPv6 IPCost (an
 * address and a cost) and a flag, and returns the addresses with the preferred one first.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;

public class IpSelectionTest {

    /**
     * Java prints ::1 in full form as 0:0:0:0:0:0:0:1, which is the form the assertions compare
     * against.
     */
    private static String first(List<InetAddress> addresses) {
        return addresses.get(0).getHostAddress();
    }

    @Test
    public void ipv6LeadsOnlyWithinTheLeeway() {
        IPCost v4 = new IPCost("127.0.0.1", 100);
        // At 120 ms against 100 ms, IPv6 is 20 ms behind, within the 25 ms leeway, so it leads.
        assertEquals("0:0:0:0:0:0:0:1", first(IPSelectionAlgorithm.getSelectedIp(v4, new IPCost("::1", 120), true)));
        // 30 ms slower: past both the 25 ms leeway and 20 % of 100 ms
        List<InetAddress> slowV6 = IPSelectionAlgorithm.getSelectedIp(v4, new IPCost("::1", 130), true);
        assertEquals("127.0.0.1", first(slowV6));
        // The slower address is kept in second place, not dropped.
        assertEquals(2, slowV6.size());
        // at 200 ms the 20 % (40 ms) allows what the 25 ms leeway does not
        assertEquals("0:0:0:0:0:0:0:1", first(IPSelectionAlgorithm.getSelectedIp(new IPCost("127.0.0.1", 200), new IPCost("::1", 235), true)));
        // With the flag false, IPv4 leads even though IPv6 is 50 ms faster.
        assertEquals("127.0.0.1", first(IPSelectionAlgorithm.getSelectedIp(v4, new IPCost("::1", 50), false)));
        // With no IPv4, IPv6 leads even at 500 ms with the flag false.
        assertEquals("0:0:0:0:0:0:0:1", first(IPSelectionAlgorithm.getSelectedIp(null, new IPCost("::1", 500), false)));
        // When both costs are null, the result is an empty list.
        assertTrue(IPSelectionAlgorithm.getSelectedIp(null, null, true).isEmpty());
    }
}
