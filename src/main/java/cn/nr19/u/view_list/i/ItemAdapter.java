/*
 * Binds each IListItem to a list row, filling only those known child views (name, messages, image,
 * button, selection marks, checkable controls) that the row's layout actually has. Shared adapter
 * settings inherited from IListAdatper, such as tintColor, autoHideView, style and viewWidth,
 * decide colors, whether empty views are hidden and how images are sized. An image comes from the
 * first source the item has: a ready drawable, then an image string loaded through Glide, then a
 * resource id, and otherwise a short text taken from the name. Clicks on the button and the
 * checkable controls are registered with the holder so the adapter's child-click listener receives
 * them, and a long-click listener on the row is set when one is present.
 */
package cn.nr19.u.view_list.i;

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

    public ItemAdapter(List<IListItem> list) {
        super(list);
    }

    public ItemAdapter(int layoutMode, List<IListItem> list) {
        super(layoutMode, list);
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode, widened to long, is the row id, so two items with equal hash codes
        // get the same id.
        return mData.get(position).hashCode();
    }
    
    @Override
    protected void convert(BaseViewHolder helper, final IListItem item) {
        // A null entry binds nothing, so the recycled row keeps whatever it showed before.
        if(item == null){
            return;
        }
        // Every lookup is null-checked, so one convert method serves layouts that lack some of
        // these children.
        if(helper.getView(R.id.name) != null){
            if(item.name != null && !item.name.isEmpty()){
                // The name is parsed as HTML so markup in it renders styled. Its color is the
                // item's color if nonzero, else tintColor if nonzero, else it is left as it was.
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                if(item.color != 0){
                    helper.setTextColor(R.id.name,item.color);
                }else if(tintColor != 0){
                    helper.setTextColor(R.id.name,tintColor);
                }
            }else if(autoHideView){
                helper.getView(R.id.name).setVisibility(View.GONE);
            }
        }

        if(helper.getView(R.id.msg) != null){
            if(item.msg != null && !item.msg.isEmpty()){
                helper.setText(R.id.msg, Html.fromHtml(item.msg));
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            }else if(autoHideView){
                helper.getView(R.id.msg).setVisibility(View.GONE);
            }
        }
        if(helper.getView(R.id.msg2) != null){
            if(item.msg2 != null && !item.msg2.isEmpty()){
                // Unlike name and msg, msg2 is set as plain text with no HTML parsing.
                helper.setText(R.id.msg2, item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            }else if(autoHideView){
                helper.getView(R.id.msg2).setVisibility(View.GONE);
            }
        }
        ImageView img = helper.getView(R.id.img);
        if(img != null){
            // The tag records which item this ImageView is bound to now. The style 2 callback
            // compares it so a bitmap arriving after the row was rebound is dropped, and clear
            // cancels any Glide load still pending on the recycled view.
            img.setTag(R.id.img, item);
            Glide.with(mContext).clear(img);
            TextView tv = helper.getView(R.id.textimg);
            if (item.color != 0) {
                UView.setTint(img,item.color);
            }else if(tintColor != 0){
                UView.setTint(img,tintColor);
            }
            if(item.imgdw != null){
                img.setImageDrawable(item.imgdw);
                img.setVisibility(View.VISIBLE);
                if(autoHideView && tv != null && tv.getVisibility() == View.VISIBLE){
                    tv.setVisibility(View.GONE);
                }
            }else if(item.img != null && item.img.length() > 3){
                if(item.img.substring(0,2).equals("m:")){
                    Glide.with(mContext).load("file:///android_asset/png/"+ item.img.substring(2) + ".png").into(img);
                }else if(item.img.length() > 5 && item.img.substring(0,4).equals("file")){
                    Glide.with(mContext).load(item.img).into(img);
                }else if(style == 2){
                    Glide.with(mContext).asBitmap().load(item.img).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if(resource == null || img.getTag(R.id.img) != item){
                                return;
                            }
                            item.imgHeight = resource.getHeight();
                            item.imgWidth = resource.getWidth();
                            // viewWidth is filled lazily from the window width and kept on the
                            // adapter for later rows.
                            if(viewWidth == 0){
                                viewWidth = App.getWinInfo().width;
                            }
                            // Example: viewWidth 1080 and a 540x300 bitmap give z = 2.0, so the
                            // height becomes 600 and the width 1080. FIT_XY then fills exactly
                            // those bounds, which already match the ratio.
                            double z = (double) viewWidth / item.imgWidth;
                            item.imgHeight = (int) (item.imgHeight * z);
                            item.imgWidth = viewWidth;

                            ViewGroup.LayoutParams params = img.getLayoutParams();
                            params.width = item.imgWidth;
                            params.height = item.imgHeight;
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            img.setLayoutParams(params);

                            img.setImageBitmap(resource);
                        }
                    });
                } else {
                    Glide.with(mContext).load(item.img).into(img);
                }
                img.setVisibility(View.VISIBLE);
                if(autoHideView && tv != null){
                    if(tv.getVisibility() == View.VISIBLE){
                        tv.setVisibility(View.GONE);
                    }
                }
            }else if(item.imgId != 0){
                // If setting the resource throws, the row falls back to the name text in textimg
                // and clears the image.
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if(autoHideView && tv != null){
                        if(tv.getVisibility() == View.VISIBLE){
                            tv.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    if(tv != null && item.name != null && item.name.length() >= 1){
                        tv.setText(UText.Left(item.name,1));
                        tv.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if(autoHideView){
                            img.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                // With no image source, the text UText.Left(item.name, 1) is shown in textimg when
                // that view exists and the name is non-empty.
                if(tv != null && item.name != null && item.name.length() >= 1){
                    tv.setText(UText.Left(item.name,1));
                    tv.setVisibility(View.VISIBLE);
                }
                img.setImageBitmap(null);
                if(autoHideView){
                    img.setVisibility(View.GONE);
                }
            }
            // The imgback card is shown only for a nonzero imgBackColor and is hidden otherwise.
            if(helper.getView(R.id.imgback) != null){
                CardView cardView = helper.getView(R.id.imgback);
                if(item.imgBackColor != 0 && cardView != null){
                    cardView.setVisibility(View.VISIBLE);
                    cardView.setCardBackgroundColor(item.imgBackColor);
                }else {
                    if(cardView != null)
                        cardView.setVisibility(View.GONE);
                }
            }
        }

        if(helper.getView(R.id.button) != null){
            // Type 0 treats the button as text. With autoHideView a null label hides it, otherwise
            // the label is set and a nonzero buttonValue becomes its text color.
            if(item.buttonType == 0){
                final View view = helper.getView(R.id.button);
                if(item.button == null && autoHideView){
                    view.setVisibility(View.GONE);
                }else {
                    if(view instanceof TextView)
                        ((TextView)view).setText(item.button);
                    view.setVisibility(View.VISIBLE);
                    if(item.buttonValue != 0){
                        if(view instanceof TextView)
                            ((TextView)view).setTextColor(item.buttonValue);
                    }
                }
            }else if(item.buttonType == 1){
                // Type 1 reads buttonValue as a drawable resource id and casts the view to
                // ImageView.
                if(item.buttonValue != 0){
                    ((ImageView)helper.getView(R.id.button)).setImageResource(item.buttonValue);
                }
            }
            
            // noClicks removes any click listener. Otherwise the holder routes button clicks to
            // the adapter's child-click listener.
            if(item.noClicks){
                helper.getView(R.id.button).setOnClickListener(null);
            }else {
                helper.addOnClickListener(R.id.button);
            }
        }
        // This runs after the earlier name coloring, so when name_selected_color is set it
        // overrides item.color and tintColor according to item.select.
        if(name_selected_color != 0 && helper.getView(R.id.name) != null){
            if(item.select){
                ((TextView)helper.getView(R.id.name)).setTextColor(name_selected_color);
            }else{
                ((TextView)helper.getView(R.id.name)).setTextColor(name_notselect_color);
            }
        }

        if(item.color != 0 && helper.getView(R.id.color) != null){
            helper.getView(R.id.color).setBackgroundColor(item.color);
        }
        
        if(helper.getView(R.id.select) != null){
            if(item.select){
                helper.getView(R.id.select).setVisibility(View.VISIBLE);
            }else {
                helper.getView(R.id.select).setVisibility(View.GONE);
            }
        }

        // Each checkable control mirrors item.select and reports its clicks through the
        // child-click listener.
        if( helper.getView(R.id.switch1) != null){
            ((Switch)helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }
        if( helper.getView(R.id.check) != null){
            ((CheckBox)helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }
        if( helper.getView(org.litepal.R.id.radio) != null){
            ((RadioButton)helper.getView(org.litepal.R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(org.litepal.R.id.radio);
        }

        // nChildButton, when set, is one more child id registered for clicks on every row.
        if(nChildButton != null){
            helper.addOnClickListener(nChildButton);
        }

        // drbk swaps between the two background resources by selection, but only when
        // bk_dw_selected_resId is nonzero.
        if(bk_dw_selected_resId != 0 && helper.getView(R.id.drbk) != null){
            if(item.select){
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_selected_resId);
            }else {
                helper.getView(R.id.drbk).setBackgroundResource(bk_dw_notselected_resId);
            }
        }
        if(onLongClickListener != null){
            helper.itemView.setOnLongClickListener(v -> {
                // The position is read when the press happens, so it stays current after moves.
                // Returning false leaves the long press unconsumed.
                onLongClickListener.onItemLongClick(this,v,helper.getAdapterPosition());
                return false;
            });
        }
    }

    @Override
    public void disableDragItem() {
        super.disableDragItem();
        mOnToggleViewLongClickListener = null;
    }
}
