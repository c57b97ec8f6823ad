// Stand-in for the Zego Express RTC SDK's custom video process callback (the RTC engine is not
// rebuilt): the engine calls these around publishing and for each captured frame.
package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.constants.ZegoPublishChannel;

public abstract class IZegoCustomVideoProcessHandler {
    public void onStart(ZegoPublishChannel channel) {
    }

    public void onStop(ZegoPublishChannel channel) {
    }

    public void onCapturedUnprocessedTextureData(int textureID, int width, int height,
                                                 long referenceTimeMillisecond, ZegoPublishChannel channel) {
    }
}
