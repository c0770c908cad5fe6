/*
 * Logs each playback event that DlnaController reports through App.Companion.log, except stop
 * events. Media info and timeline updates are joined into one comma-separated line, so one log
 * entry holds all their fields. No state is kept between calls, so the events can arrive in any
 * order.
 */
package app.dlna.ui;

import cn.wellalix.config.App;

import app.cling.callback.DlnaController;

import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class DlnaPlayerListener implements DlnaController.PlayerCallback {
    @Override
    public void onGetMediaInfo(@NotNull MediaInfo mediaInfo) {
        Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");

        // The fields go in the order duration, play medium, record medium, current URI;
        // StringBuilder writes a null field as the text null.
        App.Companion.log(new StringBuilder("onGetMediaInfo:").append(mediaInfo.getMediaDuration()).append(",").append(mediaInfo.getPlayMedium()).append(",").append(mediaInfo.getRecordMedium()).append(",").append(mediaInfo.getCurrentURI()).toString());
    }

    @Override
    public void onPlayError() {
        App.Companion.log("onPlayError");
    }

    @Override
    public void onMuteStatusChanged(boolean mute) {
        App.Companion.log("onMuteStatusChanged:" + mute);
    }

    @Override
    public void onPlay() {
        App.Companion.log("<-onPlay->");
    }

    @Override
    public void onPaused() {
        App.Companion.log("onPaused");
    }

    @Override
    public void onSeekCompleted() {
        App.Companion.log("onSeekCompleted");
    }

    /**
     * Left empty, so a stop event writes no log line.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onTimelineChanged(@NotNull PositionInfo positionInfo) {
        Intrinsics.checkNotNullParameter(positionInfo, "positionInfo");

        // The order is track duration, absolute time, relative time.
        App.Companion.log(new StringBuilder("onTimelineChanged:").append(positionInfo.getTrackDuration()).append(",").append(positionInfo.getAbsTime()).append(",").append(positionInfo.getRelTime()).toString());
    }

    @Override
    public void onVolumeChanged(int i) {
        App.Companion.log("onVolumeChanged:" + i);
    }
}
