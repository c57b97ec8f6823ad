/*
 * Checks two channel sources that Dart reads after a normal start. A temporary zip stands in for
 * the installed APK, and the hume channel must return that zip's comment as the channel.
 * Overriding the ro.build.version.emui property and registering TrackProvider under the market
 * authority lets the market channel's query reach a local provider. The provider records the
 * selection it was given, so the test can check which package was asked about.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The install channel: the one written in the installed APK, and the Huawei market's track id. */
@RunWith(RobolectricTestRunner.class)
public class ShellChannelTest {

    @Test
    public void installChannelsComeFromTheApkAndTheHuaweiMarket() throws Exception {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        Application app = RuntimeEnvironment.getApplication();
        // Only the zip comment matters for the channel. One empty entry is enough to make the file
        // a valid archive.
        File apk = File.createTempFile("installed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.closeEntry();
            zip.setComment("hume_7");
        }
        // Pointing sourceDir at the temp file makes the app read it as its own installed APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("hume_7", DartCalls.call(dart, "com.talrivan.cupid/hume", "getChannel", null));

        // The EMUI property is set before the market call, so the code takes its market branch.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1.0");
        Robolectric.setupContentProvider(TrackProvider.class, "com.huawei.appmarket.commondata");
        assertEquals("track-7", DartCalls.call(dart, "com.talrivan.cupid/huawei_market_channel", "getMarketTrackId", null));
        // The selection the query sent must be this app's package name.
        assertEquals(app.getPackageName(), TrackProvider.selection);
    }

    /** The app market's provider: answers the track id of the package named in the selection. */
    public static class TrackProvider extends ContentProvider {
        /**
         * Static, so the test can read the selection the engine's query passed after the call
         * returns. It keeps only the latest query.
         */
        static String selection;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            TrackProvider.selection = selection;
            MatrixCursor row = new MatrixCursor(new String[]{"track_id"});
            row.addRow(new Object[]{"track-7"});
            // Only the /item/3 path gets the track-7 row. Any other path gets null, so a query on
            // the wrong path makes the channel call fail the assertion.
            return "/item/3".equals(uri.getPath()) ? row : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
