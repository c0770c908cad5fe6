/*
 * Binds QListItem rows to multi-type layouts. The item's type picks the layout, and each OItem key
 * names a view id in that layout while its value fills the view. Image values load through Glide:
 * in flow mode each image is scaled to winWidth, and otherwise it loads at the layout's size. Text
 * values are rendered as HTML. QListView sets flowMode, winWidth and onTouchListener.
 */
package cn.nr19.mbrowser.frame.function.qz.qlist;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class QListAdapter extends BaseMultiItemQuickAdapter<QListItem, BaseViewHolder> {
    public View.OnTouchListener        onTouchListener;

    public boolean flowMode ; // 是否为不规则模式
    public int winWidth = 0;

    public QListAdapter(List<QListItem> data) {
        super(data);

        // Type 0 is the default int value of a new QListItem's type, so an item whose type was
        // never set still renders with the left-image layout.
        addItemType(0, R.layout.elist_ztyw);
        addItemType(QItemType.左图右文, R.layout.elist_ztyw);
        addItemType(QItemType.小左图右文, R.layout.elist_ztyw_b);
        addItemType(QItemType.左文右图, R.layout.elist_zwyt);
        addItemType(QItemType.小左文右图, R.layout.elist_zwyt_b);
        addItemType(QItemType.上图下文, R.layout.elist_stxw);
        addItemType(QItemType.上文下图, R.layout.elist_swxt);
        addItemType(QItemType.居中标签, R.layout.elist_jzbq);
        addItemType(QItemType.Ev, R.layout.elist_ev);

        addItemType(QItemType.BatchSearchItem, R.layout.elist_batchsearch_item);
        addItemType(QItemType.BatchSearchItemNoPic, R.layout.elist_batchsearch_item_nopic);
    }

    @Override
    protected void convert(BaseViewHolder helper, QListItem item) {
        if(item == null) return;

        // Every type except Ev is filled from its key/value pairs.
        if(item.getItemType() != QItemType.Ev) {
            ininDefaultItem(helper, item);
        }else{
            ininEvItem(helper,item);
        }
        // The list's touch listener is attached to each bound row as well, so touches that land on
        // a row still reach it.
        if(onTouchListener != null) {
            helper.itemView.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Each OItem key names a view id in the row layout, and its value fills that view. Keys with
     * no matching view are skipped; an empty or blank value clears its view, so a reused row does
     * not show another item's content, and that view keeps the visibility its layout gives it.
     */
    private void ininDefaultItem(BaseViewHolder helper,QListItem item){
        for (OItem ei : item.item) {
            String v = UText.to(ei.v);
            // The key is looked up as an id resource name, so the key "name" finds the view with
            // id name.
            View nView = helper.getView(Fun.getResource(mContext, ei.a, "id"));
            if (nView == null)
                continue;
            if (J.empty2(v)) {
                if (nView instanceof ImageView) Glide.with(mContext).load((String) null).into((ImageView) nView);
                else if (nView instanceof TextView) ((TextView) nView).setText("");
                continue;
            }
            // Spaces are stripped from plain values, so "a b" becomes "ab"; values containing
            // "<font color" keep their spaces, because the HTML tag needs them.
            if(!v.contains("<font color"))
                v = v.replaceAll(" ", "");
            if (v.isEmpty())
                continue;
            // The literal text "null" is not loaded as an image; it reaches the last branch, which
            // clears the ImageView.
            if (nView instanceof ImageView && !J.empty(v) && !v.equals("null")) {
                if(flowMode && winWidth > 0) {
                    // The Glide callback arrives later, so the position is captured now; if the
                    // holder has been rebound to another row by then, the bitmap is dropped
                    // instead of showing in the wrong row.
                    final int pos = helper.getAdapterPosition();
                    Glide.with(mContext).asBitmap().load(v).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int h = resource.getHeight();                // 原始高度
                            if(h > 10 && helper.getAdapterPosition() == pos) {
                                nView.setVisibility(View.VISIBLE);
                                // The height scales with the width ratio: for winWidth 500 and a
                                // 1000×800 image, 500/1000×800 gives 400. The float casts prevent
                                // integer division from rounding the ratio to 0.
                                int h2 = (int) ((float)winWidth / (float)resource.getWidth() * h); // 计算应有的高度

                                ((ImageView)nView).setImageBitmap(resource);
                                // The view is sized to exactly winWidth by the scaled height;
                                // images 10 px tall or less are skipped by the check above.
                                FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(winWidth, h2);
                                nView.setLayoutParams(par);
                            }
                        }
                    });
                }else {
                    Glide.with(mContext).load(v).into(
                            (ImageView) nView
                    );
                    nView.setVisibility(View.VISIBLE);
                }
            } else if (nView instanceof TextView) {
                ((TextView) nView).setText(Html.fromHtml(v));
                nView.setVisibility(View.VISIBLE);
                // Only the "name" view shows selection, by switching between the selected and
                // normal name colors.
                if (ei.a.equals("name")) {
                    if (item.isSelected) {
                        ((TextView) nView).setTextColor(MColor.selectedName());
                    } else {
                        ((TextView) nView).setTextColor(MColor.name());
                    }
                }
            } else if (nView instanceof ImageView) {
                // An ImageView whose value is not a usable URL is cleared.
                Glide.with(mContext).load((String) null).into((ImageView) nView);
            }
        }
    }

    private void ininEvItem(BaseViewHolder helper, QListItem item){

    }

}
