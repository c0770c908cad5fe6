/*
 * Builds the reading screen: a reading area plus three bottom sheets (the menu, the chapter list
 * and the background setup) that share one backdrop view, mDialogBack. The backdrop is shown while
 * a sheet is open, and tapping it closes the open sheets. The chosen background is stored in
 * settings as an index. setReadBackColorIndex turns that index into nBackColor and nMenuBackColor
 * through ininBackColor, and these two colors paint the menu, the sheets and the page's bottom
 * color reported to Manager. onCreateView must run before any show or hide method, because it
 * creates the BottomSheetBehavior objects they use. Several methods skip the reading view while
 * mRead is null.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.function.read.nread.NReadView;
import cn.nr19.mbrowser.frame.function.read.read1.chapter.ChapterListView;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.widget.RefreshButton;
import cn.nr19.u.FullScreenTools;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public abstract class Read1Frame extends Page {

    protected View mRoot;
    protected Read1Menu mMenu; //菜单
    protected FrameLayout mReadFrame; //阅读区域
    protected VerticalRecyclerViewFastScroller mChapterFastScroller; //章节列表快速滑动
    protected ChapterListView mChapter; //章节列表
    protected RefreshButton mChapterRefreshButton; //章节刷新按钮
    protected TextView mChapterOrder; //章节排序文本框
    /**
     * Read again from the book fullscreen setting on every onStart. While true,
     * reloadFullScreenState hides the status bar again after a sheet opens or closes.
     */
    protected boolean isFullScreen; //全屏模式
    protected NReadView mRead;
    protected BottomSheetBehavior mChapterBottomSheetBehavior;
    protected BottomSheetBehavior mMenuBottomSheetBehavior;
    protected BottomSheetBehavior mReadBackSetupBehavior;//背景设置
    /**
     * Current reading background color, set only by ininBackColor. The page's bottom color returns
     * to it whenever the menu is hidden.
     */
    protected int nBackColor;
    /**
     * Color of the menu and of the chapter and background sheets. It equals nBackColor when
     * Read1MenuAutoColor is on, and is otherwise the fixed readback resource color.
     */
    protected int nMenuBackColor;
    protected View mChapterFrame;
    /**
     * Dim backdrop shared by all three sheets. Each sheet's hidden-state callback or close path
     * sets it GONE.
     */
    protected View mDialogBack;
    protected IListView mReadBackList;
    protected View mReadBackSetupView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.read1frame,null);
        mReadFrame = mRoot.findViewById(R.id.read1_content);
        mRoot.setBackgroundColor(ctx.getResources().getColor(R.color.red));
        mDialogBack = mRoot.findViewById(R.id.dialogBack);

        // Tapping the backdrop closes whichever sheet is open. showMenu is a toggle, so it is
        // only called while its sheet is not hidden.
        mDialogBack.setOnClickListener(view -> {
            if(mMenuBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN){
                showMenu();
            }
            if(mChapterBottomSheetBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN){
                mChapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            if(mReadBackSetupBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN){
                hideBackSetup();
            }
            hideBackSetup();
            mDialogBack.setVisibility(View.GONE);
        });

        // Hides the system bars for the reading screen and lets the window resize when the soft
        // keyboard appears.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init();

        // The menu is set up first. ininReadBackSetup ends by calling setReadBackColorIndex, which
        // can reach ininBackColor, and that paints mMenu.
        ininMenu();
        ininChapter();
        ininReadBackSetup();
        return mRoot;
    }

    private void ininMenu(){
        mMenu = mRoot.findViewById(R.id.read1Menu);
        mMenuBottomSheetBehavior = BottomSheetBehavior.from(mMenu);
        // Each sheet starts hidden, and the show methods test for STATE_HIDDEN to decide whether
        // to open or close.
        mMenuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mMenuBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // This also catches a swipe-down dismissal, so a dragged-away menu restores the
                // bottom color, the backdrop and the fullscreen state just as a tap does.
                if(i==BottomSheetBehavior.STATE_HIDDEN){
                    hideMenu();
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {}
        });
        mMenu.getBackSetupButton().setOnClickListener(view -> {
            showBackSetup();
        });
    }

    private void ininChapter(){
        mChapterFrame = mRoot.findViewById(R.id.read1_chapter);
        // The frame is made visible but stays off screen until its behavior leaves STATE_HIDDEN.
        mChapterFrame.setVisibility(View.VISIBLE);

        mChapterBottomSheetBehavior = BottomSheetBehavior.from(mChapterFrame);
        mChapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mChapterBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Swipe-dismissing the chapter list clears the backdrop, the same as its hide
                // button does.
                if(i==BottomSheetBehavior.STATE_HIDDEN){
                    mDialogBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        mChapter = (ChapterListView) mChapterFrame.findViewById(R.id.read1ChapterList);
        //快速滑动
        mChapterFastScroller = (VerticalRecyclerViewFastScroller) mChapterFrame.findViewById(R.id.read1ChapterListFastScroll);
        // Connect the recycler to the fast scroller
        mChapterFastScroller.setRecyclerView(mChapter);
        // Connect the scroll listener of the recycler to the fast scroller scroll listener
        mChapter.addOnScrollListener(mChapterFastScroller.getOnScrollListener());
        mChapterRefreshButton = (RefreshButton) mChapterFrame.findViewById(R.id.read1ChapterRefresh);
        mChapterOrder = (TextView) mChapterFrame.findViewById(R.id.read1ChapterOrder);
        mChapterFrame.findViewById(R.id.read1ChapterHideButton).setOnClickListener(view -> {
            mChapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mDialogBack.setVisibility(View.GONE);
        });
    }

    private void ininReadBackSetup(){
        mReadBackSetupView = mRoot.findViewById(R.id.read1_backsetup);
        mReadBackSetupView.setVisibility(View.VISIBLE);

        mReadBackSetupBehavior = BottomSheetBehavior.from(mReadBackSetupView);
        mReadBackSetupBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mReadBackSetupBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if(i==BottomSheetBehavior.STATE_HIDDEN){
                    mDialogBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        mReadBackList = (IListView) mReadBackSetupView.findViewById(R.id.read1_setup_back_list);
        mReadBackList.nRowSize = 4;
        mReadBackList.inin(R.layout.read1_setup_coloritem);
        // Items are added in a fixed order, and that order is the background index used
        // everywhere. Positions 0 to 4 are the preset resource colors and 5 is the user's own
        // color. Both the click handler and setReadBackColorIndex rely on these positions.
        ItemList itemList = new ItemList();
        // A non-null button marks the selected swatch. This first mark is moved when
        // setReadBackColorIndex runs at the end of setup.
        itemList.button = "";
        itemList.color = ctx.getResources().getColor(R.color.readback);
        mReadBackList.add(itemList);
        itemList = new ItemList();
        itemList.color = ctx.getResources().getColor(R.color.readback1);
        mReadBackList.add(itemList);
        itemList = new ItemList();
        itemList.color = ctx.getResources().getColor(R.color.readback2);
        mReadBackList.add(itemList);
        itemList = new ItemList();
        itemList.color = ctx.getResources().getColor(R.color.readback3);
        mReadBackList.add(itemList);
        itemList = new ItemList();
        itemList.color = ctx.getResources().getColor(R.color.readback4);
        mReadBackList.add(itemList);
        itemList = new ItemList();
        itemList.msg = "自定义颜色";
        // The user color defaults to opaque white, 0xFFFFFFFF, until one is picked.
        itemList.color = MSetupUtils.get(MSetupNames.book自定义颜色,0xFFFFFFFF);
        mReadBackList.add(itemList);
        mReadBackList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Position 5 does not select at once. It opens a picker seeded with the stored user
            // color, without an alpha slider or presets, and selection happens only when a color
            // is chosen.
            if(position==5){
                hideBackSetup();
                ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setColor(MSetupUtils.get(MSetupNames.book自定义颜色,0xFFFFFFFF))
                        .setDialogTitle(R.string.book_textColor)
                        .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                        .setShowAlphaSlider(false)
                        .setDialogId(1)
                        .setAllowPresets(false)
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int i, int i1) {
                        // The color is stored before setReadBackColorIndex(5) reads it back, so
                        // the reading area gets the picked value. After that the swatch's own
                        // color is updated and only its row is refreshed.
                        MSetupUtils.set(MSetupNames.book自定义颜色,i1);
                        setReadBackColorIndex(position);
                        mReadBackList.get(position).color = i1;
                        mReadBackList.re(position);
                    }

                    @Override
                    public void onDialogDismissed(int i) {}
                });
                dialog.show(ctx.getFragmentManager(), "color-picker-dialog");
            }else {
                // Position 7 picks an image from the gallery. Its result listener ignores an empty
                // path; otherwise it copies the file to bookbackimage.jpg in the app files
                // directory and selects the position again.
                if(position==7){
                    hideBackSetup();
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    App.aty.nSelectResultListener = path -> {
                        if(J.empty2(path)){
                            return;
                        }
                        App.log("tt",path,"\n",ctx.getFilesDir().getPath()+"/bookbackimage.jpg");
                        UFile.copyFile(path,ctx.getFilesDir().getPath()+"/bookbackimage.jpg");
                        setReadBackColorIndex(position);
                    };
                    ctx.startActivityForResult(intent, 11);
                    App.aty.nResultListener = (i, i1, intent1) -> {};
                }
                // Every position other than 5 is selected here. For 7 this runs as soon as the
                // gallery is launched, and the result listener selects it once more after the
                // copy.
                setReadBackColorIndex(position);
            }
        });

        // Restores the saved choice, which defaults to index 0. While mRead is null, this only
        // moves the list mark and stores the index.
        setReadBackColorIndex(MSetupUtils.get(MSetupNames.book背景颜色索引,0));
    }

    /**
     * Selects a background by index. It moves the list mark, saves the index, then clears any
     * background image and applies the color for that index through ininBackColor. Index 6 uses
     * the base readback color with bookbackimage.jpg drawn over it. An index outside 0 to 6 clears
     * only the image and leaves the colors as they were.
     */
    protected void setReadBackColorIndex(int index){
        for ( ItemList itemList : mReadBackList.getList() ) {
            itemList.button = null;
        }
        MSetupUtils.set(MSetupNames.book背景颜色索引,index);
        mReadBackList.get(index).button = "";
        mReadBackList.re();
        // With no reading view, the method stops after the list update, and nBackColor keeps its
        // earlier value.
        if(mRead == null) return;
        // The image is cleared first so that choosing a plain color removes an earlier picture.
        // Only case 6 sets it again.
        mRead.setBackImageBitmap(null);
        switch (index){
            case 0:
                ininBackColor(ctx.getResources().getColor(R.color.readback));
                break;
            case 1:
                ininBackColor(ctx.getResources().getColor(R.color.readback1));
                break;
            case 2:
                ininBackColor(ctx.getResources().getColor(R.color.readback2));
                break;
            case 3:
                ininBackColor(ctx.getResources().getColor(R.color.readback3));
                break;
            case 4:
                ininBackColor(ctx.getResources().getColor(R.color.readback4));
                break;
            case 5:
                ininBackColor(MSetupUtils.get(MSetupNames.book自定义颜色,0xFFFFFFFF));
                break;
            case 6:
                ininBackColor(ctx.getResources().getColor(R.color.readback));
                mRead.setBackImageBitmap(UFile.getFile2Bitmap(ctx.getFilesDir().getPath()+"/bookbackimage.jpg"));
                break;
        }
    }

    /**
     * 显示底部菜单
     */
    protected void showMenu(){
        // Acts as a toggle: a hidden menu opens in the collapsed state, and any other state closes
        // it through hideMenu.
        if(mMenuBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN){
            mMenuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Re-running ininBackColor with the current color picks up a changed
            // Read1MenuAutoColor setting before the menu is seen.
            ininBackColor(nBackColor);
            // While the menu is open, the page's bottom color follows the menu color. hideMenu
            // sets it back to nBackColor.
            nPageItem.bottomColor = nMenuBackColor;
            mDialogBack.setVisibility(View.VISIBLE);
            Manager.onPageChange(nPageItem);
        }else{
            hideMenu();
        }
    }

    protected void hideMenu(){
        // The menu reports hidden after its slide ends; by then showChapter may have opened the
        // chapter sheet, whose backdrop stays.
        if(mChapterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            mDialogBack.setVisibility(View.GONE);
        // Setting HIDDEN below also fires the callback in ininMenu, which runs hideMenu once more.
        // Each step here must therefore give the same result when run twice.
        nPageItem.bottomColor = nBackColor;
        mMenuBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        Manager.onPageChange(nPageItem);
        reloadFullScreenState();
    }

    public void showChapter(){
        // The sheet is recolored on every call so it matches a menu color changed since it last
        // opened.
        mChapterFrame.setBackgroundColor(nMenuBackColor);
        // The menu is always hidden first, so opening chapters from the menu swaps one sheet
        // for the other.
        hideMenu();
        // Only the hidden and collapsed states are toggled. While the sheet is expanded or moving,
        // the call changes nothing beyond hiding the menu.
        if(mChapterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN){
            mChapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            mDialogBack.setVisibility(View.VISIBLE);
            reloadFullScreenState();
        }else if(mChapterBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
            mChapterBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mDialogBack.setVisibility(View.GONE);
        }
    }

    private void hideBackSetup(){
        mReadBackSetupBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mDialogBack.setVisibility(View.GONE);
    }

    /**
     * The backdrop is left as it is. The open button sits in the menu, and showMenu has already
     * made the backdrop visible.
     */
    private void showBackSetup(){
        mReadBackSetupView.setBackgroundColor(nMenuBackColor);
        mReadBackSetupBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Only ever hides the bar. With fullscreen off it does nothing, so a bar hidden earlier is not
     * brought back here.
     */
    protected void reloadFullScreenState(){
        if(!isFullScreen) return;
        FullScreenTools.hideStatusBar(App.aty);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on each start so a changed setting applies when the page returns. With nothing
        // stored, the page is fullscreen.
        isFullScreen = MSetupUtils.get(MSetupNames.book全屏模式,true);
        reloadFullScreenState();
    }

    /**
     * Sets both colors from one reading color. Unless Read1MenuAutoColor is on, the menu color is
     * then replaced with the fixed readback color; with it on, the bottom color is updated and
     * reported at once. Example: with auto color off and a red input, nBackColor becomes red and
     * nMenuBackColor becomes readback.
     */
    private void ininBackColor(int color){
        nBackColor = color;
        nMenuBackColor = color;
        if(!MSetupUtils.get(MSetupNames.Read1MenuAutoColor,false)){
            nMenuBackColor = getResources().getColor(R.color.readback);
        }else {
            nPageItem.bottomColor = nBackColor;
            Manager.onPageChange(nPageItem);
        }
        mMenu.setBackgroundColor(nMenuBackColor);
        if(mRead==null) return;
        mRead.reDraw();
    }

    /**
     * Chapter navigation is left to subclasses.
     */
    protected abstract void goNextChapter();
    protected abstract void goPevChapter();

    @Override
    public void onLayoutRefresh() {
        super.onLayoutRefresh();
        // Forwards layout refreshes to the reading view once it exists. The log records whether
        // mRead is null and the window height at that moment.
        App.log("onLayoutRefresh",mRead == null,App.getWinInfo().height);
        if(mRead == null) return;
        mRead.onRefresh();
    }

    /**
     * Called by Read1Menu after the page-turn animation setting changes.
     */
    protected abstract void onAnimStyleRefresh();
}
