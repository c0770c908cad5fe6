/*
 * Base reader screen: it inflates a layout with a drawer for the contents list, a book view, a
 * title bar and a bottom menu, and forwards the book view's events to hook methods that subclasses
 * override. It keeps the current chapter index and whether the menus are hidden, and the menu
 * state decides which of the book's two colours is applied to the page. onStart has to run first,
 * since nearly every other method uses views it assigns.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.mou.fun.read.core.NBookDiaUtil;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookEvent;
import cn.nr19.mbrowser.fun.read.nread.read_ui.NBookView;
import cn.nr19.utils.android.UView;

public class QMNReadImpl extends QMNAbs {

    public QMNReadImpl(MainActivity ctx) {
        super(ctx);
    }

    public NBookView mBook;//内容
    public NBookDiaUtil mReadSetupUtils;
    private View mRoot;
    private View mHead;
    private View mFoot;
    private ImageView mBookmark;
    private FrameLayout mSortFrame; //目录列表
    public DrawerLayout mDrawer; //目录列表

    /**
     * Updated only from the book view's chapterChange event.
     */
    private int nCutChapter; //当前章节

    private int nBackColor;
    private String nTitle; //书籍名字

    /**
     * True while the title bar and bottom menu are hidden; the touch and page-colour events below
     * depend on it.
     */
    private boolean isHideFoot = false;

    @Override
    public void onStart() {
        mRoot = inflate(getContext(), R.layout.qz_read,this);

        //取 目录列表
        mDrawer = mRoot.findViewById(R.id.qzread_drawer);
        // Locked closed so a swipe cannot open the drawer; it opens only from the sort button.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawer.setBackgroundColor(nBackColor);

        mBook = mRoot.findViewById(R.id.nbook);
        // The dialog helper asks for the current chapter name through this callback, which gets
        // null unless getCutChapterName is overridden.
        mReadSetupUtils = new NBookDiaUtil(mBook,(e)-> getCutChapterName());
        mBook.setnDiaUtils(mReadSetupUtils);

        //事件
        mBook.setListener(new NBookEvent() {
            @Override
            public boolean onTouch() {
                return isHideFoot;
            }

            @Override
            public void onPageBackColorChange(int c) {
                // A page colour change reaches the outer page only while the menus are hidden;
                // while they show, the menu colour is applied instead.
                if( isHideFoot ) {
                    setReadBackColor(c);
                }
            }

            @Override
            public void onMenuBackColorChange(int c) {
                setMenuBackColor(c);
            }

            @Override
            public void showMenu() {
                hideFoot(!isHideFoot);
            }
            @Override
            public boolean preChapter(int cid) {
                return QMNReadImpl.this.preLoadingChapter(cid);
            }
            @Override
            public void chapterChange(int ncid) {
                QMNReadImpl.this.chapterChange(ncid);
            }
            @Override
            public void cancel() {
            }
        });

        //初始化
        mBook.inin();

        //取 目录列表
        mSortFrame = mRoot.findViewById(R.id.sortFrame); //目录布局

        //取 标题栏
        mHead = mRoot.findViewById(R.id.head);
        mHead.findViewById(R.id.back).setOnClickListener(view -> MFn.back());
        // At this point mFoot is still unassigned, so only the title bar and the book are
        // coloured.
        setBackColor(getResources().getColor(R.color.readback));

        //取 底部菜单
        mFoot = mRoot.findViewById(R.id.menu);
        mRoot.findViewById(R.id.bt_sort).setOnClickListener(view -> {
            mDrawer.requestLayout();
            mDrawer.openDrawer(Gravity.LEFT);
        });
        mRoot.findViewById(R.id.bt_page).setOnClickListener(view -> App.showWindowPage());
        mRoot.findViewById(R.id.bt_set).setOnClickListener(view -> mReadSetupUtils.showMenu());
        mRoot.findViewById(R.id.bt_progress).setOnClickListener(view -> mReadSetupUtils.showProgress());

        mBookmark = mRoot.findViewById(R.id.bt_bookmark);
        mBookmark.setOnClickListener(view -> addBookmark());
    }

    public void addBookmark() {

    }

    /**
     * Hiding applies the book's page colour, showing applies its menu colour; the same colour goes
     * to setReadBackColor and to nEvent.setColor slot 2, and the flag is updated last.
     */
    public void hideFoot(boolean v) {
        if( v ) {
            mHead.setVisibility(View.GONE);
            mFoot.setVisibility(View.GONE);
            setReadBackColor(mBook.nStyles.pageBackColor);

            nEvent.setColor(2,mBook.nStyles.pageBackColor);
        }else{
            mHead.setVisibility(View.VISIBLE);
            mFoot.setVisibility(View.VISIBLE);
            setReadBackColor( mBook.nStyles.menuBackColor);

            nEvent.setColor(2,mBook.nStyles.menuBackColor);
        }
        isHideFoot = v;
    }

    public int getCutChapterId() {
        return nCutChapter;
    }

    public String getCutChapterName() {
        return null;
    }

    public void chapterChange(int id) {
        nCutChapter = id;
        // The dialog helper is told the new chapter so its progress display follows the reader.
        mReadSetupUtils.setChapter(id);
    }
    public boolean preLoadingChapter(int id) {
        return false;
    }

    /**
     * The contents frame receives the previous nBackColor, because nBackColor is stored only after
     * the book is refreshed.
     */
    private void setBackColor(int c) {
        if( mHead != null ) mHead.setBackgroundColor(c);
        if( mFoot != null ) mFoot.setBackgroundColor(c);
        if( mSortFrame != null ) mSortFrame.setBackgroundColor(nBackColor);
        mBook.nStyles.pageBackColor = c;
        mBook.refresh();
        nBackColor = c;
    }

    public void setTitle(String title) {
        nTitle = title;
        UView.getTextView(mHead,R.id.title).setText(title);
    }

    public void setSortView(View v) {
        // Both the frame and the added view take the book's menu colour, so the drawer matches the
        // menus.
        mSortFrame.setBackgroundColor(mBook.nStyles.menuBackColor);
        v.setBackgroundColor(mBook.nStyles.menuBackColor);
        mSortFrame.addView(v);
    }

    public void skipChapter(int cid) {
        mBook.skipChapter(cid);
        // Closing the drawers here also dismisses the contents list after an item is picked from
        // it.
        mDrawer.closeDrawers();
    }

    @SuppressLint("RtlHardcoded")
    public void showSetup() {
        mDrawer.openDrawer(Gravity.RIGHT);
    }

    public void setMenuBackColor(int c) {
    }

    public void setReadBackColor(int c) {

    }
    public void hideSortButton(boolean v) {
        if( v ) {
            mRoot.findViewById(R.id.bt_sort).setVisibility(GONE);
        } else {
            mRoot.findViewById(R.id.bt_sort).setVisibility(VISIBLE);
        }
    }
}
