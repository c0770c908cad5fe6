/*
 * Shows comic page images in a draggable list, fitting each row's height to the image scaled to
 * the screen width. A row whose item has no known height gets the shared defaultHeight first. It
 * then fetches the bitmap only to measure it, stores the scaled height on the item and rebinds the
 * row. On that second bind the image loads straight into a row of the right size. Because
 * defaultHeight is overwritten by each measured height, the last measured page sets the
 * placeholder height for the next unmeasured one.
 */
package cn.nr19.mbrowser.fn.comic;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ComicBookAdapter extends BaseItemDraggableAdapter<ComicBookItem, BaseViewHolder> {

    /**
     * Placeholder row height for items not measured yet; it is shared by all rows and overwritten
     * on each measurement.
     */
    public int defaultHeight = 500;


    public ComicBookAdapter(int layoutResId, List<ComicBookItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ComicBookItem item) {
        // The tag records which item this recycled view currently shows, so the async callback can
        // drop a bitmap that arrives after the view was rebound to another item.
        helper.getView(R.id.img).setTag(R.id.img, item);

        // Failed items show the failure text with errMsg and clear any Glide request or image left
        // on the recycled view. No load is attempted for them.
        if (item.state == -1) {
            helper.setText(R.id.text,"加载失败\n\n"+item.errMsg);
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.img));
            return;
        }
        helper.setText(R.id.text, "");
        final ImageView img = helper.getView(R.id.img);
        img.setImageResource(R.mipmap.ic_while);

        // A height of 0 means not measured yet.
        if(item.height == 0) {
            img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, defaultHeight));
            // Position captured at bind time, used later to rebind this same row.
            final int position = helper.getAdapterPosition();

            Glide.with(mContext).asBitmap().load(item.img).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if(resource == null || img.getTag(R.id.img) != item)
                        return;
                    // Example: screen width 1080 and a bitmap of 720×1440 give bi 1.5 and
                    // item.height 2160.
                    double bi = App.getWinInfo().width / (double)resource.getWidth();
                    item.height = (int) (resource.getHeight() * bi);
                    img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, item.height));
                    defaultHeight = item.height;
                    // The rebind sees a non-zero height and takes the direct-load branch. It is posted,
                    // as a bitmap already in memory arrives while the list lays out.
                    img.post(() -> notifyItemChanged(position));
                }
            });

        }else {
            // A known height fixes the row size before the image arrives, so loading does not
            // shift the rows below.
            img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, item.height));
            Glide.with(mContext).load(item.img).into(img);
        }
    }

}
