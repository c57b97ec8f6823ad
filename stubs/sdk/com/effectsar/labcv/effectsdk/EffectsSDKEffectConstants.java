// Stand-in for the effect SDK's constants (the beauty/effect SDK is not rebuilt).
package com.effectsar.labcv.effectsdk;

public class EffectsSDKEffectConstants {
    /** Result codes of the stand-in: 0 is success; the licence codes are its refusals. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_INITIALIZED = -5;
    public static final int RESULT_LICENSE_MISSING = -101;
    public static final int RESULT_LICENSE_UNCHECKED = -102;

    public enum LogLevel {
        BEF_AI_LOG_LEVEL_NONE, BEF_AI_LOG_LEVEL_DEFAULT, BEF_AI_LOG_LEVEL_VERBOSE, BEF_AI_LOG_LEVEL_DEBUG,
        BEF_AI_LOG_LEVEL_INFO, BEF_AI_LOG_LEVEL_WARN, BEF_AI_LOG_LEVEL_ERROR, BEF_AI_LOG_LEVEL_FATAL,
        BEF_AI_LOG_LEVEL_SILENT
    }

    public enum TextureFormat {
        Texure2D, TextureOES
    }

    public enum Rotation {
        CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270
    }

    public enum IntensityType {
        Filter(12);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
