/*
 * Starts the app shell with its upload-token URL pointed at a local token service over an object
 * storage server. It then uploads a small file from Dart and reads the returned URL to check the
 * bytes were stored unchanged.
 */
package com.wellara.inke_uploader;

import static org.junit.Assert.assertArrayEquals;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.ObjectStorageServer;
import com.talrivan.servers.UploadTokenServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Job: Dart uploads a file on inke_uploader through a signed URL and gets the URL it is read from. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadJobTest {

    @Test
    public void aFileFromDartIsStoredAndItsUrlReturned() throws Exception {
        ObjectStorageServer storage = new ObjectStorageServer();
        UploadTokenServer tokens = new UploadTokenServer(storage);
        // Written before ShellApp.start, so the uploader asks this token service for its upload
        // URL.
        PreferenceStore.ofString("network.upload_token_url", "").set(tokens.url());
        ShellApp.start();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar.jpg");
        // Five arbitrary bytes; the read-back must match them exactly.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);

        Map<String, Object> args = new HashMap<>();
        args.put("type", "image");
        args.put("filePath", photo.getPath());
        args.put("task", "rolin/avatar");
        // The call returns the readable URL as a String, which the test opens directly.
        String url = (String) DartCalls.call(ShellApp.dart(), "inke_uploader", "upload", args);

        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
