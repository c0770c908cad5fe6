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

        // With no listener, the error is still printed and logged.
        p.f.a.d.a.a_2 listener = this.a_4;
        if(listener!=null) {
            listener.a();
        }
        App.log("playerror",error.toString());
    }
}
