// Stand-in for the Zego Express RTC SDK's ZegoCustomVideoProcessConfig (the RTC engine is not
// rebuilt).
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoVideoBufferType;

public class ZegoCustomVideoProcessConfig {
    public ZegoVideoBufferType bufferType = ZegoVideoBufferType.RAW_DATA;
}
