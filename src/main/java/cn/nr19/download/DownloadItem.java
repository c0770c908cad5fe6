/*
 * A plain record for one download, with one getter and one setter per field and no other logic.
 * LitePalSupport gives it database storage, and Serializable lets the whole object travel inside a
 * broadcast.
 */
package cn.nr19.download;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    下载任务记录 (LitePal)，随广播以 Serializable 传递
    state 取 DownloadState 中的值
*/
public class DownloadItem extends LitePalSupport implements Serializable {

    private int id;
    private String name;
    private String url;
    // 保存目录
    private String dir;
    private String mimeType;
    private int state;
    private String stateMsg;
    /**
     * The setters store values as given. Nothing keeps curSize within totalSize, or state within
     * the DownloadState values.
     */
    private long curSize;
    private long totalSize;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getDir() { return dir; }
    public void setDir(String dir) { this.dir = dir; }

    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    public String getStateMsg() { return stateMsg; }
    public void setStateMsg(String stateMsg) { this.stateMsg = stateMsg; }

    public long getCurSize() { return curSize; }
    public void setCurSize(long curSize) { this.curSize = curSize; }

    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
}
