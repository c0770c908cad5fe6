/*
 * Records one resource seen while a page loads: its URL, the ad rule it matched (if any) and a
 * video flag. WebLoadData stores these items and treats one with a non-null ad rule as a blocked
 * ad.
 */
package cn.wellalix.page.web.c;

import cn.wellalix.utils.ad.AdReg;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebResItem {
    @NotNull
    private String url;

    /**
     * Null means no rule matched. getAdblockCompleteData leaves such items out.
     */
    @Nullable
    private AdReg adReg;

    private boolean isVideo;

    public WebResItem() {
        this.url = "";
    }

    @Nullable
    public final AdReg getAdReg() {
        return this.adReg;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    public final boolean isVideo() {
        return this.isVideo;
    }

    public final void setAdReg(@Nullable AdReg adReg) {
        this.adReg = adReg;
    }

    public final void setUrl(@NotNull String url) {
        this.url = url;
    }

    public final void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }
}
