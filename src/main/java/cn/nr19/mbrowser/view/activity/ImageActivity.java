/*
 * A full-screen image viewer built on a swipe-back activity. It inflates the layout, sets the
 * swipe-back layout's direction mode to 1, and turns on the PhotoView's gesture handling.
 */
package cn.nr19.mbrowser.view.activity;

import android.os.Bundle;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.widget.swipebacklib.BaseSwipeBackActivity;
import cn.nr19.mbrowser.widget.swipebacklib.SwipeBackLayout;

import com.bm.library.PhotoView;

public class ImageActivity extends BaseSwipeBackActivity {

    protected SwipeBackLayout mSwipeBackLayout;
    protected PhotoView mPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setDirectionMode(1);
        mPhotoView = findViewById(R.id.img);
        mPhotoView.enable();
    }
}
