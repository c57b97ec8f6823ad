/*
 * Builds a fixed tree of app storage directory paths once, when the class loads, and keeps them as
 * string constants ending in a separator. Most live under a root chosen by getRootPath (external
 * app files if mounted, else internal files); giftResource lives under the app cache directory
 * instead. Each path field is set by its init method in declaration order, and later initialisers
 * read earlier fields through getters, so the static block at the end creates the folders only
 * after all fields hold values. clearCache and clearAllFile delete trees and then call
 * createAllFolder to rebuild the layout.
 */
package com.talrivan.logger.storage;

import android.content.Context;
import android.os.Environment;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import java.io.File;

/**
 * Every member is static; loading the class calls GlobalContext.getAppContext() to resolve the
 * roots and creates directories on disk as a side effect.
 */
@Deprecated
public final class StorageUtils {
    /**
     * These two must stay first among the path fields: the other initialisers read them through
     * getters, and a getter called before its field is assigned returns null, which would
     * concatenate into a path starting with "null".
     */
    private static final String ROOT = initCyvozoPath();
    private static final String APP_DATA_CACHE_ROOT = initCyvozoCachePath();

    /**
     * Removes the whole root tree with all subfolders and files, then rebuilds the empty folder
     * layout; the gift resource folder is not under ROOT and is left untouched.
     */
    public static void clearAllFile() {

        final String path = getCyvozoPath();
        StorageUtils.delete(new File(path));
        createAllFolder();
    }

    /**
     * Gives <root>/Cyvozo/ or <root>/CyvozoTest/, ending in a separator so that child paths can be
     * appended directly.
     */
    private static String initCyvozoPath() {
        String string = "Cyvozo";
        if (LoggerConfig.isTest()) {
            string = "CyvozoTest";
        }
        // getRootPath returns no trailing separator, so one is added before the folder name.
        return getRootPath() + File.separator + string + File.separator;
    }

    public static String getCyvozoPath() {
        return ROOT;
    }

    /**
     * Same naming rule as initCyvozoPath, but based on the app's internal cache directory; only
     * the gift resource folder is built on it.
     */
    private static String initCyvozoCachePath() {
        String string = "Cyvozo";
        if (LoggerConfig.isTest()) {
            string = "CyvozoTest";
        }
        return getAppDataCachePath() + File.separator + string + File.separator;
    }

    private static String getCyvozoCachePath() {
        return APP_DATA_CACHE_ROOT;
    }

    /**
     * From here on, each field, init method and getter appends one folder name and a separator to
     * a parent path; the parent's field must be declared above, as here ROOT must already be set.
     */
    private static final String defaultCachePath = initCachePath();

    private static String initCachePath() {
        return getCyvozoPath() + "cache" + File.separator;
    }

    public static String getCachePath() {
        return defaultCachePath;
    }

    private static final String defaultImagePath = initNewImagePath();

    private static String initNewImagePath() {
        return getCyvozoPath() + "newImage" + File.separator;
    }

    public static String getNewImagePath() {
        return defaultImagePath;
    }

    private static final String defaultGifPath = initGifPath();

    private static String initGifPath() {
        return getCyvozoPath() + "gif" + File.separator;
    }

    public static String getGifPath() {
        return defaultGifPath;
    }

    private static final String defaultAccompPath = initAccompPath();

    private static String initAccompPath() {
        return getCyvozoPath() + "accomp" + File.separator;
    }

    public static String getAccompPath() {
        return defaultAccompPath;
    }

    private static final String defaultLyricPath = initLyricPath();

    private static String initLyricPath() {
        return getCyvozoPath() + "lyric" + File.separator;
    }

    public static String getLyricPath() {
        return defaultLyricPath;
    }

    private static final String defaultLiveRecordPath = initLiverecordPath();

    private static String initLiverecordPath() {
        return getCyvozoPath() + "liverecord" + File.separator;
    }

    public static String getLiverecordPath() {
        return defaultLiveRecordPath;
    }

    private static final String defaultDRCPath = initDrcPath();

    private static String initDrcPath() {
        return getCyvozoPath() + "drc" + File.separator;
    }

    public static String getDrcPath() {
        return defaultDRCPath;
    }

    private static final String defaultUserPath = initUserPath();

    private static String initUserPath() {
        return getCyvozoPath() + "user" + File.separator;
    }

    public static String getUserPath() {
        return defaultUserPath;
    }

    private static final String defaultApkPath = initApkPath();

    private static String initApkPath() {
        return getCyvozoPath() + "apk" + File.separator;
    }

    public static String getApkPath() {
        return defaultApkPath;
    }

    private static final String defaultAudioPath = initAudioPath();

    private static String initAudioPath() {
        return getCyvozoPath() + "audio" + File.separator;
    }

    public static String getAudioPath() {
        return defaultAudioPath;
    }

    private static final String defaultLogPath = initLogPath();

    private static String initLogPath() {
        return getCyvozoPath() + "log" + File.separator;
    }

    public static String getLogPath() {
        return defaultLogPath;
    }

    private static final String defaultSplashPath = initSplashPath();

