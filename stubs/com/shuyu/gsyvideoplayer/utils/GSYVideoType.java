/*
 * Stand-in for GSYVideoPlayer 8.x (com.shuyu.gsyvideoplayer), not served by any registry: a plain player stand-in that decodes nothing and shows no picture but keeps the state callers read (url, title, speed, position, state).
 * The shared display type and decoding switches.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    public static final int SCREEN_TYPE_FULL = 4;
    public static final int SCREEN_MATCH_FULL = -4;
    public static final int SCREEN_TYPE_18_9 = 6;

    private static int TYPE = SCREEN_TYPE_DEFAULT;
    private static boolean MEDIA_CODEC_FLAG = false;
    private static boolean MEDIA_CODEC_TEXTURE_FLAG = false;

    public static int getShowType() {
        return TYPE;
    }

    public static void setShowType(int type) {
        TYPE = type;
    }

    public static void enableMediaCodec() {
        MEDIA_CODEC_FLAG = true;
    }

    public static void disableMediaCodec() {
        MEDIA_CODEC_FLAG = false;
    }

    public static boolean isMediaCodec() {
        return MEDIA_CODEC_FLAG;
    }

    public static void enableMediaCodecTexture() {
        MEDIA_CODEC_TEXTURE_FLAG = true;
    }

    public static void disableMediaCodecTexture() {
        MEDIA_CODEC_TEXTURE_FLAG = false;
    }

    public static boolean isMediaCodecTexture() {
        return MEDIA_CODEC_TEXTURE_FLAG;
    }
}
