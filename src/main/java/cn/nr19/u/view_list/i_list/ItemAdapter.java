/*
 * Binds each ItemList to a row, filling the optional child views (name, messages, icon, button,
 * selection controls and backgrounds) that the row layout happens to contain. Each block looks its
 * view up by id and skips it when the layout lacks that id. The icon comes from the first usable
 * source among a drawable, a string source, a resource id, or a one-character text icon taken from
 * the name. With style 2, remote images are loaded as bitmaps and the row's image view is resized
 * to the adapter's viewWidth, keeping the aspect ratio. When autoHideView is set, empty fields are
 * hidden rather than left showing old content.
 */
package cn.nr19.u.view_list.i_list;

import android.graphics.Bitmap;
import android.text.Html;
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
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ItemAdapter extends IListAdatper {
    public ItemAdapter(List<ItemList> data) {
        super(data);
    }

    public ItemAdapter(int layoutResId, List<ItemList> data) {
        super(layoutResId, data);
    }

    /**
     * 获取项ID
     * 此方法要结合setHasStableIds(true)使用
     */
    @Override
    public long getItemId(int position) {
        //结合条目的某个唯一属性获取条目id
        return mData.get(position).hashCode();
    }

    /**
     * Runs on every bind, including rebinding a recycled row, so each view must be set in both
     * branches or it keeps the previous item's state. A null item leaves the row as it was.
     */
    @Override
    protected void convert(BaseViewHolder helper, ItemList item) {
        if( item == null )
            return;
        if( helper.getView(R.id.name) != null ) {
            if (item.name == null || item.name.isEmpty()) {
                // With autoHideView off, an empty name leaves the view's current text and
                // visibility untouched.
                if( autoHideView)
                helper.getView(R.id.name).setVisibility(View.GONE);
            } else {
                // The name is parsed as HTML, so tags render and entities are decoded; msg2 below
                // is set as plain text.
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                // The item's own color takes precedence over the adapter-wide tintColor. Zero
                // counts as unset, so when both are zero the text color is left as it was.
                if( item.color != 0 )
                    helper.setTextColor(R.id.name,item.color);
                else if( tintColor != 0 )
                    helper.setTextColor(R.id.name,tintColor);
            }
        }

        if( helper.getView(R.id.msg) != null ) {
            if (item.msg == null || item.msg.isEmpty()) {
                if( autoHideView )
                helper.getView(R.id.msg).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.msg, Html.fromHtml(item.msg));
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            }
        }

        if( helper.getView(R.id.msg2) != null ) {
            if (item.msg2 == null || item.msg2.isEmpty()) {
                if( autoHideView )
                helper.getView(R.id.msg2).setVisibility(View.GONE);
            } else {
                helper.setText(R.id.msg2, item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            }
        }


        ImageView img = helper.getView(R.id.img);
        if( img != null ) {
            // Tags the view with its item so the asynchronous bitmap callback can tell whether the
            // row was rebound before the load finished.
            img.setTag(R.id.img, item);
            // Cancels any pending Glide request on the recycled view so an earlier item's image
            // cannot arrive here later.
            Glide.with(mContext).clear(img);
            // 兼容文字图标
            TextView textimg = helper.getView(R.id.textimg);
            // 颜色
            if( item.color != 0 )
                UView.setTint(img,item.color);
            else if( tintColor != 0 )
                UView.setTint(img,tintColor);
            // Icon sources are tried in this order: imgdw, an img string longer than 3 characters,
            // imgId, and finally the text icon.
            if (item.imgdw != null) {
                img.setImageDrawable(item.imgdw);
                img.setVisibility(View.VISIBLE);
                if( autoHideView && textimg != null && textimg.getVisibility() == View.VISIBLE ) {
                    textimg.setVisibility(View.GONE);
                }
            } else if (item.img != null && item.img.length() > 3) {
                if( item.img.substring(0,2).equals("m:")) {
                    Glide.with(mContext).load("file:///android_asset/png/" + item.img.substring(2) + ".png").into(img);
                }else if( item.img.length() > 5 && item.img.substring(0,4).equals("file")) {
                    // Strings beginning with "file" and longer than 5 characters are handed to
                    // Glide unchanged.
                    Glide.with(mContext).load(item.img).into(img);
                } else {
                    // Only style 2 needs the bitmap itself, because the row height is derived from
                    // the image's real size.
                    if (style == 2)
                        Glide.with(mContext)
                                .asBitmap()
                                .load(item.img)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        // Drops the result if it is null or if the view now
                                        // carries a different item, which happens when the row was
                                        // recycled during the load.
                                        if (resource == null || img.getTag(R.id.img) != item) {
                                            return;
                                        }

                                        // Overwrites the item's stored dimensions, so imgWidth and
                                        // imgHeight end up holding the scaled size, not the source
                                        // size.
                                        item.imgHeight = resource.getHeight();
                                        item.imgWidth = resource.getWidth();

                                        // The fallback is stored in the field, so later rows reuse
                                        // the window width without looking it up again.
                                        if (viewWidth == 0)//如果没有设置，精度要求不高，可以使用手机宽度
                                            viewWidth = App.getWinInfo().width;


                                        // Example: viewWidth 1080 and a 540×300 bitmap give
                                        // multiple 2.0, height 600 and width 1080. The int cast
                                        // truncates any fractional height.
                                        double multiple = (double) viewWidth / (double) item.imgWidth;// 计算缩放比例
                                        item.imgHeight = (int) (item.imgHeight * multiple);//计算缩放后的图片高度
                                        item.imgWidth = viewWidth;//设置图片宽度为控件宽度

                                        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                                        layoutParams.width = item.imgWidth;
                                        layoutParams.height = item.imgHeight;
                                        // FIT_XY does not distort the image here because the
                                        // layout size was computed with the bitmap's own aspect
                                        // ratio.
                                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                                        img.setLayoutParams(layoutParams);//更新显示
                                        img.setImageBitmap(resource);
                                    }
                                });
                    else
                        Glide.with(mContext).load(item.img).into(img);
                }
                // The view is made visible at once, before any asynchronous load has delivered an
                // image.
                img.setVisibility(View.VISIBLE);
                if( autoHideView && textimg != null && textimg.getVisibility() == View.VISIBLE ) {
                    textimg.setVisibility(View.GONE);
                }
            } else if( item.imgId != 0 ) {
                // If setting the resource throws, the row falls back to the text icon below.
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if( autoHideView && textimg != null && textimg.getVisibility() == View.VISIBLE ) {
                        textimg.setVisibility(View.GONE);
                    }
                }catch (Exception e ) {
                    // The fallback only happens when a text icon view exists and the name is
                    // non-empty; otherwise the image view is left as it was.
                    if (textimg != null && item.name != null && item.name.length() >= 1) {
                        textimg.setText(UText.Left(item.name,1));
                        textimg.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if( autoHideView )
                            img.setVisibility(View.GONE);
                    }
                }
            } else {
                // 显示文字图标
                if (textimg != null && item.name != null && item.name.length() >= 1) {
                    textimg.setText(UText.Left(item.name,1));
                    textimg.setVisibility(View.VISIBLE);
                }
                // The image is cleared even when no text icon could be shown.
                img.setImageBitmap(null);
                if( autoHideView )
                    img.setVisibility(View.GONE);
            }

            // Checked only inside the img block, so a layout with imgback but no img never updates
            // it. An imgBackColor of 0 hides the card.
            if( helper.getView(R.id.imgback) != null) { // 图片背景
                CardView cv = helper.getView(R.id.imgback);
                if( item.imgBackColor != 0 && cv != null) {
                    cv.setVisibility(View.VISIBLE);
                    cv.setCardBackgroundColor(item.imgBackColor);
                } else if( cv != null ) {
                    cv.setVisibility(View.GONE);
                }
            }
        }

        if( helper.getView(R.id.button) != null ) {
            // buttonType 0 is a text button whose buttonValue is its text color; 1 is an image
            // button whose buttonValue is a drawable resource. Other values only get click wiring.
            if( item.buttonType == 0 ) {
                View button = helper.getView(R.id.button);
                // Only a null label hides the button; an empty string still shows it.
                if (item.button == null && autoHideView) {
                    button.setVisibility(View.GONE);
                } else {
                    boolean isTextView = button instanceof TextView;
                    if (isTextView)
                        ((TextView) button).setText(item.button);
                    button.setVisibility(View.VISIBLE);
                    if (item.buttonValue != 0 && isTextView)
                        ((TextView) button).setTextColor(item.buttonValue);
                }
            } else if( item.buttonType == 1 ) {
                if( item.buttonValue != 0 )
                    ((ImageView)helper.getView(R.id.button)).setImageResource(item.buttonValue);
            }

            // Either way the button is updated on each bind, so a recycled row cannot keep the
            // click state of its previous item.
            if( item.noClicks )
                helper.getView(R.id.button).setOnClickListener(null);
            else
                helper.addOnClickListener(R.id.button);
        }

        // Runs after the name block, so when a selected color is configured it overrides both
        // item.color and tintColor for the name.
        if( name_selected_color != 0 && helper.getView(R.id.name) != null ) {
            if (item.select) {
                ((TextView) helper.getView(R.id.name)).setTextColor(name_selected_color);
            } else
                ((TextView) helper.getView(R.id.name)).setTextColor(name_notselect_color);
        }

        if( item.color != 0 && helper.getView(R.id.color) != null ) {
            helper.getView(R.id.color).setBackgroundColor(item.color);
        }

        if( helper.getView(R.id.select) != null ) {
            if( item.select )
                helper.getView(R.id.select).setVisibility(View.VISIBLE);
            else
                helper.getView(R.id.select).setVisibility(View.GONE);
        }

        // The switch, checkbox and radio each mirror item.select. Their clicks go to the adapter's
        // child-click callback; nothing here changes item.select on toggle.
        if( helper.getView(R.id.switch1) != null ) {
            ((Switch)helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }
        if( helper.getView(R.id.check) != null ) {
            ((CheckBox)helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }
        // The radio is looked up under org.litepal.R.id.radio, so layouts must use that exact id
        // for it to be bound.
        if( helper.getView(org.litepal.R.id.radio) != null ) {
            ((RadioButton)helper.getView(org.litepal.R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(org.litepal.R.id.radio);
        }

        // nChildButton adds one more child view id whose clicks are reported through the
        // child-click callback.
        if( nChildButton != null )
            helper.addOnClickListener(nChildButton);

        // Swaps the row background drawable by selection state, but only when a selected resource
        // is configured.
        if( bk_dw_selected_resId != 0 && helper.getView(R.id.drbk) != null ) {
            if (item.select) {
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_selected_resId);
            } else
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_notselected_resId);
        }

        // The position is read when the long press happens, so it reflects moves made since
        // binding. Returning false leaves the event unconsumed.
        if( onLongClickListener != null) {
            helper.itemView.setOnLongClickListener(
                    v -> {
                        onLongClickListener.onItemLongClick(this,v,helper.getAdapterPosition());
                        return false;
                    }
            );
        }
    }

    /**
     * Besides the base class's handling, clears the toggle-view long-click listener.
     */
    @Override
    public void disableDragItem() {
        super.disableDragItem();
        mOnToggleViewLongClickListener = null;
    }
}
