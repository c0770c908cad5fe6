/*
 * Builds one settings panel for an MVideoPlayer with three button groups (playback speed, decoding
 * and picture shape) and shows it in a dialog that is created once and reused. A click in any
 * group resets that group's buttons to the default style, highlights the clicked one, then applies
 * its setting. Because the same view is kept, the highlight survives between openings.
 */
package cn.nr19.mbrowser.fun.videoplayer.mplayer;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.R;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class MPlayerSetupHelper {
    private MVideoPlayer mPlayer;
    private Dialog mSetupDialog;

    public MPlayerSetupHelper(MVideoPlayer player) {
        mPlayer = player;
        ininSetupView();
    }
    private View mSetupView;

    /**
     * 初始化设置界面
     */
    private void ininSetupView(){
        // Inflated once per helper; every listener below looks its buttons up in this same view.
        mSetupView = View.inflate(mPlayer.getContext(), R.layout.mplayer_setup,null);

        // Shared by the four speed buttons: bs05, bs10, bs15 and bs20 map to rates 0.5, 1, 1.5 and
        // 2, which are passed to setSpeed.
        View.OnClickListener speeClick = v -> {
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.bs05));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.bs10));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.bs15));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.bs20));
            setDefulshSelectStyle((Button) v);
            switch (v.getId()){
                case R.id.bs05: setSpeed(0.5f); break;
                case R.id.bs10: setSpeed(1); break;
                case R.id.bs15: setSpeed(1.5f); break;
                case R.id.bs20: setSpeed(2); break;
            }
        };
        mSetupView.findViewById(R.id.bs05).setOnClickListener(speeClick);
        mSetupView.findViewById(R.id.bs10).setOnClickListener(speeClick);
        mSetupView.findViewById(R.id.bs15).setOnClickListener(speeClick);
        mSetupView.findViewById(R.id.bs20).setOnClickListener(speeClick);

        // The two decoding buttons act as a pair. Clicking rj resets yj and picks the software
        // text, and any other click resets rj and picks the hardware text. The handler then
        // restyles the clicked button and passes the message to M.echo.
        View.OnClickListener ijkOrSysClick = v -> {
            String text = "";
            if(v.getId() == R.id.rj){
                setDefulshButtonStyle( ((Button) mSetupView.findViewById(R.id.yj)) );
                text = "软件解码";
            } else {
                setDefulshButtonStyle( ((Button) mSetupView.findViewById(R.id.rj)) );
                text = "硬件解码";
            }
            setDefulshSelectStyle((Button) v);
            M.echo("已切换为" + text + "方式，此操作为全局（包括浏览框解码方式）操作，亦可以在设置中进行切换！");
        };
        mSetupView.findViewById(R.id.rj).setOnClickListener(ijkOrSysClick);
        mSetupView.findViewById(R.id.yj).setOnClickListener(ijkOrSysClick);

        // setShowType is static on GSYVideoType, so the chosen shape applies to all players, not
        // only this one; the raw values are the library's show-type codes.
        View.OnClickListener screenClick = v -> {
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.hmr));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.hqp));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.h16x9));
            setDefulshButtonStyle((Button) mSetupView.findViewById(R.id.h4x3));
            setDefulshSelectStyle((Button) v);
            switch (v.getId()){
                case R.id.hmr: GSYVideoType.setShowType(0); break;
                case R.id.hqp: GSYVideoType.setShowType(-4); break;
                case R.id.h16x9: GSYVideoType.setShowType(1); break;
                case R.id.h4x3: GSYVideoType.setShowType(2); break;
            }
        };
        mSetupView.findViewById(R.id.hmr).setOnClickListener(screenClick);
        mSetupView.findViewById(R.id.hqp).setOnClickListener(screenClick);
        mSetupView.findViewById(R.id.h16x9).setOnClickListener(screenClick);
        mSetupView.findViewById(R.id.h4x3).setOnClickListener(screenClick);

    }

    /**
     * The first call only builds the dialog through JenDia.newView, while later calls call show()
     * on the cached one. Either way the same instance is returned, so callers can attach listeners
     * to it.
     */
    public Dialog showSetup(){
        if(mSetupDialog == null){
            mSetupDialog = JenDia.newView( mPlayer.getContext() ,mSetupView);
        } else {

            mSetupDialog.show();
        }
        return mSetupDialog;
    }



    private void setDefulshButtonStyle(Button button){
        button.setBackgroundResource( R.drawable.mplayer_button_defaush);
        button.setTextColor( Color.WHITE );
    }
    private void setDefulshSelectStyle(Button button){
        button.setBackgroundResource(R.drawable.mplayer_button_select);
        button.setTextColor( mPlayer.getContext().getResources().getColor(R.color.selectedName) );
    }

    /**设置播放速度
     * */

    private void setSpeed(float speed){

        // Receives only the four fixed rates from the speed group.
        mPlayer.setSpeedPlaying(speed,true);
    }
}
