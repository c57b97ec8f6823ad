/*
 * Answers Dart queries about the device and its window: screen size, blocking of screen capture,
 * installed accessibility services, and RlDevCheck's development and adb checks, plus a jump to
 * the system developer settings. The channel is kept in a static field and recreated on each
 * attach. The context comes from either the older registerWith path (the activity) or the engine
 * binding (the application context). Window and navigation operations need an attached Activity,
 * read from activityPluginBinding, which is cleared during config changes; when it is absent they
 * change nothing, yet still report success or return false.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.talrivan.cupid.aitiblack.RlAccessibility;
import com.talrivan.cupid.aitiblack.RlAccessibilityModel;
import com.talrivan.cupid.aitiblack.RlDevCheck;
import com.talrivan.cupid.utils.RlScreenUtil;
import com.quavatro.cyvozo.base.utils.GlobalContext;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class RlDevicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private static final String NAME = "plugins.yitaorelian.com/device";

    /**
     * Static, so every instance shares it and the latest attach or registerWith overwrites it.
     */
    static MethodChannel methodChannel;

    private Context mContext;
    /**
     * Null outside an attached activity, including the span between a config-change detach and
     * reattach, because both of those callbacks delegate to the plain detach and attach.
     */
    private ActivityPluginBinding activityPluginBinding;

    public static void registerWith(FlutterActivity activity) {
        methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
        RlDevicePlugin plugin = new RlDevicePlugin();
        plugin.mContext = activity;
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        methodChannel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // A fresh channel object with the same messenger and name clears the handler registered
        // under that name, so the static field is not needed here.
        new MethodChannel(binding.getBinaryMessenger(), NAME).setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activityPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        this.activityPluginBinding = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getScreenWidth": {
                //获取设备width
                int width = RlScreenUtil.getScreenWidth(mContext);
                Log.e("DevicePlugin", "getScreenWidth======" + width);
                result.success(width);
                break;
            }
            case "getScreenHeight": {
                //获取设备height
                int height = RlScreenUtil.getScreenHeight(mContext);
                Log.e("DevicePlugin", "getScreenHeight======" + height);
                result.success(height);
                break;
            }
            // Clears the flag directly instead of going through guardScreen(false), so this path
            // skips the state check and the decor view re-add.
            case "unGuardCaptureScreen": {
                unGuardScreen();
                // true is sent whether or not an activity was attached or the flag change threw.
                result.success(true);
                break;
            }
            case "guardCaptureScreen": {
                guardScreen(true);
                result.success(true);
                break;
            }
            case "getInstalledAccessibilityServiceList": {
                result.success(getInstalledAccessibilityServiceList());
                break;
            }
            case "checkDevelopment": {
                // These checks use the application context from GlobalContext rather than
                // mContext, and their results go to Dart unchanged.
                result.success(RlDevCheck.checkDevelopment(GlobalContext.getAppContext()));
                break;
            }
            case "checkAdb": {
                result.success(RlDevCheck.checkAdb(GlobalContext.getAppContext()));
                break;
            }
            case "jumpToDevelopmentPage": {
                result.success(jumpToDevelopmentPage());
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Returns true only when an activity was attached and startActivity did not throw; a device
     * without that settings screen throws, and the method yields false.
     */
    boolean jumpToDevelopmentPage(){
        boolean started = false;
        try {
            if(activityPluginBinding!=null && activityPluginBinding.getActivity()!=null){
                Activity activity = activityPluginBinding.getActivity();
                Intent intent=new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                activity.startActivity(intent);
                started= true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return started;
    }

    void unGuardScreen(){
        try{
            if(activityPluginBinding!=null && activityPluginBinding.getActivity()!=null) {
                Activity activity = activityPluginBinding.getActivity();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void guardScreen(boolean guard){
        try{
            if(activityPluginBinding!=null && activityPluginBinding.getActivity()!=null) {
                Activity activity = activityPluginBinding.getActivity();
                Window window = activity.getWindow();
                WindowManager windowManager = activity.getWindowManager();

                // 保存原始的标志位
                int originalFlags = window.getAttributes().flags;

                // 如果已经处于目标状态，直接返回
                if (guard && (originalFlags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                    return;
                } else if (!guard && (originalFlags & WindowManager.LayoutParams.FLAG_SECURE) == 0){
                    return;
                }

                // 修改标志位
                if(guard){
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }else{
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }

                // 重新添加 DecorView 以应用更改
                if (ViewCompat.isAttachedToWindow(window.getDecorView())) {
                    windowManager.removeViewImmediate(window.getDecorView());
                    windowManager.addView(window.getDecorView(), window.getAttributes());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serializes the list with Gson into a JSON array string; if fetching or serializing throws,
     * it returns the empty string instead.
     */
    String getInstalledAccessibilityServiceList() {
        String data = "";
        try {
            List<RlAccessibilityModel> serviceList = RlAccessibility.getInstalledAccessibilityServiceList(GlobalContext.getAppContext());
            Gson gson = new Gson();
            data = gson.toJson(serviceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
