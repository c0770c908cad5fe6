/*
 * Binds one IListItem to a row view and fills only the child views the row layout actually has:
 * name, two messages, an image or a one-letter text placeholder, a button, and selection widgets.
 * Empty text fields are hidden only when autoHideView is set, so with it off a recycled row keeps
 * its earlier visibility. Image sources are tried in a fixed order. For style 2, a bitmap target
 * resizes the image to viewWidth while keeping its aspect ratio and writes the final size back
 * onto the item. Clickable children are registered with addOnClickListener, so the adapter's
 * child-click listener receives them.
 */
package cn.nr19.u.view_list.i;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class Item2Adapter extends IListAdatper{

    public Item2Adapter(List<IListItem> nList) {
        super(nList);
    }

    public Item2Adapter(int resId, List<IListItem> nList) {
        super(resId, nList);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode as its id. This matters only when stable ids are enabled, and
        // two items with equal hashes would share an id.
        return mData.get(position).hashCode();
    }

    /**
     * When set, convert gives every row a long-click listener that forwards to it with the row's
     * current adapter position.
     */
    public BaseQuickAdapter.OnItemLongClickListener onLongClickListener;



    @Override
    protected void convert(BaseViewHolder helper, IListItem item) {
        // A null item leaves the recycled row as it was.
        if (item == null)
            return;
        //名称
        if (helper.getView(R.id.name) != null){
            if (item.name != null && !item.name.isEmpty()) {
                helper.setText(R.id.name,item.name);
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                // The item colour takes precedence over the adapter-wide tintColor; when both are
                // 0, the text keeps whatever colour the view already had.
                if (item.color != 0)
                    helper.setTextColor(R.id.name,item.color);
                else if (tintColor != 0) {
                    helper.setTextColor(R.id.name,tintColor);
                }
            }else if (autoHideView)
                helper.getView(R.id.name).setVisibility(View.GONE);
        }
        App.log("ccc");
        if (helper.getView(R.id.msg) != null) {
            if (item.msg != null && !item.msg.isEmpty()) {
                helper.setText(R.id.msg,item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            } else if (autoHideView){
                helper.getView(R.id.msg).setVisibility(View.GONE);
            }
        }
        App.log("ddd");
        if (helper.getView(R.id.msg2) != null) {
            if (item.msg2 != null && !item.msg2.isEmpty()) {
                helper.setText(R.id.msg2,item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            } else if (autoHideView){
                helper.getView(R.id.msg2) .setVisibility(View.GONE);
            }
        }
        App.log("eee");
        ImageView img = helper.getView(R.id.img);
        if (img != null) {
            TextView textImg = helper.getView(R.id.textimg);
            App.log("itemd",item.img,item.name);
            // A style-2 load stores its SimpleTarget in the image tag. Clearing that target and
            // the view first stops an earlier row's request from landing in this recycled view.
            Object pending = img.getTag(R.id.img);
            if (pending instanceof SimpleTarget)
                Glide.with(mContext).clear((SimpleTarget<?>) pending);
            Glide.with(mContext).clear(img);
            // Branch order decides the source: item colour tint, then tintColor, then a drawable,
            // then a path longer than 3 characters, then a resource id, else a letter placeholder.
            // An item with a non-zero color is only tinted, and none of the later sources load.
            if (item.color != 0) {
                UView.setTint(img,item.color);
            }else if (tintColor != 0) {
                UView.setTint(img,tintColor);
            }else if (item.imgdw != null) {
                img.setImageDrawable(item.imgdw);
                img.setVisibility(View.VISIBLE);
                if (autoHideView && textImg != null && textImg.getVisibility() == View.VISIBLE)
                    textImg.setVisibility(View.GONE);
            }else if (item.img != null && item.img.length() > 3) {
                if (item.img.startsWith("m:")) {
                    Glide.with(mContext).load("file:///android_asset/png/"+item.img.substring(2)+".png").into(img);
                }else if (item.img.startsWith("file")) {
                    Glide.with(mContext).load(item.img).into(img);
                }else if (style == 2) {
                    img.setTag(R.id.img, Glide.with(mContext).asBitmap().load(item.img).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource == null)
                                return;
                            int height = resource.getHeight();
                            item.imgHeight = height;
                            int width = resource.getWidth();
                            item.imgWidth = width;
                            App.log("re",item.imgWidth,item.imgWidth,viewWidth);
                            // Falls back to the window width when inin set no column width.
                            if (viewWidth == 0)
                                viewWidth = App.getWinInfo().width;

                            // Scales the width to fill the column. For example, a 400×300 bitmap
                            // in a 360-pixel column gives scal 0.9, height 270 and width 360.
                            double scal = ((double) viewWidth )/ item.imgWidth;
                            item.imgHeight *= scal;
                            item.imgWidth = viewWidth;
                            ViewGroup.LayoutParams linearParams = img.getLayoutParams();
                            linearParams.width = item.imgWidth;
                            linearParams.height = item.imgHeight;
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            img.setLayoutParams(linearParams);
                            img.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            img.setImageDrawable(placeholder);
                        }
                    }));
                }
                else
                    Glide.with(mContext).load(item.img).into(img);
                img.setVisibility(View.VISIBLE);
                if (autoHideView && textImg != null && textImg.getVisibility() == View.VISIBLE)
                    textImg.setVisibility(View.GONE);
            }
            else if (item.imgId != 0) {
                // If the resource id cannot be set, this falls back to the name's first letter in
                // textImg, as when there is no image at all.
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if (autoHideView && textImg != null && textImg.getVisibility() == View.VISIBLE)
                        textImg.setVisibility(View.GONE);
                }catch (Exception e){
                    if (textImg != null && item.name != null && item.name.length() >= 1){
                        textImg.setText(UText.Left(item.name,1));
                        textImg.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if (autoHideView)
                            img.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // No image source: show the name's first letter if a text placeholder exists, and
                // clear the image.
                App.log("glg");
                if (textImg != null && item.name != null && item.name.length() >= 1){
                    textImg.setText(UText.Left(item.name,1));
                    textImg.setVisibility(View.VISIBLE);
                }
                img.setImageBitmap(null);
                if (autoHideView)
                    img.setVisibility(View.GONE);
            }
            // The image background card is shown only when imgBackColor is non-zero.
            if (helper.getView(R.id.imgback) !=null ) {
                CardView imgback = helper.getView(R.id.imgback);
                if (item.imgBackColor != 0 && imgback != null) {
                    imgback.setVisibility(View.VISIBLE);
                    imgback.setCardBackgroundColor(item.imgBackColor);
                } else if (imgback != null) {
                    imgback.setVisibility(View.GONE);
                }
            }
        }
        App.log("ff");
        //按钮
        if (helper.getView(R.id.button) != null) {
            // For buttonType 0 the button is text, with buttonValue as its text colour. For type 1
            // it is an ImageView, with buttonValue as a drawable resource id.
            if (item.buttonType == 0) {
                View button = helper.getView(R.id.button);
                if (item.button == null && autoHideView) {
                    button.setVisibility(View.GONE);
                }else {
                    if (button instanceof TextView) {
                        ((TextView) button).setText(item.button);
                    }
                    button.setVisibility(View.VISIBLE);
                    if (item.buttonValue != 0) {
                        if (button instanceof TextView) {
                            ((TextView) button).setTextColor(item.buttonValue);
                        }
                    }
                }
            }else if (item.buttonType == 1) {
                if (item.buttonValue != 0) {
                    ((ImageView)helper.getView(R.id.button)).setImageResource(item.buttonValue);
                }
            }
            // noClicks removes the click listener; otherwise the click goes to the adapter's
            // child-click callback.
            if (item.noClicks)
                helper.getView(R.id.button).setOnClickListener(null);
            else
                helper.addOnClickListener(R.id.button);
        }
        //更新状态
        if (name_selected_color != 0) {
            // Selection colours apply only when name_selected_color is non-zero, and they override
            // the name colour set earlier.
            if (helper.getView(R.id.name) != null) {
                if (item.select) {
                    ((TextView) helper.getView(R.id.name)).setTextColor(name_selected_color);
                } else {
                    ((TextView) helper.getView(R.id.name)).setTextColor(name_notselect_color);
                }
            }
        }

        if (item.color != 0) {
            if (helper.getView(R.id.color) != null){
                helper.getView(R.id.color).setBackgroundColor(item.color);
            }
        }

        if (helper.getView(R.id.select) != null) {
            if (item.select) {
                helper.getView(R.id.select).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.select).setVisibility(View.GONE);
            }
        }
        // The switch, check box and radio each mirror item.select and report taps as child clicks.
        // Toggling them does not change item.select here.
        if (helper.getView(R.id.switch1) != null) {
            ((Switch) helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }

        if (helper.getView(R.id.check) != null) {
            ((CheckBox) helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }
        if (helper.getView(org.litepal.R.id.radio) != null) {
            ((RadioButton) helper.getView(org.litepal.R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(org.litepal.R.id.radio);
        }
        // An extra child id set on the adapter, which also reports child clicks.
        if (nChildButton != null) {
            helper.addOnClickListener(nChildButton);
        }
        // Row background resources swap with the selection only when a selected resource id is
        // configured.
        if (bk_dw_selected_resId != 0) {
            if (helper.getView(R.id.drbk) != null) {
                if (item.select) {
                    helper.getView(R.id.drbk).setBackgroundResource(bk_dw_selected_resId);
                } else {
                    helper.getView(R.id.drbk).setBackgroundResource(bk_dw_notselected_resId);
                }
            }
        }
        if (onLongClickListener != null) {
            helper.itemView.setOnLongClickListener(v -> {
                onLongClickListener.onItemLongClick(Item2Adapter.this,v,helper.getAdapterPosition());
                // Returning false leaves the long press unconsumed for other handlers.
                return false;
            });
        }
    }
    @Override
    public void disableDragItem(){
        super.disableDragItem();
        // After the parent disables dragging, the inherited toggle-view long-click listener is
        // cleared as well.
        mOnToggleViewLongClickListener = null;
    }


}
