/*
 * Binds IListItem rows into a multi-layout RecyclerView adapter, where each item's type selects
 * one of the layouts passed to the constructor. For each row, convert fills whichever known view
 * ids the layout contains and skips the rest, so one method serves every layout. When autoHideView
 * is set, views for absent content are hidden. Images come from a color tint, a Glide-loaded URL,
 * a resource id, or a one-letter text placeholder, tried in that order. The public fields are
 * shared settings read on every bind, so a change shows only on rows bound afterwards. Button,
 * switch, checkbox and radio views are registered as child clicks on the holder.
 */
package cn.nr19.u.view_list.f;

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

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Item type i maps to layout typeGroup[i]. For example, FListAdapter(list, a, b) gives items whose
 * type is 0 layout a and items whose type is 1 layout b.
 */
public class FListAdapter extends BaseMultiItemQuickAdapter<IListItem, BaseViewHolder> {
    /**
     * When true, views whose content is missing are set GONE. When false, their visibility is left
     * as the recycled view had it.
     */
    public boolean autoHideView = true;
    /**
     * Fallback color for the name text and the image tint when item.color is 0. A nonzero value
     * also stops URL and resource images from loading, because the tint branch is checked first.
     */
    public int tintColor;
    /**
     * Target width in pixels for style_auto scaling. When it is 0, the first loaded bitmap sets it
     * from the window width.
     */
    public int viewWidth;

    public View.OnTouchListener touchListener;

    /**
     * Only style_auto changes behaviour here, by resizing the image to the view width.
     */
    public int style;
    public static final int style_auto = 2;

    public FListAdapter(List<IListItem> data,int... typeGroup) {
        super(data);
        for (int i=0;i<typeGroup.length;i++){
            addItemType(i, typeGroup[i]);
        }
    }

    private final int imageWidth = 600;

    /**
     * When nonzero, the name color follows item.select and overrides any color set earlier in
     * convert.
     */
    public int selectCode = 0;
    public int imgHeight;


    @Override
    protected void convert(BaseViewHolder helper, IListItem item) {
        // Null items leave the recycled row untouched.
        if(item==null)return;

        if (touchListener!=null) {
            if(helper.getView(R.id.boxbox)!=null)
                helper.getView(R.id.boxbox).setOnTouchListener(touchListener);
        }

        if(helper.getView(R.id.name)!=null) {
            if(item.name!=null && !item.name.isEmpty()) {
                // The name is parsed as HTML, so markup inside it is rendered. item.color wins
                // over tintColor, and if both are 0 the text color is not changed.
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
                if(item.color!=0) {
                    helper.setTextColor(R.id.name, item.color);
                }else if(tintColor!=0) {
                    helper.setTextColor(R.id.name, tintColor);
                }
            }else if(autoHideView) {
                helper.getView(R.id.name).setVisibility(View.GONE);
            }
        }

        if(helper.getView(R.id.msg)!=null) {
            if(item.msg!=null && !item.msg.isEmpty()) {
                helper.setText(R.id.msg, item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            }else if(autoHideView) {
                helper.getView(R.id.msg).setVisibility(View.GONE);
            }
        }

        if(helper.getView(R.id.msg2)!=null) {
            if(item.msg2!=null && !item.msg2.isEmpty()) {
                helper.setText(R.id.msg2, item.msg2);
                helper.getView(R.id.msg2).setVisibility(View.VISIBLE);
            }else if(autoHideView) {
                helper.getView(R.id.msg2).setVisibility(View.GONE);
            }
        }

        // The image source is chosen in this order: item.color tint, tintColor tint, URL, resource
        // id, then a letter placeholder.
        if(helper.getView(R.id.img)!=null) {
            ImageView img = helper.getView(R.id.img);
            // The tag records which item the view was bound for, so the asynchronous Glide
            // callback can tell whether the row has since been rebound.
            img.setTag(R.id.img, item);
            TextView textimg = helper.getView(R.id.textimg);
            if(item.color!=0) {
                UView.setTint(img,item.color);
            }else if(tintColor!=0) {
                UView.setTint(img,tintColor);
            }else if(item.img!=null && !item.img.isEmpty()){
                Glide.with(mContext)
                        .asBitmap()
                        .load(item.img)
                        .into(new BitmapImageViewTarget(img) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The view was recycled for another item while loading, so this
                                // bitmap is dropped.
                                if(img.getTag(R.id.img) != item) return;

                                // Scales to the full view width and keeps the aspect ratio. For
                                // example, with viewWidth 1080 and a 540x300 bitmap, j = 2.0,
                                // giving 1080x600. The scaled size is also stored on the item.
                                if(style==style_auto) {
                                    item.imgHeight = resource.getHeight();
                                    item.imgWidth = resource.getWidth();

                                    // Set once and then kept, so later rows reuse the same width.
                                    if(viewWidth==0) {
                                        viewWidth = App.getWinInfo().width;
                                    }
                                    double j = (double)viewWidth / (double) item.imgWidth;
                                    item.imgHeight=(int)(item.imgHeight*j);
                                    item.imgWidth=viewWidth;

                                    ViewGroup.LayoutParams linearParams = img.getLayoutParams();
                                    linearParams.width=item.imgWidth;
                                    linearParams.height=item.imgHeight;
                                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                                    img.setLayoutParams(linearParams);
                                }

                                img.setImageBitmap(resource);
                            }
                        });
                // The view is shown before the load finishes, and the letter placeholder is hidden
                // so the two do not show together.
                img.setVisibility(View.VISIBLE);
                if(autoHideView && textimg!=null && textimg.getVisibility()==View.VISIBLE)
                    textimg.setVisibility(View.GONE);

            }else if(item.imgId!=0){
                // Cancels any Glide request still tied to this view, so a late URL result cannot
                // replace the resource image.
                Glide.with(mContext).clear(img);
                // If setting the resource throws, the row falls back to the letter placeholder.
                try {
                    img.setImageResource(item.imgId);
                    img.setVisibility(View.VISIBLE);
                    if(autoHideView && textimg!=null && textimg.getVisibility()==View.VISIBLE)
                        textimg.setVisibility(View.GONE);
                }catch (Exception e) {
                    if(textimg!=null && item.name!=null && item.name.length()>=1) {
                        // Shows UText.Left(name, 1) in the text view in place of an image.
                        textimg.setText(UText.Left(item.name,1));
                        textimg.setVisibility(View.VISIBLE);
                        img.setImageBitmap(null);
                        if(autoHideView)
                            img.setVisibility(View.GONE);
                    }
                }
            }else {
                // With no image source, the placeholder is shown only when a name exists. The
                // image view is cleared in either case.
                if(textimg!=null && item.name!=null && item.name.length()>=1) {
                    textimg.setText(UText.Left(item.name,1));
                    textimg.setVisibility(View.VISIBLE);
                }
                Glide.with(mContext).clear(img);
                img.setImageBitmap(null);
                if(autoHideView)
                    img.setVisibility(View.GONE);
            }

            if(helper.getView(R.id.imgback)!=null) {
                CardView imgback = helper.getView(R.id.imgback);
                // The card behind the image is shown only for a nonzero imgBackColor.
                if(item.imgBackColor!=0&&imgback!=null) {
                    imgback.setVisibility(View.VISIBLE);
                    imgback.setCardBackgroundColor(item.imgBackColor);
                }else if(imgback!=null){
                    imgback.setVisibility(View.GONE);
                }
            }
        }

