/*
 * Holds a saved video entry as Gson parses it from a record's value.
 */
package cn.nr19.mbrowser.ui.diapage.record;

import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;

import java.io.Serializable;

public class VideoRecordItem implements Serializable {

    public   VideoHostItem host;
    public   int curSort;
    public   int curItem;

}
