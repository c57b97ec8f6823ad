/*
 * Runs a foreground service whose ongoing notification opens MainActivity when tapped, passing the
 * current route as the cupidDeepLink extra. onCreate posts a default notification. Each
 * onStartCommand that carries a non-empty title, content and route stores them in the shared
 * fields and reposts the notification under the same id. createForegroundNotification reads those
 * fields and falls back to the app name and a default text when they are empty. stopAll, which
 * onDestroy also calls, removes the notification and stops the service.
 */
package com.talrivan.cupid.push;

import android.app.LauncherActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.R;

public class ForegroundService extends Service {
    private static final String TAG = ForegroundService.class.getSimpleName();
    private static int NOTIFICATION_ID = 1000000;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * These fields are shared between onStartCommand and createForegroundNotification. The initial
     * empty strings make the notification from onCreate show the app name, the default text and an
     * empty cupidDeepLink.
     */
    String title = "";
    String content = "";
    String route = "";

    public ForegroundService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.e(TAG, "onCreate");
            Notification notification = createForegroundNotification();
            // If this fails, the error is only logged and the service keeps running without
            // foreground status.
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.e(TAG, "Failed to register ForegroundMsgReceiver.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            Log.e(TAG, "onStartCommand");
            // The system passes a null intent when it restarts a sticky service; returning
            // START_NOT_STICKY asks it not to restart the service again.
            if (intent == null){
                return START_NOT_STICKY;
            }
            // The fields are overwritten before the emptiness check, so an intent that fails the
            // check still changes what the next notification build will show.
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            route = intent.getStringExtra("route");
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(route)){
                // If title, content or route is missing, the notification is not reposted.
                return super.onStartCommand(intent, flags, startId);
            }
            Notification notification = createForegroundNotification();
            startForeground(NOTIFICATION_ID, notification);

            return super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            e.printStackTrace();
            return super.onStartCommand(intent, flags, startId);

        }
    }

    @Override
    public void onDestroy() {
        try {
            Log.e(TAG, "onDestroy");
            stopAll();
        } catch (Exception e) {
            Log.e(TAG, "Failed to unregister ForegroundMsgReceiver.");
        }

        super.onDestroy();
    }

    private Notification createForegroundNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ID = "notification_channel_foreground_service";
        // From Android O on, a notification must belong to a channel. Creating a channel with an
        // id that already exists does not add a second one, so rebuilding here each time is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence CHANNEL_NAME = "前台保活通知";
                String CHANNEL_DESCRIPTION = "Channel description";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            }

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // NotificationCompat ignores the channel id on versions before O.
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.rl_ic_launcher);
        notificationBuilder.setContentTitle(TextUtils.isEmpty(title)?getAppName(this):title);
        notificationBuilder.setContentText(TextUtils.isEmpty(content)?"运行中，可收到文字及视频通话！":content);
        notificationBuilder.setWhen(System.currentTimeMillis());
        Intent buildIntent = buildIntent();
        // The route becomes the cupidDeepLink extra, which PushLinkExtractor.extract checks as its
        // last source.
        buildIntent.putExtra("cupidDeepLink",route);

        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, every rebuild updates the extras
        // of the same PendingIntent, so a tap carries the latest route.
        PendingIntent intent = PendingIntent.getActivity(this, 1, buildIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);
        return notificationBuilder.build();
    }



    private Intent buildIntent() {
        Intent intent = buildMainActivityIntent();
        return intent;
    }

    private Intent buildLauncherActivityIntent() {
        //点击通知栏打开LauncherActivity
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setComponent(new ComponentName(this, LauncherActivity.class));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return resultIntent;
    }


    private Intent buildMainActivityIntent() {
        //点击通知栏首页打开MainActivity
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resultIntent.setComponent(new ComponentName(this, MainActivity.class));
        // Using the launcher action and category with RESET_TASK_IF_NEEDED brings the app's task
        // forward the way a launcher tap does.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return resultIntent;
    }


    /**
     * 获得应用的名字 比如应用的名字为视频电话，那么直接返回“视频电话”
     */
    public static String getAppName(Context context) {
        // The label resource id comes from the app's own PackageInfo. If the label is not a
        // resource (labelRes 0) or the lookup fails, getString throws and the fixed name below is
        // returned.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            String name = context.getResources().getString(labelRes);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "秀宝宝";
    }

    /**
     * stopForeground(true) removes the notification before stopSelf ends the service.
     */
    public void stopAll(){
        stopForeground(true);
        stopSelf();
    }
}
