/*
 * Shows a five-slot navigation bar from R.layout.frame_nav2, where each slot is an icon plus a
 * marker view. Both constructors inflate the layout into this view and bind the five icons. They
 * then fill the icons from the shared static AppInfo.navConfig through NavUtils and call
 * setSelect(0), so no marker shows at first. Callers run updateIcons again after changing the
 * config, and call setSelect to move the marker.
 */
package cn.wellalix.frame.nav2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.wellalix.config.AppInfo;
import cn.wellalix.utils.NavUtils;
import cn.nr19.mbrowser.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Nav2View extends FrameLayout {

    /**
     * Holds the last index given to setSelect, stored as it is, so 0 or any value outside 1 to 5
     * is kept even though no marker shows for it.
     */
    public int select;

    public ImageView navIcon1;
    public ImageView navIcon2;
    public ImageView navIcon3;
    public ImageView navIcon4;
    public ImageView navIcon5;


    // 按导航配置刷新五个按钮的图标
    public final void updateIcons(){
        // NavUtils turns each navConfig value into a drawable resource id, so icon N follows
        // config slot N; the icon fields must already be bound or this throws on a null view.
        navIcon1.setImageResource(NavUtils.INSTANCE.getImgId(AppInfo.navConfig.getV1()));
        navIcon2.setImageResource(NavUtils.INSTANCE.getImgId(AppInfo.navConfig.getV2()));
        navIcon3.setImageResource(NavUtils.INSTANCE.getImgId(AppInfo.navConfig.getV3()));
        navIcon4.setImageResource(NavUtils.INSTANCE.getImgId(AppInfo.navConfig.getV4()));
        navIcon5.setImageResource(NavUtils.INSTANCE.getImgId(AppInfo.navConfig.getV5()));
    }

    public  Nav2View(@NotNull Context context) {
        super(context);
        // Passing this as the root attaches the layout's children to this view, which is what lets
        // the findViewById calls below find v1 to v5.
        inflate(getContext(), R.layout.frame_nav2,this);
        navIcon1 = findViewById(R.id.v1);
        navIcon2 = findViewById(R.id.v2);
        navIcon3 = findViewById(R.id.v3);
        navIcon4 = findViewById(R.id.v4);
        navIcon5 = findViewById(R.id.v5);
        // Must come after the five lookups, because updateIcons reads the icon fields.
        updateIcons();
        setSelect(0);
    }

    /**
     * Layout inflation from XML uses this constructor, and its setup matches the one above.
     */
    public Nav2View(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.frame_nav2,this);
        navIcon1 = findViewById(R.id.v1);
        navIcon2 = findViewById(R.id.v2);
        navIcon3 = findViewById(R.id.v3);
        navIcon4 = findViewById(R.id.v4);
        navIcon5 = findViewById(R.id.v5);
        updateIcons();
        setSelect(0);
    }

    // 隐藏全部选中标记，只显示第 index 个（1~5），其他值则全部隐藏
    public final void setSelect(int index){
        // Clearing all five first means a later call leaves only one marker showing, e.g.
        // setSelect(3) after setSelect(1) leaves only v3x visible.
        findViewById(R.id.v1x).setVisibility(View.GONE);
        findViewById(R.id.v2x).setVisibility(View.GONE);
        findViewById(R.id.v3x).setVisibility(View.GONE);
        findViewById(R.id.v4x).setVisibility(View.GONE);
        findViewById(R.id.v5x).setVisibility(View.GONE);
        switch (index){
            case 1:findViewById(R.id.v1x).setVisibility(View.VISIBLE);break;
            case 2:findViewById(R.id.v2x).setVisibility(View.VISIBLE);break;
            case 3:findViewById(R.id.v3x).setVisibility(View.VISIBLE);break;
            case 4:findViewById(R.id.v4x).setVisibility(View.VISIBLE);break;
            case 5:findViewById(R.id.v5x).setVisibility(View.VISIBLE);break;
        }
        select = index;
    }

    public final int getSelect(){
        return select;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(@NotNull View.OnTouchListener l) {
        super.setOnTouchListener(l);
    }

}
