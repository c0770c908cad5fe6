/*
 * Fills one row view from an ItemList, touching only the views the row layout actually contains,
 * so one binder serves several row layouts. Name, msg and msg2 are shown when non-empty, and
 * autoHideView decides whether empty ones are hidden. The image follows a precedence: tint color,
 * drawable, img string, resource id, then a first-letter label in textimg. Selection drives name
 * colors, indicators, toggles and backgrounds. tintColor, style, viewWidth and the selection
 * colors come from IListAdatper and are set through IListView.
 */
package cn.nr19.u.view_list.i_list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class Item2Adapter extends IListAdatper {

    public Item2Adapter(List<ItemList> data) {
        super(data);
    }

    public Item2Adapter(int color, List<ItemList> data) {
        super(color, data);
    }

    @Override
    public long getItemId(int position) {
        // Row ids follow ItemList.hashCode, so items with equal hashes share an id.
        return mData.get(position).hashCode();
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemList item) {

        // A null item leaves the recycled row showing whatever it held before.
        if (item == null  )return;

        if (helper.getView(R.id.name) != null) {
            // With autoHideView off, an empty name leaves the recycled view's previous text and
            // visibility unchanged.
            if (item.name == null || item.name.isEmpty()) {
                if (autoHideView)
                    helper.getView(R.id.name).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.name, item.name);
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                // An item color overrides the adapter tintColor. When both are 0 the current text
                // color stays.
                if( item.color != 0){
                    helper.setTextColor(R.id.name,item.color);
                }else if (tintColor != 0){
                    helper.setTextColor(R.id.name,tintColor);
                }
            }
        }
        if (helper.getView(R.id.msg) != null) {
            if (item.msg == null || item.msg.isEmpty()) {
                if (autoHideView)
                    helper.getView(R.id.msg).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.msg, item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);

            }
        }
        if (helper.getView(R.id.msg2) != null) {
            if (item.msg2 == null || item.msg2.isEmpty()) {
                if (autoHideView)
                    helper.getView(R.id.msg2).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.msg2, item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            }
        }
        ImageView img = helper.getView(R.id.img);
        if (img != null) {
            // Tagging the view with its item lets the async bitmap callback detect that the row
            // was rebound.
            img.setTag(R.id.img, item);
            TextView topv = helper.getView(R.id.textimg);
            // A nonzero item color or tintColor only tints the image, and no new image source is
            // loaded in that case.
            if (item.color != 0){
                UView.setTint(img,item.color);
            }else if (tintColor != 0){
                UView.setTint(img,tintColor);
            }
            else if (item.imgdw != null){
                img.setImageDrawable(item.imgdw);
                img.setVisibility(View.VISIBLE);
                if (autoHideView && topv != null)
                    if (topv.getVisibility() == View.VISIBLE)
                        topv.setVisibility(View.GONE);
            }
            else if (item.img != null && item.img.length() > 3) {

                if (item.img.substring(0, 2).equals("m:")) {
                    Glide.with(mContext).load("file:///android_asset/png/" + item.img.substring(2) + ".png").into(img);
                } else {
                    if (item.img.length() > 5 && item.img.substring(0, 4).equals("file")){
                        Glide.with(mContext).load(item.img).into(img);
                    }else {

                        // In the staggered style the bitmap is loaded directly so the view can be
                        // sized to the image's aspect ratio.
                        if (style == 2){
                            Glide.with(mContext).asBitmap().load(item.img)
                                    .into(new SimpleTarget<Bitmap>() {

                                                        @Override
                                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                                            if (resource == null) return;
                                                            // Drops the result if the view was recycled for
                                                            // another item while loading.
                                                            if (img.getTag(R.id.img) != item) return;

                                                            item.imgHeight = resource.getHeight();
                                                            item.imgWidth = resource.getWidth();

                                                            // Falls back to the full window width when inin did
                                                            // not set a column width.
                                                            if (viewWidth == 0) viewWidth = App.getWinInfo().width;

                                                            // 按列宽等比缩放图片高度
                                                            double w1 = ((double)viewWidth / item.imgWidth);
                                                            // For example, viewWidth 360 and a 720×1000 bitmap
                                                            // give a ratio of 0.5 and a 360×500 view. The scaled
                                                            // size is stored back on the item.
                                                            item.imgHeight = (int)((double)item.imgHeight * w1);
                                                            item.imgWidth = viewWidth;
                                                            ViewGroup.LayoutParams imgParams = img.getLayoutParams();
                                                            imgParams.width = item.imgWidth;
                                                            imgParams.height = item.imgHeight;
                                                            // FIT_XY is safe from distortion here because the
                                                            // view already has the bitmap's proportions.
                                                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            img.setLayoutParams(imgParams);
                                                            img.setImageBitmap(resource);

                                                        }
                                                    }
                                    );
                        }else {
                            Glide.with(mContext).load(item.img).into(img);

                        }

                    }

                }
                // The view is made visible right away, before any async load finishes.
                img.setVisibility(View.VISIBLE);
                if (autoHideView && topv != null)
                    if (topv.getVisibility() == View.VISIBLE)
                        topv.setVisibility(View.GONE);
            } else if (item.imgId != 0) {
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if (autoHideView && topv != null)
                        if (topv.getVisibility() == View.VISIBLE)
                            topv.setVisibility(View.GONE);
                }catch (Exception e){
                    // If the resource id fails to load, the row falls back to the one-character
                    // label from UText.Left.
                    if (topv != null && item.name != null && item.name.length() >= 1) {
                        topv.setText(UText.Left(item.name,1));
                        topv.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if (autoHideView)
                            img.setVisibility(View.GONE);
                    }
                }
            } else {
                if (topv != null && item.name != null && item.name.length() >= 1) {
                    topv.setText(UText.Left(item.name,1));
                    topv.setVisibility(View.VISIBLE);
                }
                img.setImageBitmap(null);
                if (autoHideView)
                    img.setVisibility(View.GONE);
            }
            if (helper.getView(R.id.imgback) != null) {
                CardView cimg = helper.getView(R.id.imgback);
                // The card behind the image appears only when the item gives a background color.
                if (item.imgBackColor != 0 && cimg != null) {
                    cimg.setVisibility(View.VISIBLE);
                    cimg.setCardBackgroundColor(item.imgBackColor);
                } else
                if (cimg != null) {
                    cimg.setVisibility(View.GONE);
                }
            }
        }
        if (helper.getView(R.id.button) != null) {
            // Type 0 is a text button, hidden only when its text is null and autoHideView is on,
            // with buttonValue as its text color. Type 1 treats buttonValue as a drawable id for
            // an ImageView.
            if (item.buttonType == 0) {
                View btn = helper.getView(R.id.button);
                if (item.button == null && autoHideView) {
                    btn.setVisibility(View.GONE);
                } else {
                    if (btn instanceof TextView) {
                        ((TextView) btn).setText(item.button);
                    }
                    btn.setVisibility(View.VISIBLE);
                    if (item.buttonValue != 0) {
                        if (btn instanceof TextView) {
                            ((TextView) btn).setTextColor(item.buttonValue);
                        }
                    }
                }
            } else if (item.buttonType == 1) {
                if( item.buttonValue != 0)
                    ((ImageView)helper.getView(R.id.button)).setImageResource( item.buttonValue);
            }
            // Otherwise the button is registered as a child view, so its clicks reach the
            // adapter's child-click listener.
            if (item.noClicks){
                helper.getView(R.id.button).setOnClickListener(null);
            }else {
                helper.addOnClickListener(R.id.button);
            }
        }



        // The selection colors override the name color set earlier in this method.
        if (name_selected_color != 0 && helper.getView(R.id.name) != null){
            if(item.select){
                ((TextView)helper.getView(R.id.name)).setTextColor(name_selected_color);
            }else {
                ((TextView)helper.getView(R.id.name)).setTextColor(name_notselect_color);
            }
        }
        if (item.color != 0 && helper.getView(R.id.color) != null){
            helper.getView(R.id.color).setBackgroundColor(item.color);
        }


        if (helper.getView(R.id.select) != null) {
            if (item.select) {
                helper.getView(R.id.select).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.select).setVisibility(View.GONE);
            }
        }

        // The switch, check box and radio button all mirror select, and their clicks go to the
        // child-click listener.
        if (helper.getView(R.id.switch1) != null){
            ((Switch)helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }
        if (helper.getView(R.id.check) != null){
            ((CheckBox)helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }

        if(helper.getView(org.litepal.R.id.radio) != null){
            ((RadioButton)helper.getView(org.litepal.R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(org.litepal.R.id.radio);
        }

        // An extra child view id registered for child clicks on every row.
        if (nChildButton != null){
            helper.addOnClickListener(nChildButton);
        }
        if (bk_dw_selected_resId != 0 &&helper.getView(R.id.drbk) != null){
            if (item.select){
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_selected_resId);
            }else {
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_notselected_resId);
            }
        }
        if (onLongClickListener != null){
            // Bypasses BaseQuickAdapter's own long-click path. Returning false leaves the long
            // press unconsumed.
            helper.itemView.setOnLongClickListener(v -> {
                onLongClickListener.onItemLongClick(Item2Adapter.this,v,helper.getAdapterPosition());
                return false;
            });
        }
    }

    @Override
    public void disableDragItem() {
        super.disableDragItem();
        // Also drops the toggle-view long-click listener, so drag toggling stops.
        mOnToggleViewLongClickListener = null;
    }

    /**
     * Applied at bind time, so rows already bound keep their old handler until they are rebound.
     */
    public BaseQuickAdapter.OnItemLongClickListener onLongClickListener;
}
