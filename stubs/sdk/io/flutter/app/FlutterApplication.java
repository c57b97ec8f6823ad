// Stand-in for Flutter's FlutterApplication (io.flutter.app): the Application base of a Flutter app.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
