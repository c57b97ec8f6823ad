/*
 * Prepares avatar bitmaps and binds them to Spine bones for a gift animation. The Observable
 * methods run their work on the computation scheduler when subscribed. One loads a head image from
 * a URL downsampled to fit 240x240, one decodes raw bytes, and getSpineHeadModel parses
 * config.json in an action folder into a SpineHeadModel. getSpineHeadCocoList then combines that
 * model with the creator and audience bitmaps and yields resized SpineHeadEntity objects, one per
 * matching role in each texHead bean.
 */
package com.cyvozo.gift.spine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.google.gson.Gson;
import com.cyvozo.gift.spine.api.R;
import com.cyvozo.gift.spine.model.SpineHeadModel;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.inke.base.track.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.iklib.SpineHeadEntity;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public final class SpineResourceLoader {
    /**
     * Matched as substrings of a texHead bean id: an id containing _1 takes the anchor bitmap and
     * one containing _2 the audience bitmap.
     */
    public static final String IS_CREATOR = "_1";
    public static final String IS_AUDIENCE = "_2";
    public static final String SPINE_CONFIG_FILE = "config.json";


    /**
     * synchronized covers only building the Observable; the download runs on the computation
     * scheduler once subscribed. isClose true lets the parser close the connection stream.
     */
    public static synchronized Observable<Bitmap> getSpineHeadBitmap(String path) {
        return Observable.fromCallable((Func0<Bitmap>) () -> {
            Bitmap bitmap = BitmapUtil.getBitmapFromNetAndCompress(path, true, new Pair<>(240, 240));
            return bitmap;
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Decodes at full resolution with no downsampling; an undecodable array gives a null bitmap.
     */
    public static synchronized Observable<Bitmap> getSpineHeadBitmap(byte[] bytes) {
        return Observable.fromCallable((Func0<Bitmap>) () -> {
            // No bytes (no avatar) gives no bitmap, and the default head is used.
            Bitmap bitmap = bytes == null ? null : BitmapUtil.getBitmapFomBuffer(bytes);
            return bitmap;
        }).subscribeOn(Schedulers.computation());
    }

    public static Observable<SpineHeadModel> getSpineHeadModel(String actionPath) {
        return Observable.fromCallable((Func0<SpineHeadModel>) () -> {
            // readFile returns an empty string on any read error and parse exceptions are
            // swallowed, so failures reach subscribers as a null model rather than as onError.
            String inputJson = GiftFileUtils.readFile(actionPath + File.separator + SPINE_CONFIG_FILE);
            SpineHeadModel headModel = null;
            try {
                headModel = new Gson().fromJson(inputJson, SpineHeadModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return headModel;
        }).subscribeOn(Schedulers.computation());
    }

    private static List<SpineHeadEntity> getHeadAnimCocoBeenList(Set<SpineHeadEntity> spineHeadEntitySet) {
        // An empty result is returned as null, not as an empty list. The copy follows HashSet
        // iteration order, not config order.
        if (spineHeadEntitySet == null || spineHeadEntitySet.size() == 0) {
            return null;
        }
        List<SpineHeadEntity> list = new ArrayList<>(spineHeadEntitySet);
        return list;
    }

    public static List<SpineHeadEntity> getSpineHeadCocoList(SpineHeadModel model, Bitmap audienceBitmap, Bitmap anchorBitmap) {
        Set<SpineHeadEntity> set = new HashSet<>();
        // A null model or an empty param list therefore yields null.
        if (model == null || CollectionUtils.isEmpty(model.param)) {
            return getHeadAnimCocoBeenList(set);
        }
        for (SpineHeadModel.SpineTextHeadModel t : model.param) {
            List<SpineHeadModel.TexHeadBean> texHeads = t.texHead;
            if (CollectionUtils.isEmpty(texHeads) || texHeads.size() == 0) {
                continue;
            }
            for (SpineHeadModel.TexHeadBean bean : texHeads) {
                // A null bean or id ends the scan of the current texHead list, so the beans after
                // it are skipped; other params are still processed.
                if (bean == null || bean.id == null) {
                    break;
                }

                if (bean.id.contains(IS_CREATOR)) {//创建者
                    // The default head is decoded once and stored back into the parameter, so
                    // later beans reuse it.
                    if (anchorBitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        anchorBitmap = BitmapFactory.decodeResource(GlobalContext.getAppContext().getResources(), R.drawable.default_head, options);
                    }
                    int resizeW = 0;
                    int resizeH = 0;
                    // w and h are parsed in one try, so if w parses but h does not, w keeps its
                    // value: w=80 and h=abc give 80x100. A missing frame or a non-positive size
                    // also falls back to 100.
                    if (bean.frame != null) {
                        try {
                            resizeW = Integer.parseInt(bean.frame.w);
                            resizeH = Integer.parseInt(bean.frame.h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (resizeW <= 0) {
                        resizeW = 100;
                    }
                    if (resizeH <= 0) {
                        resizeH = 100;
                    }
                    // Each bean gets its own scaled copy, so one source bitmap can be bound to
                    // several bones at different sizes.
                    Bitmap anchorHeadIcon = BitmapUtil.getResizedBitmap(anchorBitmap, resizeW, resizeH);
                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = bean.boneName;
                    spineHeadEntity.spineName = bean.spineName;
                    spineHeadEntity.bitmap = anchorHeadIcon;
                    set.add(spineHeadEntity);
                }
                // Same steps as the creator branch, using the audience bitmap. It is not an else,
                // so an id containing both markers adds two entities.
                if (bean.id.contains(IS_AUDIENCE)) {
                    if (audienceBitmap == null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        audienceBitmap = BitmapFactory.decodeResource(GlobalContext.getAppContext().getResources(), R.drawable.default_head, options);
                    }
                    int resizeW = 0;
                    int resizeH = 0;
                    if (bean.frame != null) {
                        try {
                            resizeW = Integer.parseInt(bean.frame.w);
                            resizeH = Integer.parseInt(bean.frame.h);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (resizeW <= 0) {
                        resizeW = 100;
                    }
                    if (resizeH <= 0) {
                        resizeH = 100;
                    }
                    Bitmap audienceHeadIcon = BitmapUtil.getResizedBitmap(audienceBitmap, resizeW, resizeH);
                    SpineHeadEntity spineHeadEntity = new SpineHeadEntity();
                    spineHeadEntity.boneName = bean.boneName;
                    spineHeadEntity.spineName = bean.spineName;
                    spineHeadEntity.bitmap = audienceHeadIcon;
                    set.add(spineHeadEntity);
                }
            }
        }
        return getHeadAnimCocoBeenList(set);
    }
}