    /**
     * Nested under newImage, so it relies on defaultImagePath being assigned above; clearing
     * newImage also removes this folder until createAllFolder runs.
     */
    private static String initSplashPath() {
        return getNewImagePath() + "splash" + File.separator;
    }

    public static String getSplashPath() {
        return defaultSplashPath;
    }

    private static final String defaultInkeHofPath = initInkehofPath();

    private static String initInkehofPath() {
        return getNewImagePath() + "inkehof" + File.separator;
    }

    public static String getInkehofPath() {
        return defaultInkeHofPath;
    }


    private static final String defaultVideoPath = initVideodataPath();

    private static String initVideodataPath() {
        return getCyvozoPath() + "videodata" + File.separator;
    }

    public static String getVideodataPath() {
        return defaultVideoPath;
    }

    private static final String defaultPhoneInfoPath = initPhoneinfoPath();

    private static String initPhoneinfoPath() {
        return getCyvozoPath() + "phoneinfo" + File.separator;

    }

    public static String getPhoneinfoPath() {
        return defaultPhoneInfoPath;
    }

    private static final String defaultShortVideoPath = initShortVideoPath();

    private static String initShortVideoPath() {
        return getCyvozoPath() + "shortVideo" + File.separator;

    }

    public static String getShortVideoPath() {
        return defaultShortVideoPath;
    }

    /**
     * Returns defaultVoicePath, which is assigned near the end of the field list; an initialiser
     * placed above that assignment that called this getter would get null.
     */
    public static String getShortVideoVoicePath() {
        return defaultVoicePath;
    }

    /**
     * The vr folder is the parent of video, follow, voice, resource, music, videoedit and effects;
     * each of those fields is declared below this one, which their initialisers need.
     */
    private static final String defaultRecordPath = initVrPath();

    private static String initVideoPath() {
        return getVrPath() + "video" + File.separator;
    }

    /**
     * Produces vr/video/follow/, a child of the video folder, built from the vr path directly
     * rather than from getVideoPath().
     */
    private static String initFollowVideoResPath() {
        return getVrPath() + "video" + File.separator + "follow" + File.separator;
    }

    private static String initVoicePath() {
        return getVrPath() + "voice" + File.separator;
    }

    private static String initVrPath() {
        return getCyvozoPath() + "vr" + File.separator;
    }


    public static String getVrPath() {
        return defaultRecordPath;
    }

    private static final String defaultResourcePath = initResourcePath();

    private static String initResourcePath() {
        return getVrPath() + "resource" + File.separator;
    }

    public static String getResourcePath() {
        return defaultResourcePath;
    }


    private static final String defaultRecordVideoPath = initVideoPath();

    public static String getVideoPath() {
        return defaultRecordVideoPath;
    }


    private static final String defaultFollowRecordResPath = initFollowVideoResPath();

    public static String getFollowVideoResPath() {
        return defaultFollowRecordResPath;
    }

    private static final String defaultShortVideoMusicPath = initMusicPath();

    private static String initMusicPath() {
        return getVrPath() + "music" + File.separator;
    }

    public static String getMusicPath() {
        return defaultShortVideoMusicPath;
    }

    private static final String defaultRecordUploadPath = initVideoeditPath();

    private static String initVideoeditPath() {
        return getVrPath() + "videoedit" + File.separator;
    }

    public static String getVideoeditPath() {
        return defaultRecordUploadPath;
    }


    private static final String defaultRecordEffectsPath = initEffectsPath();

    private static String initEffectsPath() {
        return getVrPath() + "effects" + File.separator;
    }

    public static String getEffectsPath() {
        return defaultRecordEffectsPath;
    }

    /**
     * Built on the app cache root instead of ROOT, so clearAllFile leaves it in place and
     * getCacheSize does not count it.
     */
    private static final String defaultGiftResource = initGiftResourcePath();

    private static String initGiftResourcePath() {
        return getCyvozoCachePath() + "giftResource" + File.separator;
    }

    public static String getGiftResourcePath() {
        return defaultGiftResource;
    }


    private static final String defaultV2Resource = initV2ResourceDownPath();

    private static String initV2ResourceDownPath() {
        return getCyvozoPath() + "V2ResourceDown" + File.separator;
    }

    public static String getV2ResourceDownPath() {
        return defaultV2Resource;
    }


    private static final String LovalvideocutResource = initLovalvideocutPath();

    private static String initLovalvideocutPath() {
        return getCyvozoPath() + "lovalvideocut" + File.separator;
    }

    public static String getLovalvideocutPath() {
        return LovalvideocutResource;
    }

    private static final String defaultSdKLog = initSdklogPath();

    private static String initSdklogPath() {
        return getCyvozoPath() + "sdklog" + File.separator;
    }

    public static String getSdklogPath() {
        return defaultSdKLog;
    }

    private static final String defaultV2AccompPath = initAccomp_v2Path();

    private static String initAccomp_v2Path() {
        return getCyvozoPath() + "accomp_v2" + File.separator;
    }

    public static String getAccomp_v2Path() {
        return defaultV2AccompPath;
    }

    private static final String defaultSkillPhotoPath = initSkillPath();

