/*
 * Holds one protocol message: the fixed binary header fields, the raw body, an optional extended
 * header, and decoded text forms of body and header. Decoder fills the raw fields from the wire,
 * DecryptBody or UnzipBody set text, and Encoder writes the fields back out. When the body or
 * header byte arrays are empty, Encoder derives them from text and headerInJson.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.constant.Version;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.ConnUtils;

import java.nio.charset.Charset;

/**
 *
 *  IM协议
 *
 */
public final class InkeProtocol {
    /**
     * protocol header length
     */
    public static final int HEAD_LENGTH = 24;
    /**
     * protocol body len field start index
     */
    public static final int BODY_LEN_FIELD_START = 18;
    /**
     * protocol body len field length
     */
    public static final int BODY_LEN_FIELD_LENGTH = 2;
    /**
     * protocol head len field length
     */
    public static final int HEAD_LEN_FIELD_LENGTH  = 4;


    public static final Charset ENCODING = Charset.forName("UTF-8");

    public static final byte[] EMPTY_BODY = new byte[]{};

    // 协议头标识
    public UInt8 mark = Mark.MARK_WITH_HEADER;
    // 版本
    public UInt16 version = Version.V_1;
    // 基本信息
    public UInt8 basic = Basic.NORMAL;
    // 命令码
    public UInt16 cmd = null;
    // 消息序号
    public UInt16 seq = null;
    // 用户 ID
    public UInt32 uid = null;
    // session 值
    public UInt32 session = null;
    // 请求返回码
    public UInt16 rescode = UInt16.of(0);
    // 包体部分的长度，该长度不包括 header 部分
    public UInt16 bodyLength = UInt16.of(0);
    // 包体:若有加密,则加密后的包体
    public byte[] body = EMPTY_BODY;
    // 扩展头部长度
    public UInt32 headLen = UInt32.of(0L);

    // 扩展头部
    public byte[] header = EMPTY_BODY;
    // 消息解压解密后的内容
    public String text = "";
    // json数据格式
    public String headerInJson = "";

    /**
     * Checks that the body and header arrays agree with bodyLength and headLen; Decoder calls it
     * only in strict mode, after all fields are read.
     */
    public void validate() {
        ConnUtils.checkState(bodyLength.intValue() >= 0);
        ConnUtils.checkState(body.length == bodyLength.intValue());
        ConnUtils.checkArgument(headLen.longValue() >= 0);
        ConnUtils.checkArgument(header.length == headLen.longValue());
    }

    /**
     * Gives the serialized size: HEAD_LENGTH covers the 20 fixed bytes through bodyLength plus the
     * 4-byte headLen field, so a 10-byte body with a 5-byte header gives 10 + 24 + 5 = 39.
     */
    public int length() {
        return bodyLength.intValue() + HEAD_LENGTH + headLen.rawValue;
    }

    @Override
    public String toString() {
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLen +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
