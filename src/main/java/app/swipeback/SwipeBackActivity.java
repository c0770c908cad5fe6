package app.swipeback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.nr19.mbrowser.R;

import androidx.appcompat.app.AppCompatActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
    public SwipeBackHelper helper;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {

        // The delegate lookup runs first. Only a miss falls back to the swipe layout, and that step is
        // skipped while helper or its layout is still null.
        View v = getDelegate().findViewById(id);
        if (v == null && helper != null && helper.layout != null) {
            return (T) helper.layout.findViewById(id);
        }
        return (T) v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new SwipeBackHelper(this);

        // Clears the window and decor backgrounds so nothing opaque is drawn behind the swipe
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        helper.activity.getWindow().getDecorView().setBackgroundDrawable(null);

        // init the SwipeBackLayout
        SwipeBackLayout layout = (SwipeBackLayout) LayoutInflater.from(helper.activity).inflate(
            R.layout.swipeback_layout, null);
        helper.layout = layout;

        // set translucent swipe listener
        TranslucentSwipeListener listener = new TranslucentSwipeListener(helper);
        layout.addSwipeListener(listener);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This needs helper.layout, which onCreate sets before onPostCreate runs.
        helper.layout.attachToActivity(helper.activity);
    }

}
