/*
 * Gson model for reporting ping results: a list of Info entries, each with host, IP, cost and
 * score strings whose JSON names come from the annotations.
 */
package com.quavatro.cyvozo.ikdnsoptimize.adapter.track;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackPingResult {
    public List<Info> infos = new ArrayList<>();

    public static class Info {
        public String host = "";
        public String ip = "";
        public String cost = "";
        // 网络状态
        @SerializedName("net_status")
        public String netStatus = "";
        // 延时评分
        @SerializedName("net_score")
        public String delayScore = "";
        // 丢包评分
        @SerializedName("stability_score")
        public String stabilityScore = "";
        // 等待评分
        @SerializedName("wait_score")
        public String waitScore = "";

        /**
         * Only host, ip and cost are set here; the status and score fields keep their empty-string
         * defaults.
         */
        public Info(String host, String ip, String cost) {
            this.host = host;
            this.ip = ip;
            this.cost = cost;
        }
    }
}
