// Stand-in for the Zego Express RTC SDK's ZegoPublishChannel (the RTC engine is not rebuilt).
package im.zego.zegoexpress.constants;

public enum ZegoPublishChannel {
    MAIN, AUX
}
