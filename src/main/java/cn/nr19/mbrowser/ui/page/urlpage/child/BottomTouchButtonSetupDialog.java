/*
 * Lets the user assign a function to each of five bottom gesture buttons. Tapping a slot opens the
 * function list from NavUtils. The chosen item's id is written to the matching field v1 to v5 of
 * the activity's nav config, and the five icons are redrawn. The config is then saved as JSON and
 * pushed to the bottom button view. The page edits the activity's config object in place, so
 * changes are visible to the activity even before save runs.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.OnItemSelectedListener;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.data.nav.NavConfigItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

import com.google.gson.Gson;

import java.util.List;

/**
 * 底部手势按钮设置
 */
public class BottomTouchButtonSetupDialog extends ChildPage {

    /**
     * Same object as ctx.nNavConfig, taken in onStart, so edits here change the activity's config
     * directly.
     */
    private NavConfigItem nItem;

    private ImageView btV1;
    private ImageView btV2;
    private ImageView btV3;
    private ImageView btV4;
    private ImageView btV5;

    public BottomTouchButtonSetupDialog(@NonNull MainActivity context) {
        super(context);
    }

    @Override
    protected void onStart() {
        View.inflate(getContext(),R.layout.setup_buttontouch,this);

        nItem = ctx.nNavConfig;

        OnClickListener on = v -> getFun((i, index) -> {
            // An index of -1 means nothing was picked, so no field changes and nothing is saved.
            if(index == -1) return;
            switch (v.getId()) {
                case R.id.v1: {
                    nItem.v1 = i.id;
                    break;
                }
                case R.id.v2: {
                    nItem.v2 = i.id;
                    break;
                }
                case R.id.v3: {
                    nItem.v3 = i.id;
                    break;
                }
                case R.id.v4: {
                    nItem.v4 = i.id;
                    break;
                }
                case R.id.v5: {
                    nItem.v5 = i.id;
                    break;
                }
            }

            // Icons are redrawn before saving; refreshIcons reads ctx.nNavConfig, which is still
            // the same object as nItem at this point.
            refreshIcons();
            save();
        });
        // These must be assigned before refreshIcons runs at the end of onStart, because it
        // dereferences all five.
        btV1 = findViewById(R.id.v1);
        btV2 = findViewById(R.id.v2);
        btV3 = findViewById(R.id.v3);
        btV4 = findViewById(R.id.v4);
        btV5 = findViewById(R.id.v5);

        findViewById(R.id.v1).setOnClickListener(on);
        findViewById(R.id.v2).setOnClickListener(on);
        findViewById(R.id.v3).setOnClickListener(on);
        findViewById(R.id.v4).setOnClickListener(on);
        findViewById(R.id.v5).setOnClickListener(on);

        refreshIcons();
    }

    private void refreshIcons() {
        btV1.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v1));
        btV2.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v2));
        btV3.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v3));
        btV4.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v4));
        btV5.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.v5));
    }

    private void save() {
        String json = new Gson().toJson(nItem);
        // Persists the whole config under the nav key, then reassigns the activity field and asks
        // the bottom button view to rebuild from the activity, so the gesture bar shows the new
        // functions at once.
        MSetupUtils.set(MSetupKeys.nav配置,json);
        ctx.nNavConfig = nItem;
        ctx.mControl.mFrame.mBottomTouchButtonView.re(ctx);

        App.change(null);
    }

    /**
     * 选择功能
     */
    private void getFun(OnItemSelectedListener ol) {
        // The listener receives the ItemList at the picked position together with that position.
        List<ItemList> list = NavUtils.getFunListIl();
        DiaTools.redio2(ctx, "切换功能", list, which -> {
            ol.onClick(list.get(which),which);
        });
    }
}
