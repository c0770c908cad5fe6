/*
 * Binds one banner page from a list of key/value items: the value under key "img" is loaded into
 * the image view, and the value under key "name" becomes the text of the name view. Each lookup
 * scans the items in order and uses the first matching key, so later duplicates are ignored. Every
 * page uses the item_custom_view layout, whatever the view type.
 */
package app.render.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellalix.config.item.OItem;
import cn.wellalix.utils.AppUtils;
import cn.nr19.mbrowser.R;

import java.util.List;
import java.util.Objects;

import app.ui.AppUtils2;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

/**
 * 自定义视图的渲染器
 */
public final class CustomViewRenderer extends BaseBannerAdapter {

    @Override
    public void bindData(BaseViewHolder holder, Object data, int position, int viewType) {
        // Unchecked cast: a data object that is not a List throws ClassCastException here, while
        // null passes the cast and returns on the next line before any view is touched.
        List<OItem> items = (List<OItem>) data;
        if(items == null)return;

        ImageView img = (ImageView) holder.findViewById(R.id.img);
        Context context = img.getContext();
        String imgValue = null;
        if (!AppUtils2.isEmpty("img")) {
            for (OItem item : items) {
                if (Objects.equals(item.getA(), "img")) {
                    imgValue = item.getV();
                    break;
                }
            }
        }
        // With no "img" entry the image is left as it was, but the name is still bound.
        if (imgValue != null) AppUtils.INSTANCE.loadImage(context, img, imgValue);

        String nameValue = null;
        if (!AppUtils2.isEmpty("name")) {
            for (OItem item : items) {
                if (Objects.equals(item.getA(), "name")) {
                    nameValue = item.getV();
                    break;
                }
            }
        }
        // A missing "name" entry leaves the text and visibility from any earlier bind unchanged.
        if(nameValue != null){
            TextView name = (TextView) holder.findViewById(R.id.name);
            // A layout without a name view skips the binding without failing.
            if(name != null){
                name.setText(nameValue);
                // Visibility is set in both branches, so an empty name collapses the view (GONE)
                // and a non-empty one shows it again even if an earlier bind hid it.
                if(nameValue.length() == 0){
                    name.setVisibility(View.GONE);
                }else {
                    name.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_custom_view;
    }
}
