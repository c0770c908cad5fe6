/*
 * Binds ItemList rows into whatever views the row layout holds: each child view is looked up by id
 * and skipped when absent, so one adapter serves many layouts. convert fills the texts, then picks
 * one image source, then the button, selection colors and checkable widgets, and registers child
 * clicks with the base adapter. Public fields set on the adapter shape every bind. Images loaded
 * from a URL are cached back on the item, and in auto style the item also keeps the scaled size.
 */
package cn.nr19.mbrowser.or.list.i;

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

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ItemAdapter extends BaseItemDraggableAdapter<ItemList, BaseViewHolder> {

    /**
     * When true, a view whose data is empty or absent is set GONE; when false, such views keep
     * whatever visibility and content the recycled row last had.
     */
    public  boolean autoHideView = true;
    /**
     * Only compared with style_auto, in the image load callback; any other value leaves the image
     * view's layout params untouched.
     */
    public int style;
    public static final int style_auto = 2;

    public int imgHeight;
    /**
     * Target width for auto-style image scaling; 0 means use MyApp.winInfo.width, which is then
     * stored here on the first load.
     */
    public int viewWidth;
    private final int imageWidth = 600;
    /**
     * A nonzero value turns on select-based name coloring, applied after the item and tint colors
     * so it overrides them; name_notselect_color is then used for unselected rows, even when left
     * at 0.
     */
    public int name_selected_color = 0;
    public int name_notselect_color = 0;
    /**
     * Extra child view ids registered for child clicks on every row.
     */
    public int[] nChildButton;
    /**
     * Fallback color for the name text and the image tint when an item's own color is 0.
     */
    public int tintColor;
    public View.OnTouchListener touchListener;

    public ItemAdapter(int layoutResId, List<ItemList> data) {
        super(layoutResId, data);
    }

    public ItemAdapter(List<ItemList> data) {
        super(data);
    }

    @Override
    public long getItemId(int position) {
        // ItemList does not override hashCode, so this is the object's identity hash: the id
        // follows the instance, not its contents.
        return mData.get(position).hashCode();
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemList item) {
        if( item == null){
            return ;
        }
        if (touchListener != null && helper.getView(R.id.boxbox) != null) {
            helper.getView(R.id.boxbox).setOnTouchListener(touchListener);
        }

        if (helper.getView(R.id.name) != null) {
            if (item.name != null && !item.name.isEmpty()) {
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                // Item color wins over tintColor; with both 0 the recycled view keeps its previous
                // text color.
                if (item.color != 0) {
                    helper.setTextColor(R.id.name, item.color);
                } else if(tintColor != 0){
                    helper.setTextColor(R.id.name, tintColor);
                }
            } else if (autoHideView) {
                helper.getView(R.id.name).setVisibility(View.GONE);
            }
        }

        if (helper.getView(R.id.msg) != null) {
            if (item.msg != null && !item.msg.isEmpty()) {
                helper.setText(R.id.msg, item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            } else if (autoHideView) {
                helper.getView(R.id.msg).setVisibility(View.GONE);
            }
        }

        if (helper.getView(R.id.msg2) != null) {
            if (item.msg2 != null && !item.msg2.isEmpty()) {
                helper.setText(R.id.msg2, item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            } else if (autoHideView) {
                helper.getView(R.id.msg2).setVisibility(View.GONE);
            }
        }

        ImageView img = helper.getView(R.id.img);
        if (img != null) {
            // Tags the view with the item bound now, so the async load callback can tell whether
            // the row still shows it.
            img.setTag(R.id.img, item);

            TextView textImgView = helper.getView(R.id.textimg);

            // Same precedence as the name: item color first, then tintColor.
            if(item.color != 0){
                UView.setTint(img,item.color);
            } else if(tintColor != 0){
                UView.setTint(img,tintColor);
            }
            /* 如果有Bitmap，则直接显示
            */
            if (item.imgBmp != null) {
                img.setImageBitmap(item.imgBmp);
                img.setVisibility(View.VISIBLE);
                if (autoHideView && textImgView != null && textImgView.getVisibility() == View.VISIBLE) {
                    textImgView.setVisibility(View.GONE);
                }
            } else if (item.img != null && !item.img.isEmpty()) {

                // Image sources are tried in order: cached bitmap, URL via Glide, drawable
                // resource id, then UText.Left(name, 1) in textimg. For a URL the view is made
                // visible at once, before the bitmap arrives.
                Glide.with(mContext)
                        .asBitmap()
                        .load(item.img)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap imgBmp, Transition<? super Bitmap> transition) {
                                // The row was rebound to another item while loading.
                                if (img.getTag(R.id.img) != item) {
                                    return;
                                }
                                // Auto style scales the bitmap to viewWidth keeping its aspect
                                // ratio: a 300x200 bitmap with viewWidth 1080 gives bl 3.6, so
                                // 1080x720, and FIT_XY stretches the image to exactly those
                                // params.
                                if(ItemAdapter.this.style == style_auto){
                                    // 保存高度
                                    item.imgHeight = imgBmp.getHeight();
                                    item.imgWidth = imgBmp.getWidth();

                                    if (viewWidth == 0) {
                                        viewWidth = MyApp.winInfo.width;
                                    }
                                    double bl = (double) viewWidth / (double) item.imgWidth;
                                    item.imgHeight = (int) ((double) item.imgHeight * bl);
                                    item.imgWidth = viewWidth;
                                    ViewGroup.LayoutParams params = img.getLayoutParams();
                                    params.width = item.imgWidth;
                                    params.height = item.imgHeight;
                                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img.setLayoutParams(params);
                                }

                                // Caching the bitmap on the item makes later binds take the first
                                // branch instead of loading again.
                                item.imgBmp = imgBmp;
                                img.setImageBitmap(imgBmp);



                            }
                        });
                img.setVisibility(View.VISIBLE);
                if (autoHideView && textImgView != null && textImgView.getVisibility() == View.VISIBLE) {
                    textImgView.setVisibility(View.GONE);
                }
            } else if (item.imgId != 0) {
                // If setting the resource throws, the row falls back to the letter placeholder, as
                // when no image is given.
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if (autoHideView && textImgView != null && textImgView.getVisibility() == View.VISIBLE) {
                        textImgView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Without a textimg view or a nonempty name nothing changes here, so the image
                    // view keeps its state.
                    if (textImgView != null && item.name != null && item.name.length() >= 1) {
                        textImgView.setText(UText.Left(item.name, 1));
                        textImgView.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if (autoHideView) {
                            img.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (textImgView != null && item.name != null && item.name.length() >= 1) {
                    textImgView.setText(UText.Left(item.name, 1));
                    textImgView.setVisibility(View.VISIBLE);
                }
                img.setImageBitmap(null);
                if (autoHideView) {
                    img.setVisibility(View.GONE);
                }
            }

            // The card behind the image is shown only for a nonzero imgBackColor, whatever
            // autoHideView says.
            if (helper.getView(R.id.imgback) != null) {
                CardView back = helper.getView(R.id.imgback);
                if (item.imgBackColor != 0 && back != null) {
                    back.setVisibility(View.VISIBLE);
                    back.setCardBackgroundColor(item.imgBackColor);
                } else if (back != null) {
                    back.setVisibility(View.GONE);
                }
            }

        }

        if (helper.getView(R.id.button) != null) {
            // Type 0 treats the view as text with buttonValue as a text color; type 1 treats it as
            // an ImageView with buttonValue as a drawable resource id. Other types only get the
            // click handling below.
            if (item.buttonType == 0) {
                View view_button = helper.getView(R.id.button);
                // With autoHideView off, a null button text is still set and the view shown.
                if (item.button == null && autoHideView) {
                    view_button.setVisibility(View.GONE);
                } else {
                    boolean istv = view_button instanceof TextView;

                    if (istv) {
                        ((TextView) view_button).setText(item.button);
                    }
                    view_button.setVisibility(View.VISIBLE);
                    if (item.buttonValue != 0 && istv) {
                        ((TextView) view_button).setTextColor(item.buttonValue);
                    }
                }
            } else if (item.buttonType == 1 && item.buttonValue != 0) {
                ((ImageView) helper.getView(R.id.button)).setImageResource(item.buttonValue);
            }
            // noClicks removes any listener from the button; otherwise the base adapter routes
            // button taps to its child click listener.
            if (item.noClicks == true) {
                helper.getView(R.id.button).setOnClickListener(null);
            } else {
                helper.addOnClickListener(R.id.button);
            }
        }

        if (name_selected_color != 0 && helper.getView(R.id.name) != null) {
            if (item.select) {
                ((TextView) helper.getView(R.id.name)).setTextColor(name_selected_color);
            } else {
                ((TextView) helper.getView(R.id.name)).setTextColor(name_notselect_color);
            }
        }

        // The color view is painted only when the item's color is nonzero.
        if (item.color != 0 && helper.getView(R.id.color) != null) {
            helper.getView(R.id.color).setBackgroundColor(item.color);
        }

        if (helper.getView(R.id.select) != null) {
            if(item.select){
                helper.getView(R.id.select).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.select).setVisibility(View.GONE);
            }
        }

        // Switch, checkbox and radio all mirror select, and each is registered for child clicks.
        if( helper.getView(R.id.switch1) != null ){
            M.log("caocaocadf");
            ((Switch)helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }
        if( helper.getView(R.id.check) != null ){
            ((CheckBox)helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }
        if( helper.getView(R.id.radio) != null ){
            ((RadioButton)helper.getView(R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(R.id.radio);
        }



        if( nChildButton != null ){
            helper.addOnClickListener(nChildButton);
        }

    }
}
