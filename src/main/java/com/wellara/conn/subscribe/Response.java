/*
 * Decodes a subscribe reply laid out like Request's body, except that a 2-byte status takes the
 * place of the action. After the status come domain, group, topic and liveid, each as a 2-byte
 * length followed by its bytes. parse reads these fields in that fixed order from a copy of the
 * input. The length fields are used only while parsing and by toString.
 */
package com.wellara.conn.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class Response {
    public UInt16 stat;
    private UInt16 domain_len;
    public String domain;
    private UInt16 group_len;
    public String group;
    private UInt16 topic_len;
    public String topic;
    private UInt16 liveid_len;
    public String liveid;

    static Response parse(byte[] input) {
        Response response = new Response();
        // Netty read methods throw IndexOutOfBoundsException if the input ends before a declared
        // length is filled.
        ByteBuf buf = Unpooled.copiedBuffer(input);
        response.stat = UInt16.readFromByteBuf(buf);
        response.domain_len = UInt16.readFromByteBuf(buf);
        response.domain = readString(buf, response.domain_len);
        response.group_len = UInt16.readFromByteBuf(buf);
        response.group = readString(buf, response.group_len);
        response.topic_len = UInt16.readFromByteBuf(buf);
        response.topic = readString(buf, response.topic_len);
        response.liveid_len = UInt16.readFromByteBuf(buf);
        response.liveid = readString(buf, response.liveid_len);
        return response;
    }

    /**
     * readBytes into a destination buffer fills all of its writable space, which is exactly len
     * bytes, so the array holds only this string; a length of 0 gives an empty string source.
     */
    private static String readString(ByteBuf buf, UInt16 len) {
        ByteBuf tmp = Unpooled.buffer(len.intValue());
        buf.readBytes(tmp);
        byte[] bytes = tmp.array();
        tmp.release();
        return ConnUtils.bytes2Str(bytes);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SubscribeResponse{");
        sb.append("stat=").append(stat);
        sb.append(", domain_len=").append(domain_len);
        sb.append(", domain='").append(domain).append('\'');
        sb.append(", group_len=").append(group_len);
        sb.append(", group='").append(group).append('\'');
        sb.append(", topic_len=").append(topic_len);
        sb.append(", topic='").append(topic).append('\'');
        sb.append(", liveid_len=").append(liveid_len);
        sb.append(", liveid='").append(liveid).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
