/*
 * Runs a novel reading screen: a BookView shows the pages, and an overlay of header, chapter info,
 * bottom bar, chapter list and settings panels sits above it. Startup runs in order: onCreate
 * picks the theme, init binds the views, and a posted inin applies saved settings, registers the
 * OnBookListener and then calls loadList. The chapter list comes from an intent extra or from
 * ReadHttpUtils using rules held in the ReadItem; the BookView then asks for chapters through the
 * listener, and getText returns them as BookContent. isDesc is shared by the list, the listener
 * and finish, and the BookSql bookmark row is created, deleted and updated here.
 */
package cn.nr19.mbrowser.view.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import cn.nr19.mbrowser.fn.read.NReadAnimType;
import cn.nr19.mbrowser.fn.read.ReadContentRule;
import cn.nr19.mbrowser.fn.read.ReadHttpUtils;
import cn.nr19.mbrowser.fn.read.ReadListRule;
import cn.nr19.mbrowser.fn.read.callback.OnReadContentCallback;
import cn.nr19.mbrowser.fn.read.callback.OnReadListCallback;
import cn.nr19.mbrowser.fn.read.view_book.BookUtils;
import cn.nr19.mbrowser.fn.read.view_book.BookView;
import cn.nr19.mbrowser.fn.read.view_book.event.OnBookListener;
import cn.nr19.mbrowser.fn.read.view_book.item.BookContent;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListView;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterScrollFast;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.pageview.novel.ReadItem;
import cn.nr19.u.DiaTools;
import cn.nr19.u.ScreenUtils;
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

public class ReadActivity extends AppCompatActivity {

    /**
     * Read from the intent in loadList; its rule fields drive the list and content requests, and
     * it is stored as JSON in a new bookmark.
     */
    private ReadItem nReadItem;
    /**
     * Created in loadList or lazily in getText; getBaseUrl prefers its URL when it exists.
     */
    private ReadHttpUtils nHttpUtils;

    // 收藏夹
    private BookSql nBookmark;

    // 当前声明的存储的颜色
    private int nMenuColor;
    // 当前样式
    private int nStyle;

    /**
     * mMenuBack is the backdrop behind the open menu, and tapping it closes the menu.
     */
    private View mHead,mMenuBack;
    private TextView mTitle,mChapterName;
    private ImageView mBookmark,mReturn;
    // 菜单
    private CardView mNav;
    // / 信息
    private CardView mMain;
    // 章节列表
    private CardView mList;
        /**
         * nList holds the chapters in the order they are shown, and desc reverses it in place, so
         * positions given to mRead refer to that order.
         */
        private ChapterListView mChapter;
        private TextView mListAsc,mListDesc,mListName;
        /**
         * True when the list is shown newest-first; finish converts the current position back to
         * ascending order before saving it.
         */
        private boolean isDesc;
        // 判断是否第一次加载完毕
        private boolean isLoadListComplete;

    // 设置
    private CardView mSetup;
        private CardView
                mStyle0,
                mStyle1,
                mStyle2,
                mStyle3;
        /**
         * A single marker view that setStyle moves into whichever style card is selected.
         */
        private ImageView mStyleSelect;
        /**
         * Both bars store their raw progress under read_text_size and read_line_height, and a dp
         * offset is added when the value is applied.
         */
        private SeekBar mTextSize,mLineHeight;

    // 阅读控件
    private BookView mRead;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The night theme is chosen from the enableNightMode setting before setContentView,
        // because setTheme only affects views inflated after it runs.
        int navigationColor = getResources().getColor(R.color.day_fbg);
        if( MSetupUtils.get(MSetupNames.enableNightMode,false) ){
            setTheme(R.style.theme_night);
            // 设置导航栏颜色
            navigationColor = getResources().getColor(R.color.night_fbg);
        }else {
            setTheme(R.style.theme_day);
        }

