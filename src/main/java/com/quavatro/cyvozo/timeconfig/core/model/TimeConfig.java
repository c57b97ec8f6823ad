/*
 * Gson model of the time-config response; SerializedName maps JSON keys that differ from the field
 * names. Field initializers act as defaults when a key is missing from the response.
 */
package com.quavatro.cyvozo.timeconfig.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimeConfig {

    /**
     * The fetcher and manager treat 0 as the only case that may change the refresh interval and
     * reset the fast-retry budget.
     */
    public int dm_error;     // 错误码
    public String error_msg = "";           //错误信息

    /**
     * Read by the fetcher in seconds: 60 becomes a 60000 ms auto-refresh interval, used only when
     * positive and dm_error is 0.
     */
    public int httpdns_refresh_timeout;//httpdns_refresh
    public int httpdns_buffer;// huttpdns refresh buffer
    public int handshake_timeout; //tcp handshake timeout
    public int heartbeat_interval;  //tcp heartbeat interval
    @SerializedName("ua_login_timeout")
    public int login_timeout;   // login timeount
    public int subscribe_timeout;
    /**
     * Both QoS values are in milliseconds, unlike httpdns_refresh_timeout, which is in seconds.
     */
    public long qos_ack_interval; // QOS消息回ACK的时间，单位毫秒
    public long qos_cache_timeout; // QOS消息缓存的时间, 单位毫秒
    public int link_session;
    @SerializedName("sa_backup_readtimeout")
    public int backup_read_timeout;
    @SerializedName("sa_backup_connect_timeout")
    public int backup_connect_timeout;
    @SerializedName("uaconnect_timeout")
    public int connect_timeout; //tcp connect timeout
    public String[] single_backup_uri; //备份地址

    public ArrayList<String> single_ips;
    public ArrayList<LinkAddress> link_ipv6s;

    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;
    public boolean httpdns_switch;//httpdns开关
    /**
     * IPv6 is preferred unless the response sets this to false.
     */
    public boolean httpdns_ipv6_first = true;
    /**
     * Held as strings: "25" here and "0.2" for the percent.
     */
    public String httpdns_ipv6_leeway = String.valueOf(25); // ipv6服务性能优选的预期差值
    public String httpdns_ipv6_leeway_percent = String.valueOf(0.2); //ipv6服务性能优选的预期百分比偏差

    public Quic quic;
    public ServiceAccessStrategy service_access_strategy;

    public static class Quic {
        public int score;
        public ArrayList<Address> ipv4;
        public ArrayList<Address> ipv6;

        public static class Address {
            public String ip;
            public String port;
        }
    }

    public static class ServiceAccessStrategy {
        public ArrayList<String> mode;
        public ServiceAccessInfo info;

        public static class ServiceAccessInfo {
            public H3 h3;

            public static class H3 {
                public boolean enable;
                public ArrayList<String> hosts;
                public ArrayList<String> keys;
            }
        }
    }


    public static class LinkAddress {
        public String ipv6;
        public String port;

        public LinkAddress() {
        }
    }

    public static class DnsNameIpsInfo {
        public String hostname;
        public ArrayList<String> ip;
        public ArrayList<String> ipv6;
    }
}
