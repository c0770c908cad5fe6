/*
 * Builds the player settings panel: mode radio buttons spread over nested RadioGroups plus a speed
 * stepper, with choices reported through OnListener. init inflates the layout and marks the saved
 * mode through ininMode, then wires each nested group so that a pick reports the mode and clears
 * the other groups, making the nested groups act as one choice. ininMode reads the saved vplayMode
 * with exo as the fallback, and is also used to restore the mark after a declined or failed X5
 * switch. speedChange steps the shown speed by 0.1 within 0.2 to 4.0. inin must be called before
 * any user input, since every handler calls nListener.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.u.DiaTools;

import java.math.BigDecimal;

public class VPlayerSetup extends FrameLayout {

    private OnListener nListener;

    /**
     * The outer group's children are themselves RadioGroups; its checked id mirrors the pick so
     * that getSelectId can read it.
     */
    private RadioGroup mPlyModeGroup; // 模式单选组

    /**
     * Holds the current speed as text and is the only place the panel keeps it; speedChange parses
     * it back.
     */
    private TextView mSpeed;

    public VPlayerSetup(Context context) {
        this(context,null);
    }

    public VPlayerSetup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.video_setup,this);

        // Runs before the listeners are attached, so marking the saved mode does not fire
        // modeChange.
        ininMode();

        mPlyModeGroup = findViewById(R.id.modeRadioGroup);
        for (int i = 0; i < mPlyModeGroup.getChildCount(); i++) {
            final int index = i;
            RadioGroup rp = (RadioGroup) mPlyModeGroup.getChildAt(i);
            // Copies a child's initial check onto the outer group, so getSelectId has a value from
            // the start.
            if (rp.getCheckedRadioButtonId() != -1) mPlyModeGroup.check(rp.getCheckedRadioButtonId());
            rp.setOnCheckedChangeListener((group, checkedId) -> {

                // clearCheck on a sibling group fires this with -1; ignoring that stops a cascade
                // of clears.
                if (checkedId == -1)return;

                RadioButton rb = group.findViewById(checkedId);
                // The listener also fires for the button being unchecked; only the newly checked
                // one is handled.
                if (!(rb == null || !rb.isChecked())) {

                    switch (checkedId) {
                        case R.id.setup_ijk: nListener.modeChange(VPlayMode.ijk); break;
                        case R.id.setup_exo: nListener.modeChange(VPlayMode.exo); break;
                        case R.id.setup_x5: {
                            // X5 needs the enableX5 setting; when it is off, the user is asked
                            // before any mode change is reported.
                            if (!MSetupUtils.get("enableX5",false)) {
                                App.run(activity -> {
                                    DiaTools.text(activity, "当前未开启X5内核使用，是否开启。",(w,dia) -> {
                                        // Choice 0 enables the core; if that fails, or for any
                                        // other choice, ininMode puts the check back on the saved
                                        // mode.
                                        if (w==0) {
                                            WebUtils.openX5Core(true, b -> {
                                                if (!b){
                                                    ininMode();
                                                } else {
                                                    nListener.modeChange(VPlayMode.x5);
                                                }
                                            });
                                        }else {
                                            ininMode();
                                        }
                                    });
                                });
                            }else {
                                nListener.modeChange(VPlayMode.x5);
                            }
                        } break;
                        case R.id.setup_android: nListener.modeChange(VPlayMode.android); break;
                        case R.id.setup_mx: nListener.modeChange(VPlayMode.mx); break;
                        case R.id.setup_nplayer: nListener.modeChange(VPlayMode.nplayer); break;
                        case R.id.setup_qqbrowser: nListener.modeChange(VPlayMode.qq); break;
                        case R.id.setup_ucbrowser: nListener.modeChange(VPlayMode.uc); break;
                        case R.id.setup_idm: nListener.modeChange(VPlayMode.idm); break;
                        case R.id.setup_dlna: nListener.modeChange(VPlayMode.dlna); break;
                        case R.id.setup_download: nListener.modeChange(VPlayMode.download); break;
                        case R.id.setup_system: nListener.modeChange(VPlayMode.system); break;
                        default:break;
                    }
                    // The outer group takes the id before the sibling groups are cleared.
                    mPlyModeGroup.check(checkedId);
                    // Exactly four nested groups are addressed; the three not picked are cleared,
                    // e.g. a pick in group 2 clears groups 0, 1 and 3.
                    if (index == 0) {
                        ((RadioGroup) mPlyModeGroup.getChildAt(1)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(2)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(3)).clearCheck();
                    }else if (index == 1) {
                        ((RadioGroup) mPlyModeGroup.getChildAt(0)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(2)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(3)).clearCheck();
                    }else if (index == 2) {
                        ((RadioGroup) mPlyModeGroup.getChildAt(1)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(0)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(3)).clearCheck();
                    }else if (index == 3){
                        ((RadioGroup) mPlyModeGroup.getChildAt(0)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(1)).clearCheck();
                        ((RadioGroup) mPlyModeGroup.getChildAt(2)).clearCheck();
                    }
                }
            });
        }

        /**
         * 播放速度控件
         */
        mSpeed = findViewById(R.id.video_speed);
        // The display starts at 1.0 each time the panel is built; speedChange steps from whatever
        // is shown.
        mSpeed.setText("1.0");

        findViewById(R.id.video_speed_sub).setOnClickListener(v -> {
            // BigDecimal keeps the steps exact: 1.0 minus 0.1 gives 0.9 rather than a float
            // approximation.
            speedChange(new BigDecimal("-0.1"));
        });
        findViewById(R.id.video_speed_add).setOnClickListener(v -> {
            speedChange(new BigDecimal("0.1"));
        });


    }

    private void ininMode() {
        // An unset preference means exo.
        VPlayMode vplayMode = VPlayMode.valueOf(MSetupUtils.get("vplayMode", VPlayMode.exo.name()));

        if (vplayMode == VPlayMode.x5) {
            // A saved x5 mode is downgraded to exo, and stored as exo, when X5 is not enabled in
            // AppConfig.
            if (!AppConfig.enableX5) {
                vplayMode = VPlayMode.exo;
                MSetupUtils.set("vplayMode", VPlayMode.exo.name());
            }
        }
        App.log("mode", vplayMode);
        switch (vplayMode) {
            case ijk: {
                RadioButton rb = findViewById(R.id.setup_ijk);
                rb.setChecked(true);
            } break;
            case exo: {
                RadioButton rb = findViewById(R.id.setup_exo);
                rb.setChecked(true);
            } break;
            case android: {
                RadioButton rb = findViewById(R.id.setup_android);
                rb.setChecked(true);
            } break;
            case x5: {
                RadioButton rb = findViewById(R.id.setup_x5);
                rb.setChecked(true);
            } break;
            case mx: {
                RadioButton rb = findViewById(R.id.setup_mx);
                rb.setChecked(true);
            } break;
            case nplayer: {
                RadioButton rb = findViewById(R.id.setup_nplayer);
                rb.setChecked(true);
            } break;
            case uc: {
                RadioButton rb = findViewById(R.id.setup_ucbrowser);
                rb.setChecked(true);
            } break;
            case qq: {
                RadioButton rb = findViewById(R.id.setup_qqbrowser);
                rb.setChecked(true);
            } break;
            case idm: {
                RadioButton rb = findViewById(R.id.setup_idm);
                rb.setChecked(true);
            } break;
            case dlna: {
                RadioButton rb = findViewById(R.id.setup_dlna);
                rb.setChecked(true);
            } break;
            case download: {
                RadioButton rb = findViewById(R.id.setup_download);
                rb.setChecked(true);
            } break;
            case system: {
                RadioButton rb = findViewById(R.id.setup_system);
                rb.setChecked(true);
            } break;
            // Any other mode is reset to exo, and the method runs again to mark it.
            default: {
                MSetupUtils.set("vplayMode", VPlayMode.exo.name());
                ininMode();
            }break;
        }
    }

    //==================================

    private void speedChange(BigDecimal delta) {
        String s = mSpeed.getText().toString();
        BigDecimal speed = new BigDecimal(s);
        speed = speed.add(delta);

        // Out-of-range results only show a message, and the text and listener keep the old speed;
        // e.g. 0.2 minus 0.1 gives 0.1, so the display stays at 0.2, and 4.0 plus 0.1 is refused.
        if (speed.floatValue() < 0.2) {
            App.echo("不得少于 0.2 倍 ");
        }else if(speed.floatValue() > 4.0f) {
            App.echo("暂不支持 4倍+");
        }else {
            // toString keeps one decimal place, so 1.0 plus 0.1 becomes "1.1".
            nListener.speed(speed.toString());
            mSpeed.setText(speed.toString());
        }
    }

    /**
     * 获取选中的Id
     */
    public int getSelectId() {
        // Reads the outer group, which holds the id set by check in the handler or in init.
        return mPlyModeGroup.getCheckedRadioButtonId();
    }

    //==========================

    public void inin(OnListener listener) {
        // Must be set before any mode or speed input, because the handlers call it without a null
        // check.
        nListener = listener;
    }


    /**
     * Callbacks for the chosen play mode, a frame scale and a speed string such as "1.5".
     */
    public interface OnListener{
        void modeChange(VPlayMode mode);
        void frameChange(int scale);
        void speed(String speed);
    }
}
