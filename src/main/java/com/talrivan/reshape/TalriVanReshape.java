/*
 * Registers on CHANNEL and builds a TalriVanBeauty that shares the same channel. Each Dart method
 * is turned into the matching ReshapeBeauty call after its arguments are unboxed with defaults.
 * Known methods are answered with success(null) after the call returns, and unknown ones with
 * notImplemented. The orientation sensor is started on attach and stopped on detach.
 */
package com.talrivan.reshape;

import android.content.Context;

import androidx.annotation.NonNull;

import com.talrivan.reshape.videofilter.TalriVanBeauty;
import com.talrivan.reshape.videofilter.ZegoBytedEffectsVideoProcess;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Beauty and effects on the published video: hands Dart's calls on CHANNEL to a ReshapeBeauty,
 * whose events go back to Dart on the same channel. Single values come as the call's arguments,
 * several as a map. Keeps the orientation sensor running while attached.
 */
public class TalriVanReshape implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.talrivan.cupid/talrivan_reshape";

    private MethodChannel mChannel;
    private ReshapeBeauty mBeauty;
    private Context mContext;

    /** What Dart can ask of the beauty pipeline. */
    public interface ReshapeBeauty {
        void setBeautyLogEnable(boolean logEnable, String logLevel);

        void enableBeautyPipeLine(boolean isEnable);

        void enableBeautyControl(int maxFailCount, boolean enableTrack, boolean returnEnable);

        void enableExternalVideoFilterFactory(Boolean enable);

        void enableReshapeBeauty(Boolean isEnable);

        void setLicensePath(String path);

        void setBeautyModelPath(String path);

        void startBeauty();

        void initByteEffect();

        void disposeByteEffect();

        void loadResource(boolean forceUnZip);

        void setComposeNodes(List<String> nodes);

        void updateComposerNodeIntensity(String node, String key, Double intensity);

        void setFilter(String path);

        void updateFilterIntensity(Double intensity);

        void appendComposeNodes(List<String> nodes);

        void setSticker(String path);

        void closeAsyncRender(Boolean isAsyncRender);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mContext = binding.getApplicationContext();
        mChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        // The beauty object exists before the handler is registered, so no incoming call can reach
        // a null mBeauty.
        mBeauty = new TalriVanBeauty(mContext, mChannel);
        mChannel.setMethodCallHandler(this);
        // The sensor runs for the whole time the plugin is attached to the engine, not only while
        // beauty is enabled.
        ZegoBytedEffectsVideoProcess.startOrientationSensor(mContext);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mChannel.setMethodCallHandler(null);
        ZegoBytedEffectsVideoProcess.stopOrientationSensor();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every known case breaks to the shared success reply below. Only the default branch
        // returns early with notImplemented.
        switch (call.method) {
            case "setBeautyLogEnable":
                // Boolean.TRUE.equals turns a missing or non-boolean logEnable into false instead
                // of throwing on unboxing.
                mBeauty.setBeautyLogEnable(Boolean.TRUE.equals(call.argument("logEnable")), call.argument("logLevel"));
                break;
            case "enableBeautyPipeLine":
                mBeauty.enableBeautyPipeLine(Boolean.TRUE.equals(call.arguments));
                break;
            case "enableBeautyControl":
                Integer maxFailCount = call.argument("maxFailCount");
                // A missing maxFailCount becomes 0. returnEnable stays true unless Dart sends an
                // explicit false, unlike enableTrack, which needs an explicit true.
                mBeauty.enableBeautyControl(maxFailCount == null ? 0 : maxFailCount,
                        Boolean.TRUE.equals(call.argument("enableTrack")), !Boolean.FALSE.equals(call.argument("returnEnable")));
                break;
            case "enableExternalVideoFilterFactory":
                // The generic arguments() casts to the parameter type. A missing argument passes
                // null to the Boolean parameter, and a value of another type throws
                // ClassCastException here.
                mBeauty.enableExternalVideoFilterFactory(call.arguments());
                break;
            case "enableReshapeBeauty":
                mBeauty.enableReshapeBeauty(call.arguments());
                break;
            case "setLicensePath":
                mBeauty.setLicensePath(call.arguments());
                break;
            case "setBeautyModelPath":
                mBeauty.setBeautyModelPath(call.arguments());
                break;
            case "startBeauty":
                mBeauty.startBeauty();
                break;
            case "initByteEffect":
                mBeauty.initByteEffect();
                break;
            case "disposeByteEffect":
                mBeauty.disposeByteEffect();
                break;
            case "loadResource":
                mBeauty.loadResource(Boolean.TRUE.equals(call.arguments));
                break;
            case "setComposeNodes":
                mBeauty.setComposeNodes(call.arguments());
                break;
            case "updateComposerNodeIntensity":
                // The value is read as a Number because Dart may send a whole number as an
                // Integer. doubleValue turns 1 into 1.0, and an absent value stays null.
                Number intensity = call.argument("intensity");
                mBeauty.updateComposerNodeIntensity(call.argument("node"), call.argument("key"),
                        intensity == null ? null : intensity.doubleValue());
                break;
            case "setFilter":
                mBeauty.setFilter(call.arguments());
                break;
            case "updateFilterIntensity":
                // The single argument is converted the same way as updateComposerNodeIntensity's
                // intensity, so a Dart int such as 1 reaches the beauty as 1.0.
                Number filterIntensity = call.arguments();
                mBeauty.updateFilterIntensity(filterIntensity == null ? null : filterIntensity.doubleValue());
                break;
            case "appendComposeNodes":
                mBeauty.appendComposeNodes(call.arguments());
                break;
            case "setSticker":
                mBeauty.setSticker(call.arguments());
                break;
            case "closeAsyncRender":
                mBeauty.closeAsyncRender(call.arguments());
                break;
            default:
                result.notImplemented();
                return;
        }
        // Success is sent as soon as the beauty method returns. An exception it throws skips this
        // line, and the channel handles it instead.
        result.success(null);
    }
}
