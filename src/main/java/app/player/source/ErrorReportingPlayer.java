/*
 * Exo-based player that turns each playback error into the listener's onError() callback and logs
 * it.
 */
package app.player.source;

import android.content.Context;

import cn.wellalix.config.App;

import com.google.android.exoplayer2.PlaybackException;

public class ErrorReportingPlayer extends BaseExoPlayer {


    public ErrorReportingPlayer(Context context){
        super(context);
    }

    @Override
    public void onPlayerError(PlaybackException error) {

        error.printStackTrace();

        com.dueeeke.videoplayer.player.AbstractPlayer.PlayerEventListener listener = this.mPlayerEventListener;
        // With no listener attached, the error is still printed and logged.
        if(listener!=null) {
            listener.onError();
        }
        App.log("playerror",error.toString());
    }
}
