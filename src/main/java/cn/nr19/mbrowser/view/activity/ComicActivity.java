/*
 * A comic reader screen that gets a chapter list and then jumps to the chapter given in the
 * intent's "position" extra. The list comes either ready-made from the "chapterList" extra or is
 * fetched page by page through ReadHttpUtils, using the list rules held in the ComicItem.
 * ComicBookView asks for chapters through the OnBookListener set up in inin. Each request goes
 * through getChapter and getText, which fetch image URLs and hand them back as ComicBookItem
 * batches through addBook. A BookSql bookmark row is toggled by the bookmark button, and finish
 * writes the current chapter into it, converted back to ascending order when the list is reversed.
 */
package cn.nr19.mbrowser.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.BookSql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.fn.comic.ComicBookItem;
import cn.nr19.mbrowser.fn.comic.ComicBookView;
import cn.nr19.mbrowser.fn.read.ReadContentRule;
import cn.nr19.mbrowser.fn.read.ReadHttpUtils;
import cn.nr19.mbrowser.fn.read.ReadListRule;
import cn.nr19.mbrowser.fn.read.callback.OnReadContentCallback;
import cn.nr19.mbrowser.fn.read.callback.OnReadListCallback;
import cn.nr19.mbrowser.fn.read.view_book.event.OnBookListener;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListView;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterScrollFast;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.comic.ComicItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.uutils.UColor;

