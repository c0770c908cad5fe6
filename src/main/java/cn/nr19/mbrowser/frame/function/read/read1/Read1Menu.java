/*
 * Bottom menu of the reading screen. It is a FrameLayout that inflates read1_menu into itself and
 * wires its buttons either to stored reading settings (page animation, font size, line spacing) or
 * to the owning Read1Frame. The owner is set by inin, which also checks the radio button matching
 * the stored animation. The handlers that reach nManager depend on inin having run first. After a
 * setting changes, the handlers call nManager.mRead.reDraw or onAnimStyleRefresh, and actions that
 * leave the menu call dismiss first.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.function.read.nread.NReadAnimType;
import cn.nr19.mbrowser.frame.function.read.ui.ReadUtils;
import cn.nr19.mbrowser.widget.RefreshButton;

/**
 * 小说菜单
 */
public class Read1Menu extends FrameLayout {

    /**
     * The owning reading frame, set by inin and null until then.
     */
    private Read1Frame nManager;
    private TextView mTitle,mSubTitle;
    private ImageView mBookmark;
    private RadioButton mSetupCover,mSetupSlide;
    private RefreshButton mRefreshButton;

    /**
     * Both constructors run init, so the menu is built the same way in code or from XML.
     */
    public Read1Menu(Context context) {
        super(context);
        init();
    }

    public Read1Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Attaches the layout to this view itself, so every findViewById below searches its
        // children.
        View.inflate(getContext(), R.layout.read1_menu,this);
        mTitle = findViewById(R.id.read1_menu_title);
        mSubTitle = findViewById(R.id.read1_menu_subtitle);


        View.OnClickListener nOnClickListener = view -> {
            int id = view.getId();
        };

        mRefreshButton = findViewById(R.id.read1_menu_refresh);
        mBookmark = findViewById(R.id.read1_menu_bookmark);
        findViewById(R.id.read1_menu_download).setOnClickListener(nOnClickListener);

        findViewById(R.id.read1_menu_return).setOnClickListener(view -> {
            dismiss();
            Manager.goBack();
        });

        mSetupCover = (RadioButton) findViewById(R.id.rbCover);
        mSetupSlide = (RadioButton) findViewById(R.id.rbSlide);
        // Only the newly checked button acts. The other button's uncheck event arrives with b
        // false and is ignored, so one change stores the type once.
        mSetupCover.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                ReadUtils.setNReadAnimType(getContext(), NReadAnimType.cover);
                nManager.onAnimStyleRefresh();
                dismiss();
            }
        });
        mSetupSlide.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b){
                ReadUtils.setNReadAnimType(getContext(), NReadAnimType.slide);
                nManager.onAnimStyleRefresh();
                dismiss();
            }
        });
        findViewById(R.id.btA1).setOnClickListener(view -> {
            // Font size defaults to 14 and grows by 1 per tap with no upper limit. The reading
            // view is redrawn afterwards.
            int a = MSetupUtils.get(MSetupNames.book正文字体大小,14)+1;
            MSetupUtils.set(MSetupNames.book正文字体大小,a);
            nManager.mRead.reDraw();
        });
        findViewById(R.id.btA2).setOnClickListener(view -> {
            int a = MSetupUtils.get(MSetupNames.book正文字体大小,14)-1;
            // Stops at 1: at size 1, a tap computes 0 and nothing is stored.
            if (a < 1) return;
            MSetupUtils.set(MSetupNames.book正文字体大小,a);
            nManager.mRead.reDraw();
        });
        findViewById(R.id.btHg1).setOnClickListener(view -> {
            // Line spacing defaults to 5 and changes by 1 per tap in either direction.
            int a = MSetupUtils.get(MSetupNames.book行距,5)+1;
            MSetupUtils.set(MSetupNames.book行距,a);
            nManager.mRead.reDraw();
        });
        findViewById(R.id.btHg2).setOnClickListener(view -> {
            int a = MSetupUtils.get(MSetupNames.book行距,5)-1;
            MSetupUtils.set(MSetupNames.book行距,a);
            nManager.mRead.reDraw();
        });
        findViewById(R.id.btSetupMore).setOnClickListener(view -> {
            BookSetupDialog mDialog = new BookSetupDialog();
            mDialog.setOnDismissListener(dialogInterface -> {
                // Redraws only when the dialog set isup, then dismisses the menu either way.
                if(mDialog.isup){
                    nManager.mRead.reDraw();
                }
                dismiss();
            });
            mDialog.show();
        });

        findViewById(R.id.read1_menu_chapter).setOnClickListener(view -> {
            // showChapter also hides the menu sheet itself, so this swaps the menu for the chapter
            // list.
            dismiss();
            nManager.showChapter();
        });

        findViewById(R.id.read1_menu_window).setOnClickListener(view -> {
            dismiss();
            Manager.showWindowList();
        });
    }

    public ImageView getBookmark(){
        return mBookmark;
    }

    public RefreshButton getRefreshButton(){
        return mRefreshButton;
    }

    /**
     * Looked up on each call rather than cached. Read1Frame uses it to open the background sheet.
     */
    public TextView getBackSetupButton(){
        return findViewById(R.id.btSetupBack);
    }

    public TextView getBrightnessSetupButton(){
        return findViewById(R.id.btSetupLd);
    }





    /**
     * nManager must be assigned before setChecked, because checking a radio fires its listener,
     * which calls nManager.onAnimStyleRefresh. Example: a stored type of slide checks mSetupSlide,
     * stores slide again and reinitialises the animation.
     */
    public void inin(Read1Frame nManager){
        this.nManager = nManager;
        switch (ReadUtils.getRead1Anim(getContext())){
            case slide:
                mSetupSlide.setChecked(true);
                break;
            case cover:
                mSetupCover.setChecked(true);
                break;
        }
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setSubTitle(String title){
        mSubTitle.setText(title);
    }

    public void setMsg(){

    }

    public void dismiss(){

    }

}
