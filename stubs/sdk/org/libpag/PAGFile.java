// Stand-in for libpag's PAGFile (the native PAG decoder and renderer are not rebuilt). Load reads
// the file and accepts it only when it starts with the "PAG" magic; the stand-in decodes no layers,
// so a loaded file has no editable texts or images, no audio and a one-second timeline.
package org.libpag;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class PAGFile extends PAGComposition {
    private static final long STAND_IN_DURATION_US = 1_000_000L;

    private PAGFile() {
        durationUs = STAND_IN_DURATION_US;
    }

    public static PAGFile Load(AssetManager manager, String path) {
        try {
            return load(manager.open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static PAGFile Load(String path) {
        try {
            return load(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    private static PAGFile load(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            boolean pag = data.length >= 3 && data[0] == 'P' && data[1] == 'A' && data[2] == 'G';
            return pag ? new PAGFile() : null;
        }
    }

    public int numTexts() {
        return 0;
    }

    public PAGText getTextData(int index) {
        return null;
    }

    public void replaceText(int index, PAGText text) {
    }

    public int numImages() {
        return 0;
    }

    public void replaceImage(int index, PAGImage image) {
    }

    public ByteBuffer audioBytes() {
        return null;
    }
}
