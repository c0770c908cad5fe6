/*
 * Shows the five-slot gesture panel that appears while the user swipes up from the footer, and
 * marks which slot is picked. The owning activity's nav config supplies an icon for each slot
 * through re, and select shows one highlight marker and records the position. FootOnTouchListener
 * calls select as the finger moves and reads getSelect on release to decide which slot's function
 * to open.
 */
package cn.nr19.mbrowser.ui.main.foot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;

public class BottomTouchButtonView extends FrameLayout {

    /**
     * Slot positions accepted by select and returned by getSelect; 0 means no slot is picked.
     */
    public static final int v1 = 1;
    public static final int v2 = 2;
    public static final int v3 = 3;
    public static final int v4 = 4;
    public static final int v5 = 5;

    private ImageView mIcon1;
    private ImageView mIcon2;
    private ImageView mIcon3;
    private ImageView mIcon4;
    private ImageView mIcon5;

    /**
     * Last position passed to select, stored even when it is outside 1..5.
     */
    private int nSelected;

    public BottomTouchButtonView(@NonNull Context context) {
        super(context);
        init();
    }

    public BottomTouchButtonView(@NonNull Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.mainconl_longclick,this);
        mIcon1 = findViewById(R.id.v1);
        mIcon2 = findViewById(R.id.v2);
        mIcon3 = findViewById(R.id.v3);
        mIcon4 = findViewById(R.id.v4);
        mIcon5 = findViewById(R.id.v5);
        // Starts with every highlight marker hidden and nothing selected.
        select(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * 设置选中的按钮
     */
    public void select(int pos){
        // All five markers are hidden first, so at most one is visible after the switch; a pos of
        // 0 or any value outside 1..5 leaves them all hidden.
        findViewById(R.id.v1x).setVisibility(GONE);
        findViewById(R.id.v2x).setVisibility(GONE);
        findViewById(R.id.v3x).setVisibility(GONE);
        findViewById(R.id.v4x).setVisibility(GONE);
        findViewById(R.id.v5x).setVisibility(GONE);
        switch (pos){
            case 1: findViewById(R.id.v1x).setVisibility(VISIBLE);break;
            case 2: findViewById(R.id.v2x).setVisibility(VISIBLE);break;
            case 3: findViewById(R.id.v3x).setVisibility(VISIBLE);break;
            case 4: findViewById(R.id.v4x).setVisibility(VISIBLE);break;
            case 5: findViewById(R.id.v5x).setVisibility(VISIBLE);break;
        }
        nSelected = pos;
    }

    public int getSelect() {
        return nSelected;
    }

    public void re(MainActivity ctx) {
        // Loads the nav config on demand so the slot lookups below do not read a null config.
        if(ctx.nNavConfig ==null){
            ctx.upNavConfig();
        }
        mIcon1.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v1));
        mIcon2.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v2));
        mIcon3.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v3));
        mIcon4.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v4));
        mIcon5.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v5));
    }
}