        if(helper.getView(R.id.button)!=null) {
            // Type 0 is a text button: it is hidden when button is null and autoHideView is set,
            // and a nonzero buttonValue is used as its text color. Type 1 uses buttonValue as an
            // image resource. Other types only get the click handling below.
            if(item.buttonType==0) {
                View btn = helper.getView(R.id.button);
                if(item.button==null&&autoHideView)
                    btn.setVisibility(View.GONE);
                else {
                    if(btn instanceof TextView)((TextView)btn).setText(item.button);
                    btn.setVisibility(View.VISIBLE);
                    if(item.buttonValue!=0&&btn instanceof TextView)
                        ((TextView)btn).setTextColor(item.buttonValue);
                }
            }else if(item.buttonType==1&& item.buttonValue!=0) {
                ((ImageView)helper.getView(R.id.button)).setImageResource(item.buttonValue);
            }
            // noClicks removes any listener. Otherwise the button is reported through the
            // adapter's child-click callback.
            if(item.noClicks)
                helper.getView(R.id.button).setOnClickListener(null);
            else
                helper.addOnClickListener(R.id.button);
        }

        // This replaces the item.color or tintColor applied to the name above with the
        // selectedName or day_text resource color.
        if (selectCode!=0&&helper.getView(R.id.name)!=null) {
            if(item.select) {
                ((TextView) helper.getView(R.id.name)).setTextColor(mContext.getResources().getColor(R.color.selectedName));
            }else {
                ((TextView) helper.getView(R.id.name)).setTextColor(mContext.getResources().getColor(R.color.day_text));
            }
        }


        // The switch, checkbox and radio views only mirror item.select here; convert never changes
        // select itself.
        if (helper.getView(R.id.switch1)!=null) {
            App.log("caocaocadf");
            ((Switch) helper.getView(R.id.switch1)).setChecked(item.select);
            helper.addOnClickListener(R.id.switch1);
        }

        if(helper.getView(R.id.check)!=null) {
            ((CheckBox) helper.getView(R.id.check)).setChecked(item.select);
            helper.addOnClickListener(R.id.check);
        }

        if(helper.getView(R.id.radio)!=null) {
            ((RadioButton) helper.getView(R.id.radio)).setChecked(item.select);
            helper.addOnClickListener(R.id.radio);
        }

    }


}
