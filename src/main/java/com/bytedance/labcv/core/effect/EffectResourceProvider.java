package com.bytedance.labcv.core.effect;

/**
 * Paths of the effect resources: models, filters, composer nodes (beauty) and stickers.
 */
public interface EffectResourceProvider {
    String getModelPath();

    String getFilterPath();

    String getFilterPath(String filter);

    /** Ends with "/", so a node name can be appended to it. */
    String getComposePath();

    String getStickerPath(String sticker);
}
