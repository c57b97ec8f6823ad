// Stand-in for the Zego Express RTC SDK's ZegoVideoBufferType (the RTC engine is not rebuilt).
package im.zego.zegoexpress.constants;

public enum ZegoVideoBufferType {
    UNKNOWN, RAW_DATA, GL_TEXTURE_2D
}
