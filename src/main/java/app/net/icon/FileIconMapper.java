/*
 * Maps an integer type code to an icon resource: codes 5, 15, 8 and 9 to 11 each get a specific
 * mipmap icon.
 */
package app.net.icon;

import cn.nr19.mbrowser.R;

public final class FileIconMapper {
    public static final int iconForType(int type) {
        if (type != 5) {
            if (type != 15) {
                switch (type) {
                    case 8:
                        return R.mipmap.ic_video;
                    case 9:
                    case 10:
                    case 11:
                        return R.mipmap.ic_menu_read;
                }
            } else {
                return R.mipmap.folder;
            }
        } else {
            return R.mipmap.qm;
        }
        // Every other code, negative ones included, falls back to the browser drawable.
        return R.drawable.ic_browser;
    }
}
