/*
 * Builds two bottom dialogs that control an NBookView: a settings menu for page-turn style,
 * background color, text size, line spacing, screen brightness and a further settings dialog, and
 * a chapter panel with previous and next buttons and a chapter seek bar. The constructor inflates
 * both views once and wires every listener, so showMenu and showProgress only display them.
 * Settings clicks change bookView.nStyles or the view and then redraw it. Background color, text
 * size, line spacing and setMode values are saved through MSetupUtils. The Listener gives the
 * chapter name for a seek bar position, and setChapterSize should come before setChapter so the
 * bar's max covers the position.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.m.cn.CnDialog;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView;
import cn.nr19.mbrowser.ui.diapage.setup.BookSetupDialog;
import cn.nr19.utils.android.UUi;
import cn.nr19.utils.android.UView;

import java.util.Objects;

public class NBookDiaUtil {

    //设置界面(背景颜色 单页滚动 覆盖滚动 字体大小)
    private CnDialog setDia;
    /**
     * Inflated once in ininSetup. Every settings button, checkmark and brightness control is
     * looked up through it, and setDiaBack colors it.
     */
    private View  setView;

    /**
     * Its progress is the chapter position and its max is the value given to setChapterSize.
     * Releasing it jumps the book to that chapter.
     */
    private SeekBar chapterProgress;
    private TextView progressTt;
    private View progressView;
    private CnDialog progressDia;

    private CnDialog getProgressDia;

    private Context ctx;
    /**
     * Asked for a chapter name whenever the seek bar position changes or setChapter runs.
     */
    private Listener _listener;
    private NBookView bookView;



    /**
     * ctx and bookView are assigned before the two init calls. ininSetup inflates with ctx, and
     * ininProgress reads bookView's context and captures bookView in its listeners.
     */
    public NBookDiaUtil(NBookView bookView,Listener listener){
        _listener = listener;
        this.bookView = bookView;
        this.ctx = bookView.getContext();
        ininSetup();
        ininProgress();
    }

    /**
     * 初始化设置界面
     */
    private void ininSetup(){
        // Both dialogs are built on the current activity from MyApp rather than on the view's
        // context, while the content view is inflated with ctx.
        setDia = new CnDialog(MyApp.getAty());
        setView = View.inflate(ctx, R.layout.e2read_dia_setup,null);

        // One listener serves every menu button and dispatches on the view id. Ids that are not in
        // the switch do nothing.
        View.OnClickListener listener = (view)->{
            switch (view.getId()){
                case R.id.bt_more:
                    BookSetupDialog bookSetupDialog = new BookSetupDialog();
                    // requireNonNull throws at once if the dialog has no mDia. Once that dialog
                    // closes, the book is redrawn only when isup is true.
                    Objects.requireNonNull(bookSetupDialog.mDia).setOnDismissListener(di->{
                        if(bookSetupDialog.isup)
                            bookView.refresh();
                    });
                    bookSetupDialog.show();
                    break;
                case R.id.bt_simulation://仿真
                    // Each page-style button closes the menu first and then hands its
                    // NBookPageStyles code to the view.
                    setDia.dismiss();
                    bookView.setSlideStype(NBookPageStyles.SIMULATION);
                    break;
                case R.id.bt_cover://覆盖
                    setDia.dismiss();
                    bookView.setSlideStype(NBookPageStyles.COVER);
                    break;
                case R.id.bt_scroll://滚动
                    setDia.dismiss();
                    bookView.setSlideStype(NBookPageStyles.SCROLL);
                    break;
                case R.id.bt_slide://平移
                    setDia.dismiss();
                    bookView.setSlideStype(NBookPageStyles.SLIDE);
                    break;
                case R.id.bt_back1:
                    // setBackColor hides all five checkmarks, so the chosen one must be shown
                    // after it. Swapping these two lines would leave no checkmark visible.
                    setBackColor(ctx.getResources().getColor(R.color.readback1));
                    setView.findViewById(R.id.st_back1).setVisibility(View.VISIBLE);
                    break;
                case R.id.bt_back2:
                    setBackColor(ctx.getResources().getColor(R.color.readback2));
                    setView.findViewById(R.id.st_back2).setVisibility(View.VISIBLE);
                    break;
                case R.id.bt_back3:
                    setBackColor(ctx.getResources().getColor(R.color.readback3));
                    setView.findViewById(R.id.st_back3).setVisibility(View.VISIBLE);
                    break;
                case R.id.bt_back4:
                    setBackColor(ctx.getResources().getColor(R.color.readback4));
                    setView.findViewById(R.id.st_back4).setVisibility(View.VISIBLE);
                    break;
                case R.id.bt_back5:
                    setBackColor(ctx.getResources().getColor(R.color.readback5));
                    setView.findViewById(R.id.st_back5).setVisibility(View.VISIBLE);
                    break;

                // Text size and line spacing change by one per click; text size stops at 1, line
                // spacing has no bound here. refresh redraws the page with the new value.
                case R.id.bt_a0:
                    if (bookView.nStyles.textSize <= 1) break;
                    bookView.nStyles.setTextSize(false);
                    bookView.refresh();
                    break;
                case R.id.bt_a1:
                    bookView.nStyles.setTextSize(true);
                    bookView.refresh();
                    break;

                case R.id.bt_t1:
                    bookView.nStyles.setLineMargin(true);
                    bookView.refresh();
                    break;
                case R.id.bt_t0:
                    bookView.nStyles.setLineMargin(false);
                    bookView.refresh();
                    break;
            }
        };

        // Every button handled in the switch is wired here, so a case added above also needs its
        // own setOnClickListener line.
        setView.findViewById(R.id.bt_a0).setOnClickListener(listener);
        setView.findViewById(R.id.bt_a1).setOnClickListener(listener);

        setView.findViewById(R.id.bt_t1).setOnClickListener(listener);
        setView.findViewById(R.id.bt_t0).setOnClickListener(listener);

        setView.findViewById(R.id.bt_simulation).setOnClickListener(listener);
        setView.findViewById(R.id.bt_cover).setOnClickListener(listener);
        setView.findViewById(R.id.bt_scroll).setOnClickListener(listener);
        setView.findViewById(R.id.bt_slide).setOnClickListener(listener);

        setView.findViewById(R.id.bt_back1).setOnClickListener(listener);
        setView.findViewById(R.id.bt_back2).setOnClickListener(listener);
        setView.findViewById(R.id.bt_back3).setOnClickListener(listener);
        setView.findViewById(R.id.bt_back4).setOnClickListener(listener);
        setView.findViewById(R.id.bt_back5).setOnClickListener(listener);

        setView.findViewById(R.id.bt_more).setOnClickListener(listener);

        ((SeekBar)setView.findViewById(R.id.brightnessSeek)).setMax(255);
        ((SeekBar)setView.findViewById(R.id.brightnessSeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is applied only on release, within the 0 to 255 range set above, so
                // dragging alone changes nothing on screen. The system-brightness box is cleared
                // before the manual value is applied.
                int v = seekBar.getProgress();
                if(((CheckBox)setView.findViewById(R.id.systemBrightness)).isChecked()){
                    ((CheckBox)setView.findViewById(R.id.systemBrightness)).setChecked(false);
                }
                UUi.set屏幕亮度(MyApp.getAty(),v);
            }
        });
    }

    /**
     * 初始化进度显示
     */
    private void ininProgress(){
        //进度显示
        progressDia = new CnDialog(MyApp.getAty());
        progressView = View.inflate(bookView.getContext(), R.layout.e2read_dia_progress,null);
        progressTt = (TextView) progressView.findViewById(R.id.progresstt);
        // The same single-listener pattern serves the previous and next buttons.
        View.OnClickListener listener = (view)->{
            switch (view.getId()){
                case R.id.last:
                    // When skipChapter returns false, a short message reports that no earlier
                    // chapter exists. The next case reports the same for later chapters.
                    if(!bookView.skipChapter(-11)){
                        M.echo(ctx,"前面没有章节了");
                    }
                    break;
                case R.id.next:
                    if(!bookView.skipChapter(-12)){
                        M.echo(ctx,"后面没有章节了");
                    }
                    break;
            }
        };
        progressView.findViewById(R.id.last).setOnClickListener(listener);
        progressView.findViewById(R.id.next).setOnClickListener(listener);

        // Looked up once and captured by the seek bar listener below.
        TextView nameview = (TextView) progressView.findViewById(R.id.name);
        chapterProgress = (SeekBar) progressView.findViewById(R.id.progressBar);
        chapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Android calls this for drags and for setProgress alike, so the name and the
                // count label also follow setChapter. The jump itself waits for release.
                nameview.setText(_listener.chapterName(i));
                progressChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The chapter changes only on release, so a drag across many positions jumps just
                // once, to the final position.
                bookView.skipChapter(seekBar.getProgress());
            }
        });
    }

    /**
     * Stores the code in nStyles, resets all four style buttons to the plain background,
     * highlights the one matching the code, and saves the code. NONE, or any value not in the
     * switch, leaves no button highlighted.
     */
    public void setMode(int slideStyles){
        bookView.nStyles.slideStyles = slideStyles;
        Drawable da1 = ctx.getResources().getDrawable(R.drawable.button1);
        Drawable da2 = ctx.getResources().getDrawable(R.drawable.item_tag_select);
        setView.findViewById(R.id.bt_simulation).setBackground(da1);
        setView.findViewById(R.id.bt_cover).setBackground(da1);
        setView.findViewById(R.id.bt_scroll).setBackground(da1);
        setView.findViewById(R.id.bt_slide).setBackground(da1);
        switch (slideStyles){
            case NBookPageStyles.SIMULATION:
                setView.findViewById(R.id.bt_simulation).setBackground(da2);
                break;
            case NBookPageStyles.COVER:
                setView.findViewById(R.id.bt_cover).setBackground(da2);
                break;
            case NBookPageStyles.SCROLL:
                setView.findViewById(R.id.bt_scroll).setBackground(da2);
                break;
            case NBookPageStyles.SLIDE:
                setView.findViewById(R.id.bt_slide).setBackground(da2);
                break;
        }

        // Saved under the same key that NBookStyle.inin reads slideStyles from, where COVER is the
        // default.
        MSetupUtils.set(MSetupKeys.book动画效果旧,slideStyles);
    }

    /**
     * Closes the menu, hides all five checkmarks, saves the color under the key NBookStyle.inin
     * reads pageBackColor from, then applies it to the page. Callers that want a checkmark must
     * show it afterwards, as the menu buttons do.
     */
    public void setBackColor(int color){
        setDia.dismiss();
        //清空勾
        setView.findViewById(R.id.st_back1).setVisibility(View.GONE);
        setView.findViewById(R.id.st_back2).setVisibility(View.GONE);
        setView.findViewById(R.id.st_back3).setVisibility(View.GONE);
        setView.findViewById(R.id.st_back4).setVisibility(View.GONE);
        setView.findViewById(R.id.st_back5).setVisibility(View.GONE);

        MSetupUtils.set(MSetupKeys.book背景颜色,color);

        bookView.setPageBackColor(color);

    }

    /**
     * Colors only the settings view. The chapter panel keeps its own background.
     */
    public void setDiaBack(int color){
        setView.setBackgroundColor(color);
    }

    /**
     * The seek bar clamps p to 0..max, but the name is looked up for p itself, so p should lie
     * within the range set by setChapterSize.
     */
    public void setChapter(int p){
        chapterProgress.setProgress(p);
        UView.getTextView(progressView,R.id.name).setText(_listener.chapterName(p));
        progressChange();
    }

    /**
     * Sets the seek bar max, which is also the right-hand number of the label.
     */
    public void setChapterSize(int size){
        chapterProgress.setMax(size);
        progressChange();
    }


    /**
     * Writes position over max, so progress 3 with max 120 shows 3/120. It reads the seek bar, so
     * a clamped value is what appears.
     */
    public void progressChange(){
        progressTt.setText(chapterProgress.getProgress()+"/"+
                chapterProgress.getMax());
    }

    /**
     * Shows the menu prepared in the constructor with bottom gravity. Nothing is rebuilt per call.
     */
    public void showMenu(){
        setDia.show(setView,Gravity.BOTTOM);
    }

    public void showProgress(){
        progressDia.show(progressView,Gravity.BOTTOM);
    }

    /**
     * Implemented by the caller. chapterName receives the raw seek bar position, from 0 up to the
     * max.
     */
    public interface Listener{
        String chapterName(int p);
    }

}