    private static String initSkillPath() {
        return getNewImagePath() + "skill" + File.separator;
    }

    public static String getSkillPath() {
        return defaultSkillPhotoPath;
    }

    private static final String defaultLaunchVideoPath = initLaunchVideoPath();

    private static String initLaunchVideoPath() {
        return getCyvozoPath() + "launchVideo" + File.separator;
    }

    public static String getLaunchVideoPath() {
        return defaultLaunchVideoPath;
    }

    private static final String defaultSkinPath = initSkinPath();

    private static String initSkinPath() {
        return getCyvozoPath() + "skin" + File.separator;
    }

    public static String getSkinPath() {
        return defaultSkinPath;
    }

    /**
     * Assigned last among the path fields; initVoicePath reads getVrPath(), which is already set
     * by this point.
     */
    private static final String defaultVoicePath = initVoicePath();


    /**
     * Sums eight folders and formats the total; getFileSize counts only entries directly inside
     * each folder, so files inside subfolders such as newImage/splash are not included. A total
     * under 1 KB yields an empty string, e.g. 512 bytes gives "", while 3,145,728 bytes gives
     * "3.0M".
     */
    public static String getCacheSize() {
        long fileSize = 0;
        fileSize += StoragePathUtil.getFileSize(new File(getNewImagePath()));
        fileSize += StoragePathUtil.getFileSize(new File(getLiverecordPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getApkPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getAudioPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getShortVideoPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getMusicPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getEffectsPath()));
        fileSize += StoragePathUtil.getFileSize(new File(getSdklogPath()));
        return StoragePathUtil.fileSizeStr(fileSize);
    }

    /**
     * Deletes the same eight folders that getCacheSize measures, subfolders included, then calls
     * createAllFolder so nested folders such as newImage/splash and newImage/skill exist again.
     * Failures of individual deletes are ignored.
     */
    public static void clearCache() {
        delete(getNewImagePath());
        delete(getLiverecordPath());
        delete(getApkPath());
        delete(getAudioPath());
        delete(getShortVideoPath());
        delete(getMusicPath());
        delete(getEffectsPath());
        delete(getSdklogPath());
        createAllFolder();
    }

    // Runs after all path fields above have been initialised.
    static {
        // initFile reports nothing on failure, so folders may still be missing after this block
        // runs.
        createAllFolder();
    }

    /**
     * Creates each listed folder if absent; parents come before children, though mkdirs would also
     * create missing parents. Repeat calls skip paths that already exist.
     */
    public static void createAllFolder() {
        initFile(getCyvozoPath());
        initFile(getCyvozoCachePath());
        initFile(getCachePath());
        initFile(getNewImagePath());
        initFile(getGifPath());
        initFile(getAccompPath());
        initFile(getLyricPath());
        initFile(getLiverecordPath());
        initFile(getDrcPath());
        initFile(getUserPath());
        initFile(getApkPath());
        initFile(getAudioPath());
        initFile(getLogPath());
        initFile(getSplashPath());
        initFile(getInkehofPath());
        initFile(getVideodataPath());
        initFile(getPhoneinfoPath());
        initFile(getShortVideoPath());
        initFile(getVrPath());
        initFile(getResourcePath());
        initFile(getVideoPath());
        initFile(getMusicPath());
        initFile(getVideoeditPath());
        initFile(getEffectsPath());
        initFile(getGiftResourcePath());
        initFile(getV2ResourceDownPath());
        initFile(getLovalvideocutPath());
        initFile(getSdklogPath());
        initFile(getAccomp_v2Path());
        initFile(getSkillPath());
        initFile(getLaunchVideoPath());
        initFile(getSkinPath());
    }



    /**
     * Uses the app-specific external files directory when external storage reports MEDIA_MOUNTED
     * and that directory is non-null; otherwise, or if reading the storage state throws, falls
     * back to internal files storage. The result has no trailing separator.
     */
    public static String getRootPath() {
        boolean isMounted = false;
        try {
            isMounted = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception e) {
        }
        Context context = GlobalContext.getAppContext();
        if (isMounted) {
            File file = context.getExternalFilesDir(null);
            if (null != file) {
                return file.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Returns the internal cache directory without a trailing separator; initCyvozoCachePath adds
     * one.
     */
    public static String getAppDataCachePath() {
        return GlobalContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    /**
     * mkdirs also creates missing parents; its result is ignored, so a failure, or an existing
     * plain file at this path, leaves no directory and reports nothing.
     */
    public static void initFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Deletes a file or a whole directory tree depth first: plain children directly,
     * subdirectories through the String overload, which calls back here. Per-child results are
     * ignored, so the return value reflects only the final delete of this entry, which fails if
     * anything inside could not be removed. Returns false for null, a missing path, or an entry
     * that is neither file nor directory.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    delete(f.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    /**
     * Rejects null or whitespace-only paths, and turns any exception raised while deleting into
     * false instead of letting it propagate.
     */
    public static boolean delete(String path) {
        if (null == path || path.trim().length() == 0) {
            return false;
        }
        try {
            File file = new File(path);
            return delete(file);
        } catch (Exception e) {
            return false;
        }
    }
}
