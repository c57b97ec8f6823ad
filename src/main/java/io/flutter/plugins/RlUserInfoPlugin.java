/*
 * Keeps the user id and the test-environment flag consistent between Dart and native code, backed
 * by the SharedPreferences file that Flutter's shared_preferences plugin uses. Dart pushes values
 * through the account channel. Native code reads them through the static getters, which lazily
 * open the preferences from any Context. The uid is cached in a static field, so reads after
 * setUid skip the preferences lookup.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlUserInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  /**
   * In-memory uid. It stays empty until setUid runs, and until then getUid falls back to the
   * stored network_uid.
   */
  private static String sUid = "";
  private static final String NAME = "com.talrivan.cupid/account";
  private static final String SHARED_PREFERENCES_NAME = "FlutterSharedPreferences";
  /**
   * Opened once per process by createPrefsIfNeeded; setIsTestEnv uses it without opening it first.
   */
  private static SharedPreferences preferences;

  public static void registerWith(FlutterActivity activity) {
    if (activity.hasPlugin(NAME)) {
      return;
    }
    final RlUserInfoPlugin instance = new RlUserInfoPlugin();
    MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
    channel.setMethodCallHandler(instance);
    createPrefsIfNeeded(activity);
  }

  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
    channel.setMethodCallHandler(this);
    createPrefsIfNeeded(binding.getApplicationContext());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("setUid")) { //flutter库跟native库通信，flutter更新uid，native库也更新，因为2边需要保持一致性
      String uid = call.argument("uid");
      if (uid != null) {
        setUid(uid);
        // commit writes synchronously, so the stored value is on disk before the reply is sent.
        preferences.edit().putString("network_uid", uid).commit();
      }
    } else if (call.method.equals("isTestEnv")) {
      try {
        // A missing or non-boolean argument makes the cast or unboxing throw. The error is only
        // logged, and Dart still gets success(null).
        setIsTestEnv(call.argument("isTestEnv"));
      } catch (Exception e) {
        Log.e("cupid:CupidConfig", e.getMessage());
      }
    } else if (call.method.equals("checkIsChineseCharacter")) {
      String str = call.argument("content");
      result.success(isAllChineseCharacter(str));
      return;
    }
    result.success(null);
  }

  /**
   * Empty or null input gives false. Otherwise every char must lie in isChinese's range, e.g. "你好"
   * is true and "你a" is false. Characters outside the Basic Multilingual Plane arrive as surrogate
   * pairs and so fail.
   */
  public static boolean isAllChineseCharacter(String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }

    char[] content = str.toCharArray();
    for (char i : content) {
      if (!isChinese(i)) {
        return false;
      }
    }
    return true;
  }

  public static String getUid(Context context) {
    String uid = sUid;
    if (TextUtils.isEmpty(uid)) {
      createPrefsIfNeeded(context);
      uid = preferences.getString("network_uid", "");
    }
    return uid;
  }

  public static void setUid(String uid) {
    sUid = uid;
  }

  private static void createPrefsIfNeeded(Context context) {
    if (preferences == null) {
      preferences =
          context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
  }

  public static boolean getIsTestEnv(Context context) {
    createPrefsIfNeeded(context);
    // Defaults to true when nothing has been stored yet.
    return preferences.getBoolean("key_is_test_env", true);
  }

  public static void setIsTestEnv(boolean test) {
    preferences.edit().putBoolean("key_is_test_env", test).commit();
  }

  public static boolean isNetworkDebugEnable(Context context) {
    createPrefsIfNeeded(context);
    // The flutter. prefix is how Dart's shared_preferences plugin names its keys in this file, so
    // this reads a flag set from Dart as key_enable_network_debug.
    return preferences.getBoolean("flutter.key_enable_network_debug", false);
  }

  public static boolean isChinese(char c) {
    return c >= 0x4E00 && c <= 0x9FBB;
  }
}
