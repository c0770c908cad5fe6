/*
 * Binds QListItem rows for a RecyclerView, choosing a layout from each item's type code and
 * filling views by key. For each OItem, the key names a view id in the row layout, and the value
 * becomes HTML-parsed text or an image URL loaded with Glide. In flow mode images load at full
 * size, and the image height is scaled to the column width set by QListView; otherwise Glide fits
 * them into the view. The item's selection flag picks the text colours for the "name" and "msg"
 * views.
 */
package cn.nr19.mbrowser.fun.qz.qlist;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class QListAdapter extends BaseMultiItemQuickAdapter<QListItem, BaseViewHolder> {

    /**
     * Set by QListView.setOnTouchListener.
     */
    public View.OnTouchListener onTouchListener;

    /**
     * Set by QListView.inin; chooses the full-size, height-scaled image path.
     */
    public boolean flowMode ;

    /**
     * Column width in pixels, set by QListView in flow mode; 0 leaves image heights unscaled.
     */
    public int winWidth = 0;

    public QListAdapter(List<QListItem> data) {
        super(data);

        // Type 0 reuses the 左图右文 layout, so items whose type was never set still bind with that
        // layout.
        addItemType(0, R.layout.elist_ztyw);
        addItemType(QItemType.左图右文, R.layout.elist_ztyw);
        addItemType(QItemType.小左图右文, R.layout.elist_ztyw_b);
        addItemType(QItemType.左文右图, R.layout.elist_zwyt);
        addItemType(QItemType.小左文右图, R.layout.elist_zwyt_b);

        addItemType(QItemType.上图下文, R.layout.elist_stxw);
        addItemType(QItemType.上文下图, R.layout.elist_swxt);

        addItemType(QItemType.Ev, R.layout.elist_ev);

    }

    @Override
    protected void convert(BaseViewHolder holder, QListItem QPlugItem) {
        if (QPlugItem == null) return;

        // Ev rows go to ininEvItem, which binds nothing, so they show their layout as inflated.
        if (QPlugItem.getItemType() != QItemType.Ev){
            ininDefaultItem(holder, QPlugItem);
        }else {
            ininEvItem(holder, QPlugItem);
        }

    }

    private void ininEvItem(BaseViewHolder holder, QListItem item) {

    }

    private void ininDefaultItem(BaseViewHolder holder, QListItem item) {
        for (OItem oItem : item.item) {

            String value = UText.to(oItem.v);

            // The key oItem.a is resolved as a view id name in the row layout, e.g. key "name"
            // looks up id name.
            View v = holder.getView(Fun.getResource(mContext, oItem.a, "id"));

            // Skips keys with no matching view in this layout; an empty or blank value clears the
            // view, so a reused row does not show another item's content.
            if (v == null) continue;
            if (J.empty2(value)) {
                if (v instanceof ImageView) Glide.with(mContext).load((String) null).into((ImageView) v);
                else if (v instanceof TextView) ((TextView) v).setText("");
                continue;
            }

            // Spaces are stripped from every value except one carrying a font colour tag, whose
            // attribute needs its space. A value made only of spaces becomes empty and is skipped
            // below.
            if (!value.contains("<font color")){
                // 过滤空格
                value = value.replaceAll(" ","");
            }

            // 内容为空时跳过
            if (value.isEmpty())
                continue;

            if (v instanceof ImageView && !J.empty(value) && !value.equals("null")) {
                if (flowMode){
                    // The position is captured now so the async callback can tell whether the
                    // holder was recycled for another row before the bitmap arrived.
                    final int pos = holder.getAdapterPosition();
                    Glide.with(mContext)
                            .asBitmap()
                            .load(value)
                            .into(new BitmapImageViewTarget((ImageView) v) {
                                @Override public void getSize(SizeReadyCallback cb) {
                                    // Asks Glide for the bitmap at its original size rather than
                                    // the view's size, so the real aspect ratio is known.
                                    cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                }

                                @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    int ht = resource.getHeight();

                                    // The bitmap is applied only if it is taller than 10 px and
                                    // the holder still shows the same position.
                                    if (ht > 10 && holder.getAdapterPosition() == pos){

                                        v.setVisibility(View.VISIBLE);

                                        // Example: a 400 x 300 bitmap in a 540 px column gives 300
                                        // * (540 / 400.0) = 405 px height.
                                        if (winWidth > 0){
                                            // 按列宽等比缩放图片高度
                                            ht = (int) (ht * (winWidth / (float)resource.getWidth()));
                                        }

                                        ((ImageView)v).setImageBitmap(resource);

                                        // Full width with the computed height, so each image in
                                        // the column keeps its aspect ratio.
                                        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ht);
                                        v.setLayoutParams(lp);
                                    }
                                }
                            });
                }else {
                    Glide.with(mContext).load(value).into((ImageView) v);
                    v.setVisibility(View.VISIBLE);
                }

            } else if (v instanceof TextView) {

                if (value.contains("</font>")){
                    M.log("sdf",value);
                }

                TextView tv = (TextView) v;

                tv.setText(Html.fromHtml(value));

                v.setVisibility(View.VISIBLE);


                // Only the "name" and "msg" text views get colours from MColor, the selected or
                // normal pair depending on item.isSelected; other text keys keep the layout's
                // colour.
                if (oItem.a.equals("name")) {
                    if (item.isSelected){
                        tv.setTextColor( MColor.selectedName());
                    }else {
                        tv.setTextColor( MColor.name() );
                    }
                } else if (oItem.a.equals("msg")) {
                    if (item.isSelected){
                        tv.setTextColor( MColor.selectText());
                    }else {
                        tv.setTextColor( MColor.text() );
                    }
                }

            } else if (v instanceof ImageView) {
                // An image view whose value fails J.empty or is the text "null" is cleared instead
                // of loaded.
                Glide.with(mContext).load((String) null).into((ImageView) v);
            }


        }

    }

}
