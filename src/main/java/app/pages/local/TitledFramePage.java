/*
 * Page with a header title, a content frame and an optional add button, all found by id in the
 * layout that getLayout returns. setName and getName read and write the title text, setView swaps
 * the frame's single child, and setWindowMode resizes the header for windowed or full display.
 * windowMode is only a flag stored by setWindow; setWindowMode neither reads nor sets it.
 */
package app.pages.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.wellalix.config.App;
import cn.wellalix.config.AppInfo;
import cn.nr19.mbrowser.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带标题的页面框架
 */
public class TitledFramePage extends BaseFramePage {
    @Nullable
    public View btnAdd;
    @NotNull
    public FrameLayout frameLayout;
    @NotNull
    public TextView nameView;
    public boolean windowMode;

    /**
     * In window mode the header takes the windowHeadHeight dimension and the statebar view is
     * hidden. Otherwise the header takes headHeight, and the frame gets bottom padding of
     * navHeight when AppInfo.navbarTransparent is set, or no padding when it is not.
     */
    @Override
    public void setWindowMode(boolean wm) {
        View divHead = findViewById(R.id.divHead);
        // Without braces, the else binds to the inner if, so a layout without divHead skips the
        // frame padding as well as the header change.
        if(divHead!=null)
            if(wm){
                divHead.getLayoutParams().height = App.Companion.getDimen(R.dimen.windowHeadHeight);
                View statebar = findViewById(R.id.statebar);
                if(statebar!=null)
                    statebar.setVisibility(GONE);
            }else {
                divHead.getLayoutParams().height = App.Companion.getDimen(R.dimen.headHeight);
                if (AppInfo.navbarTransparent) {
                    frameLayout.setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.navHeight));
                } else {
                    frameLayout.setPadding(0, 0, 0, 0);
                }
            }
    }

    @NotNull
    public final FrameLayout getMFrame() {
        return this.frameLayout;
    }

    @NotNull
    public final TextView getMName() {
        return this.nameView;
    }

    @Nullable
    public final View getBtnAdd() {
        return this.btnAdd;
    }

    public final void setBtnAdd(@Nullable View view) {
        this.btnAdd = view;
    }

    public final void setMFrame(@NotNull FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public final void setMName(@NotNull TextView textView) {
        this.nameView = textView;
    }

    @Nullable
    public final String getName() {
        return this.nameView.getText().toString();
    }

    public final void setName(@Nullable String name) {
        TextView textView = this.nameView;
        textView.setText(name);
    }

    public final void setView(@NotNull View view) {
        FrameLayout frameLayout = this.frameLayout;
        frameLayout.removeAllViews();
        // The two -1 arguments are MATCH_PARENT width and height, so the new view fills the frame;
        // removeAllViews first keeps the frame to a single child.
        frameLayout.addView(view, -1, -1);
    }

    /**
     * Only records the flag; it does not call setWindowMode, so the header stays unchanged until
     * that method is called.
     */
    public final void setWindow(boolean window) {
        this.windowMode = window;
    }
    public TitledFramePage(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // getLayout is an overridable call made from the constructor, so a subclass override runs
        // before the subclass's own fields are set and should return a constant resource id.
        View.inflate(context, getLayout(), this);
        View findViewById = findViewById(R.id.ttName);
        // The casts assume ttName is a TextView and frame is a FrameLayout in the inflated layout;
        // a wrong view type throws ClassCastException. btnAdd may be absent and is then null.
        this.nameView = (TextView)findViewById;
        View findViewById2 = findViewById(R.id.frame);
        this.frameLayout = (FrameLayout)findViewById2;
        this.btnAdd = findViewById(R.id.btnAdd);
    }

    /**
     * Subclasses override this to supply another layout, which must still contain the ttName and
     * frame views.
     */
    public int getLayout() {
        return R.layout.lpage_a;
    }

}
