// Stand-in for the Zego Express RTC engine (not rebuilt; in the app the Zego Flutter plug-in, which
// is not in the tree, creates it, so here the one engine always exists). It encodes and sends
// nothing: publishing hands each camera frame to the custom video process handler when custom
// processing is on, and counts the frames the handler sends back (or the raw frame otherwise).
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

public class ZegoExpressEngine {
    private static final ZegoExpressEngine ENGINE = new ZegoExpressEngine();

    private IZegoCustomVideoProcessHandler processHandler;
    private boolean customProcessing;
    private boolean publishing;
    private int sentFrames;
    private int lastSentTexture = -1;

    public static ZegoExpressEngine getEngine() {
        return ENGINE;
    }

    public void enableCustomVideoProcessing(boolean enable, ZegoCustomVideoProcessConfig config) {
        customProcessing = enable;
    }

    public void setCustomVideoProcessHandler(IZegoCustomVideoProcessHandler handler) {
        processHandler = handler;
    }

    public void startPublishingStream(String streamID) {
        publishing = true;
        if (customProcessing && processHandler != null) {
            processHandler.onStart(ZegoPublishChannel.MAIN);
        }
    }

    /** The camera's delivery of one captured frame (a GL texture) while publishing. */
    public void onCameraFrame(int textureID, int width, int height, long timeMillis) {
        if (!publishing) {
            return;
        }
        if (customProcessing && processHandler != null) {
            processHandler.onCapturedUnprocessedTextureData(textureID, width, height, timeMillis, ZegoPublishChannel.MAIN);
        } else {
            sendCustomVideoProcessedTextureData(textureID, width, height, timeMillis);
        }
    }

    public void sendCustomVideoProcessedTextureData(int textureID, int width, int height, long referenceTimeMillisecond) {
        sentFrames++;
        lastSentTexture = textureID;
    }

    public int getSentFrameCount() {
        return sentFrames;
    }

    public int getLastSentTexture() {
        return lastSentTexture;
    }
}
