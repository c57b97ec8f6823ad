package com.peldanex.pag.utils;

import android.content.res.AssetManager;

import com.peldanex.pag.config.media.PagImgConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.libpag.PAGImage;

public class ImageLoader {
    private final AssetManager assetManager;
    private final FlutterPlugin.FlutterAssets flutterAssets;

    public ImageLoader(AssetManager assetManager, FlutterPlugin.FlutterAssets flutterAssets) {
        this.assetManager = assetManager;
        this.flutterAssets = flutterAssets;
    }

    /**
     * 创建可用的图片
     *
     * @param imgConfig 图片配置
     * @return 可用的图片
     */
    public PAGImage createPagImg(PagImgConfig imgConfig) {
        String imgPath = imgConfig.path;
        if (imgPath == null || imgPath.isEmpty()) {
            return null;
        }
        PAGImage result = null;
        // An asset is a Flutter asset name resolved through the asset mapping; a file is a file
        // system path.
        if (imgConfig.type == PagImgConfig.TYPE_ASSET) {
            String key =flutterAssets.getAssetFilePathByName(imgPath);
            result = PAGImage.FromAssets(assetManager, key);
        } else if (imgConfig.type == PagImgConfig.TYPE_FILE) {
            result = PAGImage.FromPath(imgPath);
        }
        return result;
    }
}
