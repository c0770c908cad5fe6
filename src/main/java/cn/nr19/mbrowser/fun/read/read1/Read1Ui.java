/*
 * Builds the reading page's chrome around a reader view: a header and footer menu, a left drawer
 * with chapter and bookmark tabs, and a bottom-sheet settings panel. onStart inflates the layout,
 * wires every button, applies the stored background color and starts with the menu hidden. The
 * menu, drawer and settings sheet are mutually exclusive, because opening the drawer or the sheet
 * first calls hideMenu. Background colors are shared state: ininBackColor stores them, and
 * showMenu and hideMenu push one or the other into nPageInfo through App.change. Subclasses supply
 * chapter navigation and the reaction to a change of page-turn animation.
 */
package cn.nr19.mbrowser.fun.read.read1;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.read.nread.NReadAnimType;
import cn.nr19.mbrowser.fun.read.nread.NReadView;
import cn.nr19.mbrowser.fun.read.read1.chapter.ChapterListView;
import cn.nr19.mbrowser.fun.read.ui.ReadUtils;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.setup.BookSetupDialog;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.utils.android.UUi;
import cn.nr19.utils.android.aview.RefreshButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class Read1Ui extends Page {

    protected View mRoot;

    protected TextView mTitle;

    protected NReadView mRead;
    protected TextView mBFootChapter;

    protected View mBackMenu;
    protected View mHeadMenu;
    protected View mFootMenu;

    protected FrameLayout mReadFrame;

    protected ImageView mBtBookmark;
    protected RefreshButton mBtRefresh;
    protected ChapterListView mChapter;
    protected SlidingTabLayout mSortTab;
    protected ViewPager mSortViewPager;
    protected CnViewPagerAdapter nSortViewPagerAdapter;
    protected RefreshButton mSortRefresh;
    protected ImageView mSortOrder;

    /**
     * Color used for the header, footer, drawer and settings sheet; it equals nBackColor only when
     * Read1MenuAutoColor is on.
     */
    protected int nMenuBackColor;
    /**
     * Current reading background color, also applied to the drawer layout and restored to the page
     * info whenever the menu hides.
     */
    protected int nBackColor;

    protected View mSetupMenu;

    /**
     * Built on the first call to showSetupMenu and reused afterwards, so its listeners and views
     * are created only once.
     */
    protected BottomSheetDialog mSetupDialog;

    public Read1Ui(@NonNull MainActivity a) {
        super(a);
    }

    @Override
    protected void onStart() {
        mRoot = inflate(getContext(),R.layout.read1,null);
        setView(mRoot);

        // The page hides navigation and disables slide gestures, so those gestures don't compete
        // with the reader's own touch handling.
        nPageInfo.hideNav = true;

        nPageInfo.backColor = ReadUtils.getBackColor(getContext());

        nPageInfo.banSlide = true;

        mBackMenu = mRoot.findViewById(R.id.backMenu);
        mHeadMenu = mRoot.findViewById(R.id.headMenu);
        mFootMenu = mRoot.findViewById(R.id.bottomMenu);

        // The backMenu view doubles as a tap-to-close layer: clicking it hides the menus.
        mBackMenu.setOnClickListener((v)->{
            hideMenu();
        });
        mReadFrame = mRoot.findViewById(R.id.contentFrame);

        mTitle = mRoot.findViewById(R.id.ttName);
        mBtBookmark = mRoot.findViewById(R.id.btBookmark);
        mRoot.findViewById(R.id.btBack).setOnClickListener((v)->{
            MFn.back();
        });
        mRoot.findViewById(R.id.btMore).setOnClickListener((v)->{
            M.echo("请反馈");
        });
        mBtRefresh = mRoot.findViewById(R.id.btRefresh);

        mBFootChapter = mRoot.findViewById(R.id.ttChapterName);
        mRoot.findViewById(R.id.btPrevChapter).setOnClickListener((v)->{
            goPevChapter();
        });
        mRoot.findViewById(R.id.btNextChapter).setOnClickListener((v)->{
            goNextChapter();
        });
        mRoot.findViewById(R.id.btSort).setOnClickListener((v)->{
            showSort();
        });
        mRoot.findViewById(R.id.btSet).setOnClickListener((v)->{
           showSetupMenu();
        });
        mRoot.findViewById(R.id.btPage).setOnClickListener((v)->{
            App.control().showWindowList();
        });

        mDrawer = mRoot.findViewById(R.id.read1_drawer);
        // Locked closed so no swipe can open the drawer; it opens only through showSort.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mSortFrame = mRoot.findViewById(R.id.sortFrame);
        mSortTab = mRoot.findViewById(R.id.sortTab);
        mSortViewPager = mRoot.findViewById(R.id.sortViewPager);
        mSortRefresh = mRoot.findViewById(R.id.sortBtRefresh);
        mSortOrder = mRoot.findViewById(R.id.sortBtOrder);

        // The adapter pages and the tab labels are added as separate calls, so each addItem needs
        // a matching addNewTab in the same order.
        nSortViewPagerAdapter = new CnViewPagerAdapter();
        mSortViewPager.setAdapter(nSortViewPagerAdapter);
        mSortTab.setViewPager(mSortViewPager);
        mSortViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mChapter = new ChapterListView(getContext());

        nSortViewPagerAdapter.addItem(new CnViewPagerItem(mChapter,"目录"));
        mSortTab.addNewTab("目录");

        IListView ibookmark = new IListView(getContext());
        ibookmark.inin(R.layout.item_i);

        nSortViewPagerAdapter.addItem(new CnViewPagerItem(ibookmark,"书签"));
        mSortTab.addNewTab("书签");

        nSortViewPagerAdapter.notifyDataSetChanged();

        // Must run after mDrawer, mSortFrame and the menus are found, since ininBackColor paints
        // them; hideMenu then needs nBackColor set here.
        ininBackColor(ReadUtils.getBackColor(getContext()));
        hideMenu();
    }

    /**
     * The menu counts as shown exactly when the backMenu layer is visible.
     */
    protected boolean isMenuDiaplay() {
        return mBackMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Reapplies the background colors before switching the page info to the menu color, so a color
     * change made while hidden shows up in the menus.
     */
    protected void showMenu() {
        mBackMenu.setVisibility(View.VISIBLE);
        ininBackColor(nBackColor);
        nPageInfo.backColor = nMenuBackColor;
        App.change(nPageInfo);
    }
    protected void hideMenu() {
        mBackMenu.setVisibility(View.GONE);
        nPageInfo.backColor = nBackColor;
        App.change(nPageInfo);
    }
    /**
     * Hides the menu first, and the dismiss listener hides it again, so the menu stays closed
     * around the sheet.
     */
    protected void showSetupMenu() {
        hideMenu();
        if (mSetupDialog != null) {
            mSetupDialog.show();
            return;
        }
        mSetupMenu = View.inflate(getContext(),R.layout.read1_setup,null);
        mSetupDialog = new BottomSheetDialog(ctx);
        mSetupDialog.setContentView(mSetupMenu);
        mSetupDialog.setOnDismissListener(dialogInterface -> {
            hideMenu();
        });
        SeekBar bar = mSetupMenu.findViewById(R.id.brightnessSeek);
        // Progress runs from 0 to 255 and is applied only in onStopTrackingTouch, so brightness
        // changes once per drag rather than on every step.
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                UUi.set屏幕亮度((Activity) getContext(), i);
            }
        });
        int get屏幕亮度 = UUi.get屏幕亮度(ctx);
        // When UUi.get屏幕亮度 returns -255 the bar starts at 125; otherwise it shows the value
        // returned.
        bar.setProgress(get屏幕亮度 == -255 ? 125:get屏幕亮度);
        RadioButton rbCover = mSetupMenu.findViewById(R.id.rbCover);
        RadioButton rbSlide = mSetupMenu.findViewById(R.id.rbSlide);

        // Each radio button stores its animation type, lets the subclass react, and closes the
        // sheet; unchecking events are ignored.
        rbCover.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ReadUtils.setNReadAnimType(getContext(),NReadAnimType.cover);
                onAnimStyleRefresh();
                mSetupDialog.dismiss();
            }
        });
        rbSlide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ReadUtils.setNReadAnimType(getContext(),NReadAnimType.slide);
                onAnimStyleRefresh();
                mSetupDialog.dismiss();
            }
        });

        // Font size defaults to 14 when unset; each tap raises it by one, saves it and redraws the
        // reader.
        mSetupMenu.findViewById(R.id.btA1).setOnClickListener(v -> {
            int set = MSetupUtils.get(MSetupKeys.book正文字体大小, 14);
            set++;
            MSetupUtils.set(MSetupKeys.book正文字体大小,set);
            mRead.reDraw();
        });

        mSetupMenu.findViewById(R.id.btA2).setOnClickListener(v -> {
            int set = MSetupUtils.get(MSetupKeys.book正文字体大小, 14);
            set--;
            // The value is only saved when it stays at 1 or more: from 1 it would drop to 0, so
            // the tap returns and the size stays 1.
            if (set < 1) return;
            MSetupUtils.set(MSetupKeys.book正文字体大小,set);
            mRead.reDraw();
        });
        mSetupMenu.findViewById(R.id.btHg1).setOnClickListener(v -> {
            // Line spacing defaults to 5 and changes in steps of one, saved and redrawn the same
            // way as the font size.
            int set = MSetupUtils.get(MSetupKeys.book行距, 5);
            set++;
            MSetupUtils.set(MSetupKeys.book行距,set);
            mRead.reDraw();
        });

        mSetupMenu.findViewById(R.id.btHg2).setOnClickListener(v -> {
            int set = MSetupUtils.get(MSetupKeys.book行距, 5);
            set--;
            MSetupUtils.set(MSetupKeys.book行距,set);
            mRead.reDraw();
        });

        YListView colorlist = mSetupMenu.findViewById(R.id.colorList);
        colorlist.inin(R.layout.read1_setup_coloritem);

        // The stored index is cleared first, then the clicked one is marked and saved. Example:
        // stored 2, click 4, so item 2 is deselected, item 4 selected, and 4 is saved before the
        // colors are reapplied.
        colorlist.mAdapter.setOnItemClickListener((adapter, view, position) -> {
            colorlist.get(ReadUtils.getBackColorid(getContext())).select = false;
            colorlist.get(position).select = true;
            MSetupUtils.set(MSetupKeys.book背景颜色索引,position);
            colorlist.re();

            ininBackColor(ReadUtils.getBackColor(getContext()));
            mRead.reDraw();
        });
        // Fills the list after the click listener is set; the list positions are the indices saved
        // under book背景颜色索引.
        ininColorList(colorlist);

        mSetupMenu.findViewById(R.id.btMore).setOnClickListener((v)->{
            BookSetupDialog dia = new BookSetupDialog();

            // The reader is redrawn only when the dialog's isup flag is set; either way the
            // settings sheet closes with it.
            dia.mDia.setOnDismissListener((dialogInterface -> {
                if (dia.isup) {
                    mRead.reDraw();
                }
                mSetupDialog.dismiss();
            }));
            dia.show();
        });

        // Restores the radio selection from the stored animation type; only cover and slide are
        // handled, so any other value leaves both unchecked.
        switch (ReadUtils.getRead1Anim(getContext())) {
            case cover: rbCover.setChecked(true); break;
            case slide: rbSlide.setChecked(true); break;
        }

        // With auto color on, the sheet takes the reading background; later changes repaint it
        // through ininBackColor.
        if (MSetupUtils.get(MSetupKeys.Read1MenuAutoColor,false))
            mSetupMenu.setBackgroundColor(ReadUtils.getBackColor(getContext()));

        mSetupDialog.show();
    }

    /**
     * Sets both stored colors and paints the drawer, header, footer, sort frame and, once built,
     * the settings sheet.
     */
    private void ininBackColor(int color) {
        nBackColor = color;
        mDrawer.setBackgroundColor(nBackColor);
        nMenuBackColor = color;
        // With auto color off, the menus use the fixed readback color. With it on, the page info
        // gets the reading color right away instead of waiting for hideMenu.
        if (!MSetupUtils.get(MSetupKeys.Read1MenuAutoColor,false))
            nMenuBackColor = getResources().getColor(R.color.readback);
        else {
            nPageInfo.backColor = nBackColor;
            App.change(nPageInfo);
        }
        mHeadMenu.setBackgroundColor(nMenuBackColor);
        mFootMenu.setBackgroundColor(nMenuBackColor);
        mSortFrame.setBackgroundColor(nMenuBackColor);
        // Null until the settings sheet is first built, since onStart calls this method before
        // showSetupMenu ever runs.
        if (mSetupMenu != null)
            mSetupMenu.setBackgroundColor(nMenuBackColor);
    }

    /**
     * Adds six swatches in a fixed order, indices 0 to 5, then marks the one matching the stored
     * index.
     */
    private void ininColorList(YListView  colorlist) {
        ItemList i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback);
        colorlist.add(i0);

        i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback1);
        colorlist.add(i0);
        i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback2);
        colorlist.add(i0);
        i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback3);
        colorlist.add(i0);
        i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback4);
        colorlist.add(i0);
        i0 = new ItemList();
        i0.color = getContext().getResources().getColor(R.color.readback5);
        colorlist.add(i0);

        colorlist.get(ReadUtils.getBackColorid(getContext())).select = true;
        colorlist.re();
    }

    /**
     * Drawer and sort frame are assigned in onStart; showSort and ininBackColor rely on that
     * having run.
     */
    private DrawerLayout mDrawer;
    private LinearLayout mSortFrame;
    /**
     * Closes the menu, then opens the drawer from the left by code, since it is locked against
     * swiping.
     */
    protected void showSort() {
        hideMenu();
        mDrawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Called after a radio button saves a new animation type, so the reader can apply it.
     */
    protected abstract void onAnimStyleRefresh();
    protected abstract void goNextChapter();

    protected abstract void goPevChapter();
}
