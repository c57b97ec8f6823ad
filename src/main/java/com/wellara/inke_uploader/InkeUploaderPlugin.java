/*
 * Sends file uploads from Flutter to the upload manager over the inke_uploader channel, and also
 * answers a platform-version query. The upload reply is sent only after the manager calls back:
 * with the URL on success, or with null on failure.
 */
package com.wellara.inke_uploader;

import android.os.Build;

import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;

public class InkeUploaderPlugin implements MethodChannel.MethodCallHandler {
  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_uploader");
    channel.setMethodCallHandler(new InkeUploaderPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("upload")) {
      // All three arguments are read without checks; task reaches the manager only inside the
      // extra map, under the "task" key.
      String type = call.argument("type");
      String filePath = call.argument("filePath");
      String task = call.argument("task");
      HashMap<String, String> map = new HashMap<>();
      map.put("task", task);
      // The reply waits for the listener, which is why result is final and captured by the
      // anonymous class.
      IKUploadManager.getInstance().uploadResourceWithType(type, filePath, map, new UploadListener() {
        @Override
        public void onSuccess(String url, String md5) {
          result.success(url);
        }

        @Override
        public void onFailure(int code, String msg) {
          // A failure still replies with success, using null, so Dart gets null instead of an
          // exception, and code and msg are discarded.
          result.success(null);
        }

        // Progress and start callbacks send nothing to Dart.
        @Override
        public void onProgress(long size, long process) {

        }

        @Override
        public void onStart() {

        }
      });
    }
    else {
      result.notImplemented();
    }
  }
}
