/*
 * Shows five icon slots in a row and marks at most one of them as selected. select(pos) hides all
 * five marker views (v1x to v5x) and then shows the one for pos, counting from 1, and remembers
 * pos for getSelect(). refresh() reloads the nav config through App and sets each slot's image
 * from the matching field of App.getButtonConfig(), mapped to a drawable by NavUtils.
 */
package cn.nr19.mbrowser.frame.main.touchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.main.nav.NavUtils;

/**
 * 底部栏目
 */
public class BottomTouchButtonView extends FrameLayout {

    /**
     * The five icon views are looked up once in init; only refresh() changes their images.
     */
    private ImageView mIconSlot1;
    private ImageView mIconSlot2;
    private ImageView mIconSlot3;
    private ImageView mIconSlot4;
    private ImageView mIconSlot5;

    /**
     * These are the positions select() recognises; they count from 1, the same as getSelect().
     */
    public static final int v1 = 1;
    public static final int v2 = 2;
    public static final int v3 = 3;
    public static final int v4 = 4;
    public static final int v5 = 5;

    /**
     * Holds the last value passed to select(), even one that matches no marker; it is 0 right
     * after construction.
     */
    private int nSelected;

    public BottomTouchButtonView(Context context) {
        super(context);
        init();
    }

    public BottomTouchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The layout is inflated into this view, so the findViewById calls below and in select()
        // search its children. select(0) matches no case, so all five markers start hidden and
        // nSelected starts at 0.
        inflate(getContext(), R.layout.main_bottom_touch_button,this);
        mIconSlot1 = findViewById(R.id.v1);
        mIconSlot2 = findViewById(R.id.v2);
        mIconSlot3 = findViewById(R.id.v3);
        mIconSlot4 = findViewById(R.id.v4);
        mIconSlot5 = findViewById(R.id.v5);
        select(0);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * Hides all five markers first, so at most one is ever visible. For example, select(3) leaves
     * only v3x shown, while select(0) or select(6) leaves none shown.
     */
    public void select(int pos){
        findViewById(R.id.v1x).setVisibility(GONE);
        findViewById(R.id.v2x).setVisibility(GONE);
        findViewById(R.id.v3x).setVisibility(GONE);
        findViewById(R.id.v4x).setVisibility(GONE);
        findViewById(R.id.v5x).setVisibility(GONE);
        switch (pos){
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
        // The value is stored even when it is outside 1 to 5, so getSelect() returns it unchanged.
        nSelected = pos;
    }

    /**
     * 获取选中的项目，从1开始
     */
    public int getSelect(){
        return  nSelected;
    }

    public void refresh(){
        // App.ininNavConfig() runs before the five reads of App.getButtonConfig(), so the icons
        // follow whatever config it sets up.
        App.ininNavConfig();
        mIconSlot1.setImageResource(NavUtils.getFunButtomImageResid(App.getButtonConfig().v1));
        mIconSlot2.setImageResource(NavUtils.getFunButtomImageResid(App.getButtonConfig().v2));
        mIconSlot3.setImageResource(NavUtils.getFunButtomImageResid(App.getButtonConfig().v3));
        mIconSlot4.setImageResource(NavUtils.getFunButtomImageResid(App.getButtonConfig().v4));
        mIconSlot5.setImageResource(NavUtils.getFunButtomImageResid(App.getButtonConfig().v5));
    }

}
