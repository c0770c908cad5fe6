/*
 * Binds ItemList entries into the rows of a multi-layout RecyclerView adapter, where each item
 * type maps to a layout resource given at construction. convert fills in whichever known child
 * views the inflated layout actually contains (name, msg, msg2, img, textimg, imgback, button,
 * switch1, check, radio), so one binder serves many layouts. Public fields such as style,
 * viewWidth, tintColor, autoHideView and selectCode are set by the owning list and read on every
 * bind. Images load asynchronously through Glide, and each loaded bitmap is cached on its item so
 * later binds can show it at once.
 */
package cn.nr19.mbrowser.or.list.f;

import android.graphics.Bitmap;
import android.text.Html;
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

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FListAdapter extends BaseMultiItemQuickAdapter<ItemList, BaseViewHolder> {

    /**
     * Target width in pixels for auto-styled images; when it is 0 at load time it is filled from
     * the screen width.
     */
    public int viewWidth;
    private final int imageWidth = 600;

    /**
     * Layout style; only style_auto (2) makes loaded images resize to fill viewWidth.
     */
    public int style;
    public static final int style_auto = 2;

    /**
     * When true, views whose data is empty are set to GONE; when false they keep whatever
     * visibility they already had.
     */
    public boolean autoHideView = true;

    /**
     * Any non-zero value makes the name text follow each item's select flag instead of its own
     * colour.
     */
    public int selectCode = 0;

    /**
     * Fallback colour for name text and image tint, used only when the item's own color is 0.
     */
    public int tintColor;

    /**
     * If set, attached to each row's boxbox view on every bind.
     */
    public View.OnTouchListener touchListener;

    public int imgHeight;

    /**
     * Each vararg index becomes an item type, so FListAdapter(data, layoutA, layoutB) maps type 0
     * to layoutA and type 1 to layoutB; an item's type must fall within that range.
     */
    public FListAdapter(@Nullable List<ItemList> data,int... code) {
        super(data);
        for (int i = 0;i < code.length;i++){
            addItemType(i,code[i]);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemList it) {
       // Null entries are skipped and their row keeps whatever it showed before.
       if (it == null)return;
        if (touchListener != null && helper.getView(R.id.boxbox) != null){
            helper.getView(R.id.boxbox).setOnTouchListener(touchListener);
        }
        if (helper.getView(R.id.name) != null){
            if (it.name == null || it.name.isEmpty()){
                if (autoHideView){
                    helper.getView(R.id.name).setVisibility(View.GONE);
                }
            }else {
                // The name is parsed as HTML, so markup in it is rendered; msg and msg2 below are
                // set as plain text.
                helper.setText(R.id.name, Html.fromHtml(it.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                // A colour of 0 means unset: the item's colour wins, then the adapter tint, and if
                // both are 0 the colour is left unchanged.
                if (it.color != 0){
                    helper.setTextColor(R.id.name,it.color);
                }else if (tintColor != 0){
                    helper.setTextColor(R.id.name,tintColor);
                }
            }
        }
        if (helper.getView(R.id.msg) != null){
            if (it.msg == null || it.msg.isEmpty()) {
                if (autoHideView){
                    helper.getView(R.id.msg).setVisibility(View.GONE);
                }
            }else {
                helper.setText(R.id.msg, it.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            }
        }

        if (helper.getView(R.id.msg2) != null){
            if (it.msg2 == null || it.msg2.isEmpty()) {
                if (autoHideView){
                    helper.getView(R.id.msg2).setVisibility(View.GONE);
                }
            }else {
                helper.setText(R.id.msg2, it.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            }
        }

        // Image sources are tried in order: a cached bitmap, then a URL loaded through Glide, then
        // a resource id, and failing all three a first-letter text placeholder.
        ImageView img = helper.getView(R.id.img);
        if (img != null){
            // The bound item is stored as a tag before the asynchronous load starts, so the
            // callback can tell whether this view still shows the same item.
            img.setTag(R.id.img, it);
            TextView imgText = helper.getView(R.id.textimg);
            if (it.color != 0){
                UView.setTint(img,it.color);
            }else if (tintColor != 0){
                UView.setTint(img,tintColor);
            }
            if (it.imgBmp != null){
                img.setImageBitmap(it.imgBmp);
                img.setVisibility(View.VISIBLE);
                if (autoHideView && imgText != null && imgText.getVisibility() == View.VISIBLE){
                    imgText.setVisibility(View.GONE);
                }
            }else if (it.img != null && !it.img.isEmpty()){
                // The load is asynchronous, so the view is made visible at once and the bitmap
                // arrives later in onResourceReady.
                Glide.with(mContext)
                        .asBitmap()
                        .load(it.img)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap imgBmp, @Nullable Transition<? super Bitmap> transition) {
                                // The row may have been rebound to another item meanwhile.
                                if (img.getTag(R.id.img) != it){
                                    // The bitmap is still cached on the old item, so that item
                                    // shows it immediately if it is bound again.
                                    it.imgBmp = imgBmp;
                                    return;
                                }
                                // Scales the image to fill viewWidth while keeping its aspect
                                // ratio: with viewWidth 1080 and a 540x300 bitmap, scale is 2.0,
                                // giving 1080x600; the size is stored on the item and applied to
                                // the view's layout params.
                                if (style == style_auto){
                                    it.imgHeight = imgBmp.getHeight();
                                    it.imgWidth = imgBmp.getWidth();
                                    if (viewWidth == 0)viewWidth = MyApp.winInfo.width;
                                    double scale = (double) viewWidth / (double) it.imgWidth ;
                                    double newImgHe = (double) it.imgHeight * scale ;
                                    it.imgHeight = (int) newImgHe;
                                    it.imgWidth = viewWidth;
                                    ViewGroup.LayoutParams param = img.getLayoutParams();
                                    param.width = it.imgWidth;
                                    param.height = it.imgHeight;
                                    // FIT_XY is safe here because the layout params already have
                                    // the bitmap's aspect ratio.
                                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img.setLayoutParams(param);
                                }
                                it.imgBmp = imgBmp;
                                img.setImageBitmap(imgBmp);
                            }
                        });
                img.setVisibility(View.VISIBLE);
                if (autoHideView && imgText != null && imgText.getVisibility() == View.VISIBLE){
                    imgText.setVisibility(View.GONE);
                }
            }else if (it.imgId != 0){
                // If setImageResource throws, the first letter of the name is shown instead, but
                // only when a text view and a non-empty name exist.
                try {
                    img.setImageResource(it.imgId);
                    img.setVisibility(View.VISIBLE);
                    if (autoHideView && imgText != null && imgText.getVisibility() == View.VISIBLE){
                        imgText.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    if (imgText != null && it.name != null && it.name.length() >= 1){
                        imgText.setText(UText.Left(it.name,1));
                        imgText.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if (autoHideView){
                            img.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Placeholder: with a name such as "Books", textimg shows "B" and the image is
                // cleared.
                if (imgText != null && it.name != null && it.name.length() >= 1){
                    imgText.setText(UText.Left(it.name,1));
                    imgText.setVisibility(View.VISIBLE);
                }
                img.setImageBitmap(null);
                if (autoHideView){
                    img.setVisibility(View.GONE);
                }
            }
            // The card behind the image is shown, with that colour, only when imgBackColor is
            // non-zero.
            if (helper.getView(R.id.imgback) != null){
                CardView imgback = helper.getView(R.id.imgback);
                if (it.imgBackColor != 0 && imgback != null){
                    imgback.setVisibility(View.VISIBLE);
                    imgback.setCardBackgroundColor(it.imgBackColor);
                }else if (imgback != null){
                    imgback.setVisibility(View.GONE);
                }
            }
        }

        if (helper.getView(R.id.button) != null){
            // Type 0 treats button as text: a null label hides it when autoHideView is set, and a
            // non-zero buttonValue becomes the text colour.
            if (it.buttonType == 0){
                View buttName = helper.getView(R.id.button);
                if (it.button == null && autoHideView){
                    buttName.setVisibility(View.GONE);
                }else {
                    boolean istext = buttName instanceof TextView;
                    if (istext) {
                        ((TextView) buttName).setText(it.button);
                    }
                    buttName.setVisibility(View.VISIBLE);
                    if (it.buttonValue != 0 && istext){
                        ((TextView) buttName).setTextColor(it.buttonValue);
                    }
                }

            }else if (it.buttonType == 1){
                // Type 1 treats buttonValue as a drawable resource id for an ImageView button; 0
                // leaves the image unchanged.
                if (it.buttonValue != 0){
                    ((ImageView) helper.getView(R.id.button)).setImageResource(it.buttonValue);
                }
            }
            // noClicks clears the listener, otherwise the click is routed to the adapter's
            // child-click callback.
            if (it.noClicks){
                helper.getView(R.id.button).setOnClickListener(null);
            }else {
                helper.addOnClickListener(R.id.button);
            }
        }
        // Runs after the name block, so with selectCode set the selection colours override both
        // the item colour and tintColor.
        if (selectCode != 0){
            if (helper.getView(R.id.name) != null){
                if (it.select){
                    ((TextView)helper.getView(R.id.name)).setTextColor(mContext.getResources().getColor(R.color.selectedName));
                }else {
                    ((TextView)helper.getView(R.id.name)).setTextColor(mContext.getResources().getColor(R.color.notselected));
                }
            }
        }
        // Each toggle reflects the item's select flag, and its clicks go to the child-click
        // callback; updating select is left to that callback.
        if (helper.getView(R.id.switch1) != null){
            M.log("caocaocadf");
            ((Switch)helper.getView(R.id.switch1)).setChecked(it.select);
            helper.addOnClickListener(R.id.switch1);
        }
        if (helper.getView(R.id.check) != null){
            ((CheckBox)helper.getView(R.id.check)).setChecked(it.select);
            helper.addOnClickListener(R.id.check);
        }
        if (helper.getView(R.id.radio) != null){
            ((RadioButton)helper.getView(R.id.radio)).setChecked(it.select);
            helper.addOnClickListener(R.id.radio);
        }
    }

}
