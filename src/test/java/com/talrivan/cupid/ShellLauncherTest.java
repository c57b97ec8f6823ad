/*
 * Covers parts of the app's start that need no screen. The smid device id appears only after
 * consent, reaches the tracker atoms and stays the same across later creates. The channel is read
 * from the zip comment of the installed APK, trimmed, with a fixed default when there is none.
 * Memory trims at a listed level write to the logger's file, and an unlisted level writes nothing.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.TrackerAtomManager;

import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.cupid.utils.RlPrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the app's own start sets going besides the screens: device ids, channel, memory log, provider. */
@RunWith(RobolectricTestRunner.class)
public class ShellLauncherTest {

    @Test
    public void afterConsentTheDeviceIdGoesWithEachTrackerUpload() {
        RlTrackerArgumentsManager args = RlTrackerArgumentsManager.getInstance();
        RlLauncher.onAppCreate();
        // Before consent, onAppCreate leaves the smid empty.
        assertEquals("no device id before consent", "", args.getSmid());

        RlPrivacyUtils.setAgreed();
        RlLauncher.onAppCreate();
        // The id arrives asynchronously after the second create, so the test polls until it is
        // non-empty.
        DartCalls.waitUntil(() -> !args.getSmid().isEmpty(), "no smid after consent");
        String smid = args.getSmid();
        // The same value must go out with every tracker upload through the atom map under smid.
        assertEquals(smid, TrackerAtomManager.getInstance().getAtomMap().get("smid"));
        // The same install keeps its id.
        RlLauncher.onAppCreate();
        assertEquals(smid, args.getSmid());
    }

    @Test
    public void theChannelIsReadFromTheInstalledApkElseTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no zip comment, the default channel is returned.
        assertEquals("TG000107661", channelOf(app, null));
        // Surrounding spaces and the newline are trimmed.
        assertEquals("huawei_01", channelOf(app, " huawei_01\n"));
        assertEquals("ROLIN2.4.50_Android", RlTrackerArgumentsManager.getInstance().getCv(app));
    }

    /** A fresh manager reads an APK whose zip comment is the given channel. */
    private static String channelOf(Application app, String comment) throws Exception {
        File apk = File.createTempFile("installed", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // A new instance built through the non-public constructor reads the channel for this APK,
        // not through the shared instance.
        java.lang.reflect.Constructor<RlTrackerArgumentsManager> c = RlTrackerArgumentsManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance().getChannel(app);
    }

    @Test
    public void theMainProcessLogsMemoryTrims() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("log").toFile();
        IKLog.getLoggerConfig().logPath = dir.getPath();
        // Two trims: a listed level, then COMPLETE minus one, which the observer does not log.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE - 1);
        // The fresh directory is expected to hold exactly one log file, read as UTF-8.
        File[] logs = dir.listFiles();
        String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("I/MemoryObserver: TRIM_MEMORY_UI_HIDDEN"));
        assertTrue(log.contains("App占用总内存"));
        // Exactly two lines mean the listed level wrote both checked lines and the unlisted level
        // added none.
        assertEquals("an unlisted level logs nothing", 2, log.split("\n").length);
    }
}
