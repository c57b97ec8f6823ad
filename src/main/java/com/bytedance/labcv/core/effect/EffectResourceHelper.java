/*
 * Builds the effect resource paths under "volcano_bundle" in Config's resource root. A model path
 * set from Dart takes precedence over the bundled one. Filter and compose dirs end with a
 * separator, so names can be appended to them.
 */
package com.bytedance.labcv.core.effect;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.labcv.core.Config;
import com.talrivan.reshape.videofilter.TalriVanBeauty;

import java.io.File;

/**
 * Resource paths inside the unzipped "volcano_bundle" under Config's root. The model dir is the one
 * Dart set through setBeautyModelPath, when it set one.
 */
public class EffectResourceHelper implements EffectResourceProvider {
    private final String bundleRoot;

    public EffectResourceHelper(Context context) {
        // Ends with a separator, so every sub-path below is a plain concatenation.
        bundleRoot = Config.getResourcePath(context) + File.separator + "volcano_bundle" + File.separator;
    }

    @Override
    public String getModelPath() {
        // An empty or null BEAUTY_MODEL_PATH falls back to the bundle's "model" dir.
        return TextUtils.isEmpty(TalriVanBeauty.BEAUTY_MODEL_PATH) ? bundleRoot + "model" : TalriVanBeauty.BEAUTY_MODEL_PATH;
    }

    @Override
    public String getFilterPath() {
        return bundleRoot + "filter" + File.separator;
    }

    @Override
    public String getFilterPath(String filter) {
        return getFilterPath() + filter;
    }

    @Override
    public String getComposePath() {
        return bundleRoot + "compose" + File.separator;
    }

    @Override
    public String getStickerPath(String sticker) {
        return bundleRoot + "sticker" + File.separator + sticker;
    }
}
