/*
 * Process-wide sound pool and sound id, which stay null and 0 until assigned.
 */
package app.camera.util;

import android.media.SoundPool;

public class SoundPlayer {
    public static SoundPool soundPool = null;
    public static int soundId = 0;
}
