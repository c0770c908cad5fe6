/*
 * Binds each QListItem to the row layout registered for its type code. For every type except Ev,
 * each OItem's `a` is used as a view-id name in that layout and its `v` as the content. Image
 * content is loaded through Glide, with nHeaders sent when set; text content is rendered as HTML.
 * QListView sets flowMode and winWidth in inin and onTouchListener in setOnTouchListener. In flow
 * mode each image is resized to winWidth after its bitmap arrives.
 */
package cn.nr19.mbrowser.fn.old.function.qz.qlist;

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
import cn.nr19.u.utils.UUrl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QListAdapter extends BaseMultiItemQuickAdapter<QListItem, BaseViewHolder> {

    /**
     * Attached to the itemView of every row that is bound with a non-null item.
     */
    public View.OnTouchListener onTouchListener;

    public boolean flowMode;

    /**
     * Extra HTTP headers for image requests; when null, images load from the plain URL.
     */
    public Map<String,String> nHeaders;

    /**
     * Column width in pixels that flow-mode images are scaled to fit; QListView computes it in
     * inin.
     */
    public int winWidth = 0;


    public QListAdapter(List<QListItem> list) {
        super(list);
        // Type 0 is the default of an unset QListItem.type, and it shares the 左图右文 layout.
        addItemType(0, R.layout.elist_ztyw);
        addItemType(QItemType.左图右文, R.layout.elist_ztyw);
        addItemType(QItemType.左图右文H, R.layout.elist_ztyw_h);
        addItemType(QItemType.小左图右文, R.layout.elist_ztyw_b);
        addItemType(QItemType.左文右图, R.layout.elist_zwyt);
        addItemType(QItemType.小左文右图,R.layout.elist_zwyt_b);
        addItemType(QItemType.上图下文, R.layout.elist_stxw);
        addItemType(QItemType.上文下图, R.layout.elist_swxt);
        addItemType(QItemType.居中标签, R.layout.elist_jzbq);
        addItemType(QItemType.Ev,R.layout.elist_ev);
        addItemType(QItemType.BatchSearchItem, R.layout.elist_batchsearch_item);
        addItemType(QItemType.BatchSearchItemNoPic, R.layout.elist_batchsearch_item_nopic);
    }

    @Override
    protected void convert(BaseViewHolder holder, QListItem nListItem) {
        // A null row is left unbound and gets no touch listener.
        if(nListItem == null)return;
        if(nListItem.getItemType() != QItemType.Ev) {
            ininDefaultItem(holder, nListItem);
        }else {
            ininEvItem(holder,nListItem);
        }
        if(onTouchListener != null) {
            holder.itemView.setOnTouchListener(onTouchListener);
        }
    }

    private void ininDefaultItem(BaseViewHolder holder,QListItem nListItem) {
        for (OItem item : nListItem.item) {
            String value = UText.to(item.v);
            int id = Fun.getResource(mContext,item.a,"id");
            // An OItem whose view name has no view in this row's layout is skipped.
            View view = holder.getView(id);
            if(view == null)continue;
            // An empty or blank value clears the view, so a reused row does not show another item's
            // content.
            if(J.empty2(value)) {
                if (view instanceof ImageView) Glide.with(mContext).load((String) null).into((ImageView) view);
                else if (view instanceof TextView) ((TextView) view).setText("");
            } else {
                //含 <font color 的内容不滤去空格
                if(!value.contains("<font color"))
                    value = value.replaceAll(" ","");
                // A value made only of spaces was cleared above, so it does not reach this check.
                if(value.isEmpty())continue;
                if (view instanceof ImageView && !J.empty(value) && !value.equals("null")) {

                    //加载图片
                    GlideUrl glideUrl;

                    //加载附加参数
                    if(nHeaders != null) {
                        // Host is set from this image's URL on a copy of the map handed to Glide
                        // for the request.
                        final Map<String,String> headers = new HashMap<>(nHeaders);
                        headers.put("Host", UUrl.getSonDomain(value));
                        // The anonymous Headers returns the same per-request copy on every call.
                        glideUrl = new GlideUrl(value, new Headers() {
                            @Override
                            public Map<String, String> getHeaders() {
                                return headers;
                            }
                        });
                    }else {
                        glideUrl = new GlideUrl(value);
                    }

                    //瀑布流模式：图片加载成功后再按宽度比例设置尺寸
                    if(flowMode && winWidth > 0) {
                        // Captured at bind time so the asynchronous callback below can compare it
                        // with the holder's current position.
                        final int pos = holder.getAdapterPosition();
                        Glide.with(mContext)
                                .asBitmap()
                                .load(glideUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        //高度大于10才显示
                                        int height = resource.getHeight();
                                        // For images 10 px high or less, or when the view has
                                        // been recycled for another row, the view is left as it was.
                                        if(height > 10 && holder.getAdapterPosition() == pos) {
                                            view.setVisibility(View.VISIBLE);
                                            // The float division keeps the aspect ratio. For
                                            // example, winWidth 500 with a 250×400 bitmap gives
                                            // 500/250 = 2.0, and 2.0 × 400 = 800 px high; integer
                                            // division of 500/300 would truncate to 1.
                                            int imgHeight = (int) (((float) winWidth / (float) resource.getWidth()) * height);
                                            ((ImageView) view).setImageBitmap(resource);
                                            // Replaces the view's layout params with FrameLayout
                                            // params of exactly winWidth by the scaled height.
                                            FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(winWidth, imgHeight);
                                            view.setLayoutParams(imgLayout);
                                        }
                                    }
                                });
                    }else {
                        // Outside flow mode, Glide sizes the image to the view's existing bounds
                        // and the view is shown at once, before loading finishes.
                        Glide.with(mContext)
                                .load(glideUrl)
                                .into((ImageView) view);
                        view.setVisibility(View.VISIBLE);
                    }
                } else if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    // Because the text is parsed as HTML, font-color tags keep their effect; that
                    // is why their spaces were kept above.
                    tv.setText(Html.fromHtml(value));
                    view.setVisibility(View.VISIBLE);
                    //处理title颜色
                    if(item.a.equals("name")) {
                        if (nListItem.isSelected) {
                            tv.setTextColor(MColor.selectedName());
                        } else {
                            tv.setTextColor(MColor.name());
                        }
                    }
                } else if (view instanceof ImageView) {
                    Glide.with(mContext).load((String) null).into((ImageView) view);
                }
            }
        }
    }





    private void ininEvItem(BaseViewHolder holder,QListItem nListItem) {
    }
}
