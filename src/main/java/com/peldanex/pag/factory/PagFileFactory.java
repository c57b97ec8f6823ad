/*
 * Loads a PAG composition from a Flutter asset or a local file on a pooled background thread. It
 * then applies the configured text and image replacements and can write the composition's embedded
 * audio to the cache directory. On success the result goes back through the handler to the
 * listener, with the audio path or null. Each failure along the way is reported as an "anim_err"
 * event through the current event tracker, and the listener is not called.
 */
package com.peldanex.pag.factory;

import android.content.Context;
import android.os.Handler;

import com.peldanex.pag.callback.PagFileParseListener;
import com.peldanex.pag.config.PagPlayConfig;
import com.peldanex.pag.config.media.PagAudioConfig;
import com.peldanex.pag.config.media.PagImgConfig;
import com.peldanex.pag.config.media.PagTextConfig;
import com.peldanex.pag.event.PagEventTracker;
import com.peldanex.pag.utils.AudioSaver;
import com.peldanex.pag.utils.ImageLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGText;

public class PagFileFactory {
    private final Context context;
    private final FlutterPlugin.FlutterAssets flutterAssets;
    private final ImageLoader imageLoader;
    /**
     * One audio cache file per factory, and each player has its own factory, so players do not
     * overwrite each other's audio.
     */
    private final String audioFileName = "audio_" + UUID.randomUUID() + ".aac";

    public PagFileFactory(Context context, FlutterPlugin.FlutterAssets flutterAssets) {
        this.context = context;
        this.flutterAssets = flutterAssets;
        this.imageLoader = new ImageLoader(context.getAssets(), flutterAssets);
    }

    /**
     * Built with no explicit looper, so it binds to the looper of the thread that constructs the
     * factory. Every onFinish callback is posted there.
     */
    private final Handler handler = new Handler();
    /**
     * A cached pool, so several parseFile calls can run at the same time on separate threads.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private PagEventTracker eventTracker;

    public void setEventTracker(PagEventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    /**
     * Returns at once; all loading happens inside the submitted task. The listener hears only of
     * success, and failures arrive only as tracker events.
     */
    public void parseFile(boolean isAssetFile, PagPlayConfig playConfig, PagFileParseListener listener) {
        executorService.submit(() -> {
            try {
                String filePath = playConfig.path;
                PAGFile newCompo;
                if (isAssetFile) {
                    newCompo = fromAssetFile(filePath);
                } else {
                    newCompo = fromLocalFile(filePath);
                }
                // PAGFile.Load returning null is treated as a failed load. The task stops here
                // without calling the listener.
                if (newCompo == null) {
                    fireMsg("PAG文件加载出错：" + filePath);
                    return;
                }
                updateTextIfNeed(newCompo, playConfig.textConfList);
                updateImageIfNeed(newCompo, playConfig.imgConfList);
                // Text and image replacements are applied before the audio is extracted and before
                // the composition is handed over, so the listener receives the fully edited
                // composition.
                final String audioFilePath = prepareAudio(newCompo, playConfig.audioConf);
                handler.post(() -> listener.onFinish(newCompo, audioFilePath));
            } catch (RuntimeException e) {
                fireMsg("PAG文件加载出错：" + playConfig.path + ", " + e);
            }
        });
    }

    private String prepareAudio(PAGFile newCompo, PagAudioConfig audioConf) {
        if (audioConf == null || !audioConf.enable) {
            return null;
        }
        ByteBuffer buffer = newCompo.audioBytes();
        if (buffer == null) {
            return null;
        }
        // The same file name is reused on every play of this factory, so each audio extraction
        // overwrites the previous file.
        File file = new File(context.getCacheDir(), audioFileName);
        if (AudioSaver.save(file, buffer)) {
            return file.getAbsolutePath();
        }
        return null;
    }

    private PAGFile fromAssetFile(String filePath) {
        // Maps the Flutter asset name to its path inside the APK asset manager before loading.
        String key =  flutterAssets.getAssetFilePathByName(filePath);
        return PAGFile.Load(context.getAssets(), key);
    }

    private PAGFile fromLocalFile(String filePath) {
        return PAGFile.Load(filePath);
    }

    private void updateTextIfNeed(PAGFile compo, List<PagTextConfig> textConfList) {
        if (textConfList == null || textConfList.isEmpty()) {
            return;
        }
        int numTexts = compo.numTexts();
        for (PagTextConfig textConf : textConfList) {
            // Indexes outside the text layer range are reported as events and skipped; the
            // remaining entries are still applied.
            if (textConf.index < 0 || textConf.index >= numTexts) {
                String errMsg = String.format(Locale.ROOT, "PAG文字替换出错：index: %d out of range", textConf.index);
                fireMsg(errMsg);
                continue;
            }
            // The existing text data is fetched and only its text string is changed, so the
            // layer's other text properties are kept.
            PAGText textData = compo.getTextData(textConf.index);
            textData.text = textConf.text;
            compo.replaceText(textConf.index, textData);
        }
    }

    private void updateImageIfNeed(PAGFile compo, List<PagImgConfig> imgConfList) {
        if (imgConfList == null || imgConfList.isEmpty()) {
            return;
        }
        int numImages = compo.numImages();
        for (PagImgConfig img : imgConfList) {
            if (img.index < 0 || img.index >= numImages) {
                String errMsg = String.format(Locale.ROOT, "PAG图片替换出错：index: %d out of range", img.index);
                fireMsg(errMsg);
                continue;
            }
            PAGImage pagImg = imageLoader.createPagImg(img);
            // A null image, for example from an empty path, is skipped without an event.
            if (pagImg == null) {
                continue;
            }
            compo.replaceImage(img.index, pagImg);
        }
    }

    /**
     * With no tracker set yet, the message is dropped.
     */
    private void fireMsg(String msg) {
        if (eventTracker == null) {
            return;
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("type", "anim_err");
        ret.put("msg", msg);
        eventTracker.fireEvent(ret);
    }
}