        ImmersionBar.with(this)
                .statusBarColorInt( MColor.fbg() )
                .autoStatusBarDarkModeEnable(true)
                .navigationBarColorInt(navigationColor)
                .init();
        setContentView(R.layout.activity_novel);
        // A Handler built with no arguments binds to the current thread's looper, which in
        // onCreate is the main thread.
        App.setHandler(new Handler());
        init();
    }

    /**
     * Binds every view and wires the listeners; settings and data are applied later in inin.
     */
    private void init(){

        mMenuBack = findViewById(R.id.read_back);
        mMenuBack.setOnClickListener(v -> hideMenu());
        mHead = findViewById(R.id.read_head);
        findViewById(R.id.read_bt_return).setOnClickListener(view -> finish());
        mTitle = findViewById(R.id.read_title);
        mBookmark = findViewById(R.id.read_bt_bookmark);
        // The button toggles a saved record: nBookmark is null when the book is not saved. Saving
        // stores the title, the current time, the ReadItem as JSON and the cover extra. Removing
        // deletes the row and resets the tint to the text colour of the current style.
        mBookmark.setOnClickListener(v -> {
            if( nBookmark == null){
                UView.setTint(mBookmark, MColor.selectedName() );
                nBookmark = new BookSql();
                nBookmark.name = mTitle.getText().toString();
                nBookmark.time = System.currentTimeMillis();
                nBookmark.item = new Gson().toJson( nReadItem );
                nBookmark.img = getIntent().getStringExtra("img");
                nBookmark.save();
            }else{
                int style = MSetupUtils.get("read_style",0);
                if( style == 3 )
                    UView.setTint(mBookmark, getResources().getColor(R.color.night_text) );
                else
                    UView.setTint(mBookmark, getResources().getColor(R.color.day_text) );
                nBookmark.delete();
                nBookmark = null;
            }
        });

        // 阅读信息
        mNav = findViewById(R.id.read_nav);
        mMain = findViewById(R.id.read_main);
        mChapterName = findViewById(R.id.read_main_name);
        // 下一章 on the last chapter and 上一章 on the first have no chapter to go to; in descending
        // order the first chapter is at the list's end.
        findViewById(R.id.read_next).setOnClickListener(v -> {
            if( isDesc ? mRead.getCurChapter() < 1 : mRead.getCurChapter() + 1 >= mChapter.nList.size() ) return;
            mRead.skipNext();
            mRead.invalidate();
        });
        findViewById(R.id.read_prev).setOnClickListener(v -> {
            if( isDesc ? mRead.getCurChapter() + 1 >= mChapter.nList.size() : mRead.getCurChapter() < 1 ) return;
            mRead.skipPrev(0);
            mRead.invalidate();
        });

        // 菜单栏
        mList = findViewById(R.id.read_list);
        mChapter = findViewById(R.id.read_chapter);
        mListName = findViewById(R.id.read_list_name);
        mListAsc = findViewById(R.id.read_list_asc);
        mListDesc = findViewById(R.id.read_list_desc);
        // desc only reverses the list, so it runs only when the order really changes; running it
        // twice would restore the old order.
        mListAsc.setOnClickListener(v -> {
            if( isDesc){
                desc();
                mListAsc.setTextColor(MColor.selectedName());
                mListDesc.setTextColor(MColor.msg());
            }
            isDesc = false;
        });
        mListDesc.setOnClickListener(v -> {
            if( isDesc == false ){
                desc();
                mListDesc.setTextColor(MColor.selectedName());
                mListAsc.setTextColor(MColor.msg());
            }
            isDesc = true;
        });

        mSetup = findViewById(R.id.read_setup);
        mStyle0 = findViewById(R.id.read_setup_style0);
        mStyle1 = findViewById(R.id.read_setup_style1);
        mStyle2 = findViewById(R.id.read_setup_style2);
        mStyle3 = findViewById(R.id.read_setup_style3);
        mTextSize = findViewById(R.id.read_setup_textSize);
        mLineHeight = findViewById(R.id.read_setup_lineHeight);
        mStyleSelect = findViewById(R.id.read_setuP_style_select);
        mStyle0.setOnClickListener(v -> {
            setStyle(0);
        });
        mStyle1.setOnClickListener(v -> {
            setStyle(1);
        });
        mStyle2.setOnClickListener(v -> {
            setStyle(2);
        });
        mStyle3.setOnClickListener(v -> {
            setStyle(3);
        });
        AppCompatRadioButton mSlide = findViewById(R.id.read_mode_slide);
        // Choosing a page-turn mode saves it through BookUtils and makes mRead rebuild its
        // animation.
        mSlide.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if( isChecked){
                BookUtils.setAnim(ReadActivity.this, NReadAnimType.slide);
                mRead.initAnim();
            }
        });
        AppCompatRadioButton mCover = findViewById(R.id.read_mode_cover);
        mCover.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if( isChecked ){
                BookUtils.setAnim(ReadActivity.this, NReadAnimType.cover);
                mRead.initAnim();
            }
        });
        mReturn = findViewById(R.id.read_bt_return);

        // 底部栏
        mNav.findViewById(R.id.read_bt_cat).setOnClickListener(v -> {
            hideMenu();
        });
        mNav.findViewById(R.id.read_bt_list).setOnClickListener(v -> {
            showList();
        });
        mNav.findViewById(R.id.read_bt_set).setOnClickListener(v -> {
            showSetup();
        });

        // 阅读控件
        mRead = findViewById(R.id.read_content);


        // The tapped position indexes the displayed list, which matches the order mRead uses,
        // including in descending mode.
        mChapter.nAdapter.setOnItemClickListener( (adapter, view, position) -> {
            mRead.skip(position);
            hideMenu();
        });
        ChapterScrollFast mFast = findViewById(R.id.read_chapter_fast);
        mFast.setRecyclerView(mChapter);
        mChapter.addOnScrollListener(mFast.getOnScrollListener());


        hideMenu();
        // Posting delays inin until the view has been laid out, so the mRead.getBottom() passed to
        // mRead.inin holds a measured value.
        mRead.post(() -> {
            inin();
        });
    }

    /**
     * Applies the intent extras and saved settings, registers the book listener, and only then
     * starts loading chapters.
     */
    private void inin(){

        mTitle.setText( getIntent().getStringExtra("title"));

        int bookmarkPosition = getIntent().getIntExtra("bookmark",0);
        if( bookmarkPosition!= 0 )
            UView.setTint(mBookmark, MColor.selectedName() );
        isDesc = getIntent().getBooleanExtra("desc",false);
        // At this point the list is usually still empty, so desc mainly flips the labels; items
        // fetched later are added with the isDesc flag.
        if( isDesc ){
            desc();
            mListDesc.setTextColor(MColor.selectedName());
            mListAsc.setTextColor(MColor.msg());
        }
        int style = MSetupUtils.get("read_style",0);
        setStyle(style);

        // Set after setStyle, so this value replaces any colour that onBackColorChange stored
        // during setStyle(3) until the next style change.
        nMenuColor = MColor.fbg();

        int line = MSetupUtils.get("read_line_height",3);
        mLineHeight.setProgress(line);
        mLineHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied and saved only when the thumb is released. The value is progress + 5
                // dp, so progress 3 gives 8 dp.
                MSetupUtils.set("read_line_height",seekBar.getProgress());
                mRead.setLineHeight( Fun.dip2px(ReadActivity.this, seekBar.getProgress()+5 ) );
            }
        });
        // The saved value goes through the same progress + 5 formula once at startup.
        mRead.setLineHeight( Fun.dip2px(this, line+5) );

        mTextSize.setProgress( MSetupUtils.get("read_text_size",3) );
        mTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MSetupUtils.set("read_text_size",seekBar.getProgress());
                ininPaint();
            }
        });

        // ininPaint reads the text-size bar, so the bar's progress must be set first.
        ininPaint();

        String name = getIntent().getStringExtra("title");
        String img = getIntent().getStringExtra("img");
        // A saved book is matched by title and cover; a missing cover is matched as an empty
        // string. A match overrides the tint set from the bookmark extra.
        if( name != null )
            nBookmark = LitePal
                    .where("name=? and img=?", name,img== null?"": img )
                    .findFirst(BookSql.class);
        if( nBookmark != null)
            UView.setTint(mBookmark, MColor.selectedName() );

        mRead.inin(new OnBookListener() {


            @Override
            public boolean isDesc() {
                // Lets the BookView follow the current display order.
                return isDesc;
            }

            @Override
            public boolean getChapter(int position) {
                // Returns false for a position outside the list, which tells the BookView there is
                // no chapter to load.
                return ReadActivity.this.getChapter(position,true);
            }

            @Override
            public void chapterChange(int position) {

                // A negative position leaves the list selection and the chapter name unchanged.
                if( position > -1 ) {
                    mChapter.setSelected(position);
                    mChapterName.setText( mChapter.nList.get(position).name );
                }

            }

            @Override
            public String getChapterName(int position) {
                if( position >= 0 && position < mChapter.nList.size() ) {
                    return mChapter.nList.get(position).name;
                }
               return null;
            }

            @Override
            public String getBaseUrl() {
                // The URL of the active HTTP helper comes first, then the url variable of qnHost,
                // and otherwise null.
                if( nHttpUtils != null) return nHttpUtils.getNet().url;
                if( nReadItem.qnHost != null )
                    return OItemUtils.getValue( nReadItem.qnHost.vars,"url" );

                return null;
            }

            @Override
            public void onClick() {
                // A tap on the page toggles the menu, using the bottom bar's visibility as the
                // open flag.
                if( mNav.getVisibility() == View.VISIBLE ){
                    hideMenu();
                }else {
                    showMenu();
                }
            }

        },ScreenUtils.getScreenWidth(this),mRead.getBottom());
        // 监听设置后再加载，源码源会立即回调
        loadList();
    }

    /**
     * Reverses nList by inserting each item at the front, so [a, b, c] becomes [c, b, a], then
     * refreshes the list.
     */
    private void desc(){

        List<ChapterListItem> mNewChapter = new ArrayList<>();
        for ( ChapterListItem item: mChapter.nList){
            mNewChapter.add(0,item);
        }
        mChapter.nList.clear();
        mChapter.nList.addAll(mNewChapter);
        mChapter.re();

    }


    /**
     * Shows the system bars in nMenuColor, with dark icons and status text when UColor judges that
     * colour light, then shows the base panels. The list and settings panels keep their current
     * state.
     */
    private void showMenu(){
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .navigationBarColorInt(nMenuColor)
                .fitsSystemWindows(true)
                .navigationBarDarkIcon( UColor.isDarkFont( nMenuColor ) )
                .barColorInt( nMenuColor)
                .statusBarDarkFont( UColor.isDarkFont(nMenuColor) )
                .init();

        mMenuBack.setVisibility(View.VISIBLE);
        mHead.setVisibility(View.VISIBLE);
        mNav.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the system bars and every overlay panel, which gives the full-screen reading state.
     */
    private void hideMenu(){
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
     * The chapter list replaces the header and info card; the bottom bar and backdrop stay
     * visible.
     */
    private void showList(){
        mList.setVisibility(View.VISIBLE);
        mSetup.setVisibility(View.GONE);
        mHead.setVisibility(View.GONE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * Unlike showList, this leaves the header visible.
     */
    private void showSetup(){
        mSetup.setVisibility(View.VISIBLE );
        mList.setVisibility(View.GONE);
        mMain.setVisibility(View.GONE);

    }

    /**
     * Builds a new Paint on each call. The size is 15 dp plus the text-size progress, so progress
     * 3 gives 18 dp. The colour is light for style 3 and dark for the others.
     */
    private void ininPaint(){
        Paint mTextPaint = new Paint();

        mTextPaint.setTextSize( Fun.dip2px(this,15+ mTextSize.getProgress()) );
        mTextPaint.setAntiAlias(true);
        int style = MSetupUtils.get("read_style",0);
        if( style == 3 )
            // 夜间模式
            mTextPaint.setColor(0xFFF6F6F6);
        else
            mTextPaint.setColor(0xFF5A5A5A);
        mRead.setPaint(mTextPaint);
    }

    /**
     * 切换阅读样式，3 为夜间样式
     * @param style 样式序号
     */
    private void setStyle(int style){
        // Saved first: setNightMode → ininPaint reads "read_style" for the text colour.
        MSetupUtils.set("read_style",style);
        // removeAllViews clears the card that holds the marker before the marker is added to the
        // new card, because a view can have only one parent.
        if( mStyleSelect.getParent() instanceof CardView)
            ((CardView)mStyleSelect.getParent()).removeAllViews();
        switch (style){
            case 0:
                // day
                if( nStyle == 3 )
                    setNightMode(false);
                mStyle0.addView( mStyleSelect );
                // default background color
                mRead.setBackColor( getResources().getColor( R.color.readback1 ));
                break;
            case 1:
                if( nStyle == 3 )
                    setNightMode(false);
                mStyle1.addView( mStyleSelect );
                mRead.setBackColor( getResources().getColor( R.color.readback2 ));
                break;
            case 2:
                if( nStyle == 3 )
                    setNightMode(false);
                mStyle2.addView( mStyleSelect );
                mRead.setBackColor( getResources().getColor( R.color.readback3 ));
                break;
            case 3:
                //night
                setNightMode(true);
                mStyle3.addView( mStyleSelect );
                mRead.setBackColor( getResources().getColor( R.color.readback4 ));
                break;
        }
        // Recorded after the switch so the next call can tell whether it is leaving night style.
        nStyle = style;
    }

    /**
     * 夜间模式
     */
    private void setNightMode(boolean e){
        // color tints the settings icons, and color2 tints the header and bottom-bar controls and
        // text.
        int color;
        int color2;
        if( e ) {
            onBackColorChange(getResources().getColor(R.color.night_bg));
            color = getResources().getColor(R.color.night_text);
            color2 = getResources().getColor(R.color.night_name);

        } else {
            onBackColorChange(getResources().getColor(R.color.day_bg));
            color = getResources().getColor(R.color.day_text);
            color2 = getResources().getColor(R.color.day_name);
        }


        UView.setTint((ImageView) findViewById(R.id.read_bt_list),color2);
        UView.setTint((ImageView) findViewById(R.id.read_bt_cat),color2);
        UView.setTint((ImageView) findViewById(R.id.read_bt_set),color2);

        UView.setTint((ImageView) findViewById(R.id.read_setup_a1),color);
        UView.setTint((ImageView) findViewById(R.id.read_setup_a2),color);

        ((AppCompatRadioButton) findViewById(R.id.read_mode_cover)).setTextColor(color2 );
        ((AppCompatRadioButton) findViewById(R.id.read_mode_slide)). setTextColor(color2);

        UView.setTint((ImageView) findViewById(R.id.read_setup_t1),color);
        UView.setTint((ImageView) findViewById(R.id.read_setup_t2),color);

        ((TextView) findViewById(R.id.read_setup_more)).setTextColor(color2);
        UView.setTint((ImageView) findViewById(R.id.read_bt_return),color2);
        // A saved bookmark keeps its selected tint, so only an unsaved one is recoloured.
        if( nBookmark == null) UView.setTint(mBookmark,color2);
        mTitle.setTextColor( color2 );

        // When the menu is open, showMenu reapplies the system bar colours from the nMenuColor set
        // above, and ininPaint redraws the text colour.
        if( mNav.getVisibility() == View.VISIBLE )
            showMenu();
        ininPaint();
    }

    /**
     * Also stores the colour in nMenuColor, which showMenu uses for the system bars.
     */
    private void onBackColorChange(int color){
        nMenuColor = color;
        mNav.setCardBackgroundColor(color);
        mHead.setBackgroundColor(color);
        mSetup.setCardBackgroundColor(color);
        mList.setCardBackgroundColor(color);
    }

    /**
     * If the intent carries a chapter list, it is used directly with no network call. Otherwise a
     * ReadListRule is built from the item's r_l fields and the list is requested from
     * ReadHttpUtils.
     */
    private void loadList(){
        nReadItem = (ReadItem) getIntent().getSerializableExtra("readItem");
        if( getIntent().getSerializableExtra("chapterList") != null ){
            List<ChapterListItem> mList = (List<ChapterListItem>) getIntent().getSerializableExtra("chapterList");
            mChapter.add(mList);
            mChapter.re();
            onLoadListComplete();
        }else {
            nHttpUtils = new ReadHttpUtils(ReadActivity.this, nReadItem.qnHost,nReadItem.host,nReadItem.qmSign);
            ReadListRule rule = new ReadListRule();
            rule.list = nReadItem.r_list;
            rule.name = nReadItem.r_l_name;
            rule.url = nReadItem.r_l_url;
            rule.next = nReadItem.r_l_next;
            nHttpUtils.list(0, rule, new OnReadListCallback() {
                @Override
                public void complete(int id, List<ChapterListItem> items) {
                    // Items are appended inside the callback; only the refresh and the jump are
                    // posted to the UI thread.
                    mChapter.add(items,isDesc);
                    App.uiThread(() -> {
                        mChapter.re();
                        // The flag makes the initial jump happen at most once, and only after the
                        // list has more entries than the requested position. For example, with
                        // position 120, a first batch of 50 gives no jump, and the jump happens
                        // once the list reaches 121 entries.
                        if( !isLoadListComplete
                                && getIntent().getIntExtra("position",0)
                                < mChapter.nList.size() ){

                            isLoadListComplete =true ;
                            onLoadListComplete();
                        }
                    });
                }

                @Override
                public void fail(int code, String e) {
                    App.uiThread(() -> {
                        // Only code 0 opens the dialog. Choice 1 leaves through
                        // Manager.goBackAndDel, and any other choice calls loadList again, which
                        // builds a new helper. Other codes show nothing.
                        if( code == 0 ){
                            DiaTools.text(ReadActivity.this,"加载失败\n\n"+e,"重试","关闭",(pos, dialog) -> {
                                if( pos == 1 ) {
                                    Manager.goBackAndDel();
                                }else {
                                    loadList();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * An empty list does nothing. A position past the end is clamped to the last chapter, so
     * position 15 in a list of 10 jumps to 9.
     */
    private void onLoadListComplete(){
        if( mChapter.nList.size() == 0 ) return;
        int position = getIntent().getIntExtra("position",0);
        if( mChapter.nList.size() <= position )
        {
           position = mChapter.nList.size()-1;
        }
        mRead.skip( position );

    }

    /**
     * Looks up the URL in the displayed list and starts the request; the result comes back
     * asynchronously through mRead.addBook.
     */
    protected boolean getChapter(int position,boolean isgo){

        if( position >= 0
                && position < mChapter.nList.size() ){
            getText(position,
                    mChapter.nList.get(position).url,isgo);
            return true;
        }
        return false;
    }


    /**
     * 获取正文
     * @param chapterPosition 章节
     * @param url 链接
     * @param isgo 是否跳转
     */
    public void getText(int chapterPosition,String url, boolean isgo){
        // 自动获取下一章链接
        if( J.empty(nReadItem.r_t_last ) ){
            // The guess is made only once, while r_t_last is empty. It uses the URL of the entry
            // after the current one, and only when the current position is above 0 and a following
            // entry exists. For position 2 of 10, it uses entry 3. The value stays on nReadItem
            // for later calls.
            if( mChapter.nList.size() > chapterPosition +1 && chapterPosition > 0 ){
                nReadItem.r_t_last = mChapter.nList.get(
                        chapterPosition+1
                ).url;
            }
        }
        ReadContentRule rule = new ReadContentRule();
        rule.text = nReadItem.r_t_text;
        rule.next = nReadItem.r_t_next;
        rule.last = nReadItem.r_t_last;
        // On the path that uses the intent's chapter list, no helper exists yet, so one is created
        // here.
        if( nHttpUtils == null )
            nHttpUtils = new ReadHttpUtils(ReadActivity.this, nReadItem.qnHost,nReadItem.host,nReadItem.qmSign);
        nHttpUtils.content(0,
                url,
                rule,
                new OnReadContentCallback() {
            @Override
            public void fail(int i, String e, String errmsg) {
                // Failures still reach the BookView, as content that carries errmsg instead of
                // text, tagged with the chapter and the page index i.
                BookContent content = new BookContent();
                content.chapterPosition = chapterPosition;
                content.position = i;
                content.errmsg = errmsg;
                mRead.addBook(content);
            }

            @Override
            public void complete(int i, String content) {
                // Each fetched piece is tagged with its chapter and page index i so mRead can
                // place it.
                BookContent bookContent = new BookContent();
                bookContent.chapterPosition = chapterPosition;
                bookContent.position = i;
                bookContent.text = content;
                mRead.addBook( bookContent );
            }
        });

    }

    @Override
    public void finish() {
        super.finish();

        // The bookmark always stores the chapter in ascending order. In descending mode with 100
        // chapters, displayed position 10 is saved as 100 - 1 - 10 = 89.
        if( nBookmark != null ){
            if( !isDesc )
                nBookmark.chapter = mRead.getCurChapter();
            else
                nBookmark.chapter = mChapter.nList.size() - 1 - mRead.getCurChapter();
            nBookmark.save();
        }
    }
}
