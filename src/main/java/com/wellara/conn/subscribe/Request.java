/*
 * Encodes one subscribe, unsubscribe or reconnect request for a subscription id as a flat byte
 * body. The body holds a 2-byte action, then domain, group, topic and liveid, each written as a
 * 2-byte length followed by its bytes. build sets liveid and derives topic from the id, while
 * domain and group keep their fixed defaults.
 */
package com.wellara.conn.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

// 订阅request
public final class Request {
    private String domain = "domain";
    private String group = "group";
    private String topic = "";
    private String liveid;

    // 获取 topic后缀 liveid的最后两位
    private static String getLast2Char(String liveid) {
        int len = liveid.length();
        if (len <= 2) {
            return liveid;
        }
        return liveid.substring(len - 2, len);
    }

    static byte[] toBytes(UInt16 action, Request request) {
        byte[] domainBytes = ConnUtils.str2Bytes(request.domain);
        UInt16 domainLen = UInt16.of(domainBytes.length);
        byte[] groupBytes = ConnUtils.str2Bytes(request.group);
        UInt16 groupLen = UInt16.of(groupBytes.length);
        byte[] topicBytes = ConnUtils.str2Bytes(request.topic);
        UInt16 topicLen = UInt16.of(topicBytes.length);
        byte[] liveidBytes = ConnUtils.str2Bytes(request.liveid);
        UInt16 liveidLen = UInt16.of(liveidBytes.length);
        // action 与四个长度字段各占 2 字节，共 10 字节
        int capacity = domainLen.intValue() + 10 + groupLen.intValue() + topicLen.intValue() + liveidLen.intValue();
        ByteBuf buf = Unpooled.buffer(capacity);
        action.writeToByteBuf(buf);
        domainLen.writeToByteBuf(buf);
        buf.writeBytes(domainBytes);
        groupLen.writeToByteBuf(buf);
        buf.writeBytes(groupBytes);
        topicLen.writeToByteBuf(buf);
        buf.writeBytes(topicBytes);
        liveidLen.writeToByteBuf(buf);
        buf.writeBytes(liveidBytes);
        byte[] bytes = buf.array();
        buf.release();
        return bytes;
    }

    public static Request build(String subscribeID) {
        Request params = new Request();
        params.liveid = subscribeID;
        // For id "12345" the topic is "topic_45".
        params.topic = "topic_" + getLast2Char(subscribeID);
        return params;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SubscribeParams{");
        sb.append("domain='").append(domain).append('\'');
        sb.append(", group='").append(group).append('\'');
        sb.append(", topic='").append(topic).append('\'');
        sb.append(", liveid='").append(liveid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