import com.google.gson.Gson;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ComicActivity extends AppCompatActivity {

    /**
     * Read from the "item" extra in loadList; it supplies the host objects for ReadHttpUtils and
     * every list and content rule.
     */
    private ComicItem nReadItem;
    private ComicBookView mRead;
    private int nStyle;
    private ImageView mReturn;
    /**
     * Non-null exactly while this book has a saved bookmark row. It is found by name and image in
     * inin, and created or deleted by the bookmark button.
     */
    private BookSql nBookmark;

    private View mHead;
    private ImageView mBookmark;
    private TextView mTitle;

    private CardView mNav;

    private CardView mMain;
    private TextView mChapterName;

    private CardView mSetup;

    private CardView mList;
    private TextView mListName;
    private TextView mListAsc;
    private TextView mListDesc;
    private ChapterListView mChapter;
    /**
     * True when mChapter.nList is held in reverse order, so list indices are display positions
     * rather than source order.
     */
    private boolean isDesc;
    /**
     * Makes the first jump to the requested chapter happen once, although the list callback fires
     * again for every fetched page.
     */
    private boolean isLoadListComplete;

    private View mMenuBack;

    /**
     * Created in loadList when no chapter list was passed in, or later in getText when it is still
     * null.
     */
    private ReadHttpUtils nHttpUtils;
    private TextView mChapterTips;

    /**
     * Bar and background colour used by showMenu; it is assigned in inin, which runs after init's
     * first hideMenu.
     */
    private int nMenuColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation bar colour follows the night-mode setting. The theme is chosen before
        // setContentView so the layout inflates with it.
        int color = getResources().getColor(R.color.day_fbg);
        if ( MSetupUtils.get(MSetupNames.enableNightMode,false) ) {
            setTheme(R.style.theme_night);
            color = getResources().getColor(R.color.night_fbg);
        }else {
            setTheme(R.style.theme_day);
        }
        ImmersionBar.with(this)
                .statusBarColorInt(MColor.fbg())
                .autoStatusBarDarkModeEnable(true)
                .navigationBarColorInt(color).init();
        setContentView(R.layout.activity_comic);
        App.setHandler(new Handler());
        init();
    }

    private void init() {
        mMenuBack = findViewById(R.id.read_back);
        mMenuBack.setOnClickListener(v->{
            hideMenu();
        });

        mHead = findViewById(R.id.read_head);
        findViewById(R.id.read_bt_return).setOnClickListener(v->finish());
        mTitle = findViewById(R.id.read_title);

        mBookmark = findViewById(R.id.read_bt_bookmark);
        // The first tap stores a type 11 BookSql row holding the title, the current time,
        // nReadItem as JSON and the "img" extra. A second tap deletes that row and clears the
        // highlight.
        mBookmark.setOnClickListener(v->{
            if ( nBookmark == null ) {
                UView.setTint(mBookmark,MColor.selectedName());

                nBookmark = new BookSql();
                nBookmark.type = 11;
                nBookmark.name = mTitle.getText().toString();
                nBookmark.time = System.currentTimeMillis();
                nBookmark.item = new Gson().toJson(nReadItem);
                nBookmark.img = getIntent().getStringExtra("img");
                nBookmark.save();

            }else {
                // The un-highlighted tint depends on the "read_style" setting: 3 uses the night
                // text colour and any other value uses the day colour.
                if ( MSetupUtils.get("read_style",0) == 3 ) {
                    UView.setTint(mBookmark, getResources().getColor(R.color.night_text));
                }else {
                    UView.setTint(mBookmark, getResources().getColor(R.color.day_text));
                }
                nBookmark.delete();
                nBookmark = null;
            }
        });

        mNav = findViewById(R.id.read_nav);

        mMain = findViewById(R.id.read_main);
        mChapterName = findViewById(R.id.read_main_name);
        // 下一章 on the last chapter and 上一章 on the first have no chapter to go to.
        findViewById(R.id.read_next).setOnClickListener(v->{
            // With 10 chapters and curChapter 9, 9 + 1 >= 10, so the tap is ignored.
            if ( mRead.curChapter + 1 >= mChapter.nList.size() ) return;
            mRead.skip(mRead.curChapter+1);
            mRead.invalidate();
        });
        findViewById(R.id.read_prev).setOnClickListener(v->{
            if ( mRead.curChapter < 1 ) return;
            mRead.skip(mRead.curChapter-1);
            mRead.invalidate();
        });

        mList = findViewById(R.id.read_list);
        mChapter = findViewById(R.id.read_chapter);
        mListName = findViewById(R.id.read_list_name);

        mListAsc = findViewById(R.id.read_list_asc);
        mListDesc = findViewById(R.id.read_list_desc);

        // The list is reversed only when it actually switches order, so tapping the order that is
        // already active does nothing.
        mListAsc.setOnClickListener(v->{
            if ( isDesc ) {
                desc();
                mListAsc.setTextColor(MColor.selectedName());
                mListDesc.setTextColor(MColor.msg());
            }
            isDesc = false;
        });
        mListDesc.setOnClickListener(v->{
            if (!isDesc ) {
                desc();
                mListDesc.setTextColor(MColor.selectedName());
                mListAsc.setTextColor(MColor.msg());
            }
            isDesc = true;
        });

        mSetup = findViewById(R.id.read_setup);

        ((AppCompatRadioButton)findViewById(R.id.read_mode_slide)).setOnCheckedChangeListener((v,b)->{
            if (b)
                mRead.ininAnim(1);
        });
        ((AppCompatRadioButton)findViewById(R.id.read_mode_scroll)).setOnCheckedChangeListener((v,b)->{
            if ( b )
                mRead.ininAnim(0);
        });

        // Tapping the loading area toggles the menus, using the nav bar's visibility as the
        // current state.
        findViewById(R.id.read_loading).setOnClickListener(v->{
            if ( mNav.getVisibility() == View.VISIBLE) {
                hideMenu();
            }else {
                showMenu();
            }
        });
        mReturn = findViewById(R.id.read_bt_return);
        mNav.findViewById(R.id.read_bt_cat).setOnClickListener(v->hideMenu());
        mNav.findViewById(R.id.read_bt_list).setOnClickListener(v->showList());
        mNav.findViewById(R.id.read_bt_set).setOnClickListener(v->showSetup());

        mRead = findViewById(R.id.read_content);

        mChapterTips = findViewById(R.id.read_chapter_tips);

        // The tapped position indexes the list in its current order, which is the same order
        // mRead's chapter numbers use.
        mChapter.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mRead.skip(position);
            hideMenu();
        });

        ChapterScrollFast fast =  findViewById(R.id.read_chapter_fast);
        fast.setRecyclerView(mChapter);
        mChapter.addOnScrollListener(fast.getOnScrollListener());

        // The reader starts full-screen with the system bars and every overlay hidden.
        hideMenu();

        // inin is queued on mRead's message queue, so it runs after init has returned and all
        // views and listeners are bound.
        mRead.post(()->{
            inin();
        });
    }

    private void inin(){
        mTitle.setText(getIntent().getStringExtra("title"));

        // This extra only sets an early highlight; the database lookup below also tints the button
        // when a matching row exists.
        if ( getIntent().getIntExtra("bookmark",0) != 0 ) {
            UView.setTint(mBookmark,MColor.selectedName());
        }

        // The chapter list may still be empty here. Pages fetched later are reversed on arrival,
        // because isDesc is passed to mChapter.add.
        isDesc = getIntent().getBooleanExtra("desc",false);
        if ( isDesc ) {
            desc();
            mListDesc.setTextColor(MColor.selectedName());
            mListAsc.setTextColor(MColor.msg());
        }

        nMenuColor = getResources().getColor(R.color.g_while);


        String name = getIntent().getStringExtra("title");
        String img = getIntent().getStringExtra("img");
        // A bookmark matches on both title and image, and a missing image is matched as an empty
        // string.
        if ( name != null )
            nBookmark = LitePal.where("name=? and img=?" ,name,img==null?"":img).findFirst(BookSql.class);
        if ( nBookmark != null ) {
            UView.setTint(mBookmark,MColor.selectedName());
        }

        // The listener routes ComicBookView's requests into this activity. getChapter asks with
        // preLoad set to true, and out-of-range chapter names give null.
        mRead.inin(new OnBookListener() {
            @Override
            public boolean isDesc() {
                return isDesc;
            }

            @Override
            public boolean getChapter(int c) {
                return ComicActivity.this.getChapter(c,true);
            }

            @Override
            public void chapterChange(int c) {
                mChapter.setSelected(c);
                mChapterName.setText(mChapter.nList.get(c).name);
            }

            @Override
            public String getChapterName(int c) {
                if (c < 0 || c >= mChapter.nList.size()) return null;
                return mChapter.nList.get(c).name;
            }

            @Override
            public String getBaseUrl() {
                // The base URL prefers the live HTTP helper's net URL, then the qnHost "url"
                // variable, and is otherwise null.
                if ( nHttpUtils != null )
                    return nHttpUtils.getNet().url;
                if ( nReadItem.qnHost !=null )
                    return OItemUtils.getValue(nReadItem.qnHost.vars,"url");
                return null;
            }

            @Override
            public void onClick() {
                if ( mNav.getVisibility() == View.VISIBLE) {
                    hideMenu();
                }else {
                    showMenu();
                }
            }

            @Override
            public void onPageChapter(int chapter, int page) {
                // The page tip is written directly on the main thread. From other threads it is
                // posted through App.uiThread, because views may only be touched on the main
                // thread.
                if (Fun.isMainThread()) {
                    mChapterTips.setText(chapter+"  "+page);
                }else {
                    App.uiThread(()->{
                        mChapterTips.setText(chapter+" - "+page);
                    });
                }
            }
        });
        // 监听设置后再加载，源码源会立即回调
        loadList();
    }

    /**
     * Builds a reversed copy by inserting each item at index 0, so [A, B, C] becomes [C, B, A]. It
     * then swaps the copy into the list in place and refreshes the view.
     */
    private void desc(){
        List<ChapterListItem> s = new ArrayList<>();
        for (ChapterListItem i : mChapter.nList) {
            s.add(0,i);
        }
        mChapter.nList.clear();
        mChapter.nList.addAll(s);
        mChapter.re();
    }

    /**
     * Shows the system bars in nMenuColor and picks dark or light bar icons from that colour, then
     * reveals the backdrop, header, nav bar and chapter-name panel.
     */
    private void showMenu() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .navigationBarColorInt(nMenuColor)
                .fitsSystemWindows(true)
                .navigationBarDarkIcon(UColor.isDarkFont(nMenuColor))
                .barColorInt(nMenuColor)
                .statusBarDarkFont(UColor.isDarkFont(nMenuColor))
                .init();
        mMenuBack.setVisibility(View.VISIBLE);
        mHead.setVisibility(View.VISIBLE);
        mNav.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the system bars and every overlay, including the list and settings panels, so any menu
     * state collapses back to plain reading.
     */
    private void hideMenu() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        mHead.setVisibility(View.GONE);
        mNav.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        mSetup.setVisibility(View.GONE);
        mMenuBack.setVisibility(View.GONE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * The chapter list replaces the header and chapter panel, while the nav bar stays visible for
     * switching panels.
     */
    private void showList() {
        mList.setVisibility(View.VISIBLE);
        mSetup.setVisibility(View.GONE);
        mHead.setVisibility(View.GONE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * The settings panel replaces the list and chapter panel; the header and nav bar keep their
     * current visibility.
     */
    private void showSetup() {
        mSetup.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mMain.setVisibility(View.GONE);
    }

    private void loadList() {
        // nReadItem must be set here before any content request, because getText and getBaseUrl
        // read it.
        nReadItem = (ComicItem) getIntent().getSerializableExtra("item");
        if ( getIntent().getSerializableExtra("chapterList") != null ) {
            List<ChapterListItem> l = (List<ChapterListItem>) getIntent().getSerializableExtra("chapterList");
            mChapter.add(l);
            mChapter.re();
            onLoadListComplete();
        }else {
            // Without a passed-in list, a ReadListRule is built from the item's r_l_* fields and
            // the first list page, index 0, is requested.
            nHttpUtils = new ReadHttpUtils(this,nReadItem.qnHost,nReadItem.host,nReadItem.qm);

            ReadListRule r  = new ReadListRule();
            r.list = nReadItem.r_l_list;
            r.name = nReadItem.r_l_name;
            r.url = nReadItem.r_l_url;
            r.next = nReadItem.r_l_next;

            nHttpUtils.list(0, r, new OnReadListCallback() {
                @Override
                public void complete(int index, List<ChapterListItem> list) {
                    mChapter.add(list,isDesc);
                    App.uiThread(()->{
                        mChapter.re();
                        // The jump waits until the list is long enough to hold the requested
                        // index. For example, with "position" 30, a first page of 20 chapters does
                        // not trigger it, but a total of 40 after the second page does.
                        if (  !isLoadListComplete && getIntent().getIntExtra("position",0) <  mChapter.nList.size()  ) {
                            isLoadListComplete = true;
                            onLoadListComplete();
                        }
                    });
                }

                @Override
                public void fail(int index, String err) {
                    App.uiThread(()->{
                        // Only a failure on the first list page shows a dialog. Choice 1 calls
                        // Manager.goBackAndDel, and any other choice runs loadList again from
                        // scratch.
                        if ( index == 0 ) {
                            DiaTools.text(ComicActivity.this, "加载失败\n\n" + err, "重试", "关闭", (w, di) -> {
                                if (w == 1) {
                                    Manager.goBackAndDel();
                                } else {
                                    loadList();
                                }
                            });
                        }
                    });
                }
            });
        }

    }

    private void onLoadListComplete(){
        // An empty list means there is nothing to jump to. A position past the end is clamped to
        // the last chapter, so 5 chapters with position 8 go to index 4.
        if ( mChapter.nList.size() == 0 ) return;
        // 跳转
        int position = getIntent().getIntExtra("position",0);
        if ( mChapter.nList.size() <= position ) position = mChapter.nList.size()-1;
        mRead.skip(position);
    }

    /**
     * Returns false for out-of-range indices and otherwise starts the request. The chapter counts
     * as the current one when it equals mRead.curChapter.
     */
    protected boolean getChapter(int index,boolean preLoad) {
        if ( index < 0 || index >= mChapter.nList.size() ) {
            return false;
        }
        ChapterListItem item = mChapter.nList.get(index);
        App.log("mReadCUR",mRead.curChapter,index);
        getText(index,item.url,mRead.curChapter==index,preLoad);
        return true;
    }
    /**
     * 请求阅读内容
     */
    public void getText(int chapterPosition, String chapterSrc, boolean isPre, boolean isLoad) {
        App.log("chapterPosition",isPre);
        // When no "last" rule is set, it takes the URL of the following chapter, but only for a
        // chapter that is neither the first nor the last. With 10 chapters and position 3, it
        // stores the URL of chapter 4. The value is written into nReadItem, so later calls keep
        // it.
        if ( J.empty(nReadItem.r_t_last) ) {
            int size = mChapter.nList.size();
            if ( size > chapterPosition + 1 && chapterPosition > 0 ) {
                nReadItem.r_t_last = mChapter.nList.get(chapterPosition + 1).url;
            }
        }

        ReadContentRule r  = new ReadContentRule();
        r.textList = nReadItem.r_t_list;
        r.text = nReadItem.r_t_img;
        r.next = nReadItem.r_t_next;
        r.last = nReadItem.r_t_last;

        // Without both the image-list rule and the image rule no content can be extracted, so a
        // dialog is shown and closing it finishes the activity.
        if ( J.empty(r.textList) || J.empty(r.text) ) {
            DiaTools.text(this, "未设定内容规则", (i,di)->finish() );
            return;
        }
        // For the current chapter, pages collect here and are handed over in one batch; for other
        // chapters each page is added as soon as it arrives.
        List<ComicBookItem> bookList = new ArrayList<>();
        if ( nHttpUtils == null )
            nHttpUtils = new ReadHttpUtils(this,nReadItem.qnHost,nReadItem.host,nReadItem.qm);
        nHttpUtils.content(0, chapterSrc, r, new OnReadContentCallback() {
            @Override
            public void fail(int page,String url, String errMsg) {
                // A failed page becomes a single error item with state -1. For the current chapter
                // it is pushed together with every page collected so far.
                ComicBookItem item= new ComicBookItem();
                item.state = -1;
                item.chapter = chapterPosition;
                item.page = page;
                item.position = 0;
                item.errMsg = errMsg;
                List<ComicBookItem> list = new ArrayList<>();
                list.add(item);
                findViewById(R.id.read_loading).setVisibility(View.GONE);

                if ( isPre ) {
                    bookList.add(item);
                    mRead.addBook(bookList);
                }else {
                    mRead.addBook(list);
                }
            }

            @Override
            public void complete(int page, List<String> list) {
                List<ComicBookItem> l = new ArrayList<>();
                // One item per image URL is created, with position giving the image's index within
                // that page.
                for ( int i=0;i<list.size(); i++ ) {
                    ComicBookItem item= new ComicBookItem();
                    item.chapter = chapterPosition;
                    item.page = page;
                    item.position = i;
                    item.img = list.get(i);
                    l.add(item);
                }

                if ( isPre ) {
                    bookList.addAll(l);
                }else {
                    mRead.addBook(l);
                }

                findViewById(R.id.read_loading).setVisibility(View.GONE);
            }

            @Override
            public void complete() {
               // Delivers the collected current-chapter pages; for other chapters bookList stays
               // empty here.
               mRead.addBook(bookList);

            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The saved chapter is always an ascending-order index. In a reversed list of 10, display
        // index 2 is stored as 10 - 1 - 2 = 7.
        if ( nBookmark != null ) {
            if ( !isDesc ) {
                nBookmark.chapter = mRead.curChapter;
            }else {
                nBookmark.chapter = mChapter.nList.size()-1-mRead.curChapter;
            }
            nBookmark.type = 11;
            nBookmark.save();
        }
    }

}
