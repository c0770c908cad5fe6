/*
 * A Glide target that, when a bitmap arrives, scales it to the owner's position width while
 * keeping its aspect ratio. It writes the scaled size onto the item and the image view's layout
 * params, then shows the bitmap.
 */
package list.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.wellalix.config.AppInfo;
import cn.nr19.u.view.list.i.IListItem;

import com.bumptech.glide.request.target.SimpleTarget;

public final class ItemImageTarget extends SimpleTarget {

    public final ImageView imageView;
    public final IListItem item;
    public final ItemConfig owner;

    @Override
    public void onResourceReady(Object res, com.bumptech.glide.request.transition.Transition transition){
        // The cast expects the request to load a Bitmap.
        Bitmap resource = (Bitmap) res;
        item.imgHeight = resource.getHeight();
        item.imgWidth = resource.getWidth();
        // A position of 0 means no width has been set. AppInfo.screenWidth is used instead and
        // stored on the owner.
        if(owner.getPosition() == 0){
            owner.setPosition(AppInfo.screenWidth);
        }
        // With position 540 and a 1080 by 720 bitmap, the scale is 0.5, giving a height of 360 and
        // a width of 540.
        double scale = (double) owner.getPosition() / item.imgWidth;
        item.imgHeight = (int) (item.imgHeight * scale);
        item.imgWidth = owner.getPosition();

        ViewGroup.LayoutParams param = imageView.getLayoutParams();
        param.width =item.imgWidth;
        param.height = item.imgHeight;
        // FIT_XY does not distort the image, because the layout params already follow the bitmap's
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(param);
        imageView.setImageBitmap(resource);
    }

    public ItemImageTarget(ItemConfig owner, IListItem item, ImageView imageView){
        this.owner = owner;
        this.item = item;
        this.imageView = imageView;
    }
}
