/*
 * Shows five function icons, each with its own highlight view, and tracks which one is selected.
 * The selected slot is stored in nSelected and read back through getSelect. The icons come from
 * the navigation button config through NavUtils, and refresh reloads them.
 */
package cn.nr19.mbrowser.view.main.touchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.main.nav.NavUtils;

public class BottomTouchButtonView extends FrameLayout {

    /**
     * The last value passed to select. It is 0 when nothing is selected, and it keeps any value,
     * even one outside 1..5.
     */
    private int nSelected;


    private ImageView mButtonIcon1;
    private ImageView mButtonIcon2;
    private ImageView mButtonIcon3;
    private ImageView mButtonIcon4;
    private ImageView mButtonIcon5;

    /**
     * Slot numbers 1..5 used by select and by the drag zones in OnTouchButtonUtils. The value 0
     * has no constant and means that no slot is selected.
     */
    public static final int v1 = 1;
    public static final int v2 = 2;
    public static final int v3 = 3;
    public static final int v4 = 4;
    public static final int v5 = 5;


    public BottomTouchButtonView(Context context) {
        super(context);
        init();
    }

    public BottomTouchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated before the findViewById calls. refresh needs the five icons to
     * be non-null. select(0) starts the view with every highlight hidden.
     */
    private void init() {
        inflate(getContext(), R.layout.main_bottom_touch_button, this);
        mButtonIcon1 = (ImageView)findViewById(R.id.v1);
        mButtonIcon2 = (ImageView)findViewById(R.id.v2);
        mButtonIcon3 = (ImageView)findViewById(R.id.v3);
        mButtonIcon4 = (ImageView)findViewById(R.id.v4);
        mButtonIcon5 = (ImageView)findViewById(R.id.v5);

        refresh();

        select(0);
    }



    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }


    /**
     * All five highlights are hidden first, so at most one is ever visible. A value outside 1..5,
     * such as 0, matches no case and leaves them all hidden.
     */
    public void select(int p) {
        // 0 不选任何按钮
        findViewById(R.id.v1x).setVisibility(GONE);
        findViewById(R.id.v2x).setVisibility(GONE);
        findViewById(R.id.v3x).setVisibility(GONE);
        findViewById(R.id.v4x).setVisibility(GONE);
        findViewById(R.id.v5x).setVisibility(GONE);

        switch (p) {
            case v1:
                findViewById(R.id.v1x).setVisibility(VISIBLE);
                break;

            case v2:
                findViewById(R.id.v2x).setVisibility(VISIBLE);
                break;

            case v3:
                findViewById(R.id.v3x).setVisibility(VISIBLE);
                break;

            case v4:
                findViewById(R.id.v4x).setVisibility(VISIBLE);
                break;

            case v5:
                findViewById(R.id.v5x).setVisibility(VISIBLE);
                break;
        }

        // This is stored even when no case matched, so getSelect returns exactly what was passed
        // in.
        nSelected = p;
    }


    public int getSelect() {
        return nSelected;
    }

    /**
     * Each icon's image is looked up again from the current button config. Call this after that
     * config changes.
     */
    public void refresh() {
        mButtonIcon1.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v1));
        mButtonIcon2.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v2));
        mButtonIcon3.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v3));
        mButtonIcon4.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v4));
        mButtonIcon5.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v5));
    }

}
