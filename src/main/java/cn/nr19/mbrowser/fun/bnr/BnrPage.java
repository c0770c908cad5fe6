/*
 * Runs a chat-style panel that matches typed text against the keywords of stored BfnSql skill
 * records and opens the best match as a BfnView card in the chat list. init wires up the input
 * field, the tips list, the "@" picker, the right-side drawer menu and a touch listener that turns
 * root-pager sliding on and off. ininKeyws fills nFnKeyList and nAllTips on a background thread.
 * send posts the text and, on a worker thread, first tries the reply entries of the bound
 * nCutRunItem, then falls back to paserAllBfn. The bound item also decides which tips getTips
 * shows.
 */
package cn.nr19.mbrowser.fun.bnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.cn.键盘遮挡处理;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.fun.bnr.bfn.BugfunUtils;
import cn.nr19.mbrowser.fun.bnr.bfn.index.BfnView;
import cn.nr19.mbrowser.fun.bnr.chatlist.ChatListView;
import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

public class BnrPage extends FrameLayout {

    /**
     * Activity used for runOnUiThread after worker-thread matching and as the anchor for the
     * picker dialog.
     */
    private Activity ctx;

    private ChatListView mList;

    private EditText mTd;
    private TextView mAt;
    private ImageView mClear;
    private YListView mTipsList;

    private DrawerLayout mDrawer;
    private IListView mMenuList;
    /**
     * Set only by the drawer listener; the touch listener reads it to keep root-pager sliding off
     * while the drawer is open.
     */
    private boolean isOpenDrawer;

    /**
     * Keywords from enabled records that lack the "#KEY#" placeholder. The background loader adds
     * to this list while getTips iterates it on the UI thread, and copy-on-write iteration works
     * on a snapshot.
     */
    private List<String> nAllTips = new CopyOnWriteArrayList<>();

    //所有模块关键词
    private List<BfnKey> nFnKeyList = new CopyOnWriteArrayList<>();

    //当前绑定模块
    private BnrRunItem nCutRunItem;

    public BnrPage(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        init();
    }

    public void init() {
        View view = View.inflate(getContext(),R.layout.bug_index_g1,this);

        new 键盘遮挡处理(view.findViewById(R.id.index));

        mList = view.findViewById(R.id.chatlist);

        mTd = view.findViewById(R.id.td);
        mAt = view.findViewById(R.id.at);
        mClear = view.findViewById(R.id.clear);

        // Sends only on ACTION_DOWN of Enter, so the matching ACTION_UP does not send a second
        // time.
        mTd.setOnKeyListener((v, keyCode, event) -> {
            // Returning false lets the field still receive the key
            // event.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){//回车
                send();
            }
            return false;
        });

        mTd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only from two characters on: "a" keeps it hidden, "ab"
                // shows it.
                if (s.toString().length() > 1){
                    mClear.setVisibility(VISIBLE);
                }else {
                    mClear.setVisibility(GONE);
                }
                getTips(s.toString());
            }
        });

        mClear.setOnClickListener((v) -> {
            // Clearing fires afterTextChanged with "". With nothing bound, getTips("") takes the
            // prefix branch, and every tip matches the empty prefix, so all tips are listed in
            // load order without shuffling.
            mTd.setText(null);
        });

        mTipsList = view.findViewById(R.id.tipslist);
        mTipsList.inin(R.layout.bug_index_item_tips);
        mTipsList.getAdapter().setOnItemClickListener((adapter, view1, position) -> {
            // Tapping a tip sends its text directly and leaves the input field untouched.
            send(mTipsList.get(position).name);
        });

        view.findViewById(R.id.atbt).setOnClickListener((v) -> {
            List<ItemList> list = new ArrayList<>();
            list.add(new ItemList(0,"全部"));
            // Entry 0 with id 0 stands for "all". Every record follows it, disabled ones included,
            // and the database is read on the UI thread.
            for (BfnSql i : LitePal.findAll(BfnSql.class)) {
                list.add(new ItemList(i.getId(),i.getName()));
            }
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), list, p -> {
                // -1 means the picker was dismissed. Position 0 unbinds and refreshes the tips.
                // Any other position binds the chosen record but leaves the current tips as they
                // are.
                if(p != -1){
                    mAt.setText("@"+list.get(p).name);
                    if (p==0){
                        nCutRunItem = null;
                        getTips(mTd.getText().toString());
                    }else {
                        BnrRunItem item = new BnrRunItem();
                        item.fn = BugfunUtils.pItem(LitePal.find(BfnSql.class,list.get(p).id));
                        item.id = list.get(p).id;
                        nCutRunItem = item;
                    }
                }
            });
        });

        /**
         * drawer
         */
        mDrawer = view.findViewById(R.id.bug_drawer);
        mMenuList = view.findViewById(R.id.menulist);
        mMenuList.inin(R.layout.bug_menu_item);
        mMenuList.setOnItemClickListener((adapter, view1, position) -> {
            // Dispatches on the label text, so these cases must match the labels added below. The
            // third entry only closes the drawer.
            switch (mMenuList.get(position).name){
                case "技能管理":
                    new BugfunListDialog().show();
                    break;
                case "创意反馈":
                    M.joinQQGroup(getContext());
                    break;
                case "使用教程":
                    break;
                case "关于小虫":
                    MFn.loadUrl("m:about",false);
                    MUi.hideBnr();
                    break;
            }
            mDrawer.closeDrawers();
        });
        mMenuList.add(new ItemList("技能管理"));
        mMenuList.add(new ItemList("创意反馈"));
        mMenuList.add(new ItemList("使用教程"));
        mMenuList.add(new ItemList("关于小虫"));

        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // While the drawer is open the root pager may not slide, and the flag tells the
                // touch listener the same.
                MUi.ui().mRootPager.setSlide(false);
                isOpenDrawer = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                MUi.ui().mRootPager.setSlide(true);
                isOpenDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        view.findViewById(R.id.menu).setOnClickListener((v) -> {
            mDrawer.openDrawer(Gravity.RIGHT);
        });

        // Keywords load asynchronously, so the getTips(null) below usually sees empty lists.
        // ininKeyws posts another getTips(null) once loading is done.
        ininKeyws();

        getTips(null);

        view.setOnTouchListener(nTouchListener);
        mList.setOnTouchListener(nTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener nTouchListener = (v, event) -> {
        switch (event.getAction()){
            // With a window width of 1080, a touch at x=1040 fails 1040 < 1030, so sliding is
            // disabled. A touch at x=500 enables it, unless the drawer is open. Returning false
            // lets the views still handle the touch.
            case MotionEvent.ACTION_DOWN: //手指按下，靠近右边缘或抽屉打开时禁止页面滑动
                MUi.ui().mRootPager.setSlide(
                        event.getX() < MyApp.winInfo.width - 50 && !isOpenDrawer
                );
                break;
            case MotionEvent.ACTION_UP: //手指离开
                MUi.ui().mRootPager.setSlide(!isOpenDrawer);
                break;
        }
        return false;
    };

    /**
     * Uses three cases. If J.empty(wKey) holds and an item is bound, that item's tips are shown.
     * If wKey is null with nothing bound, all tips are shown shuffled. Otherwise the tips that
     * start with wKey are shown in load order.
     */
    private void getTips(String wKey){
        mTipsList.clear();
        if(J.empty(wKey) && nCutRunItem != null){
            for (String s : nCutRunItem.fn.tips) {//提示词
                mTipsList.add(new ItemList(s));
            }
            return;
        }
        if (wKey == null){
            List<String> pl = new ArrayList<>();
            for (String key : nAllTips) {
                pl.add(key);
            }
            // Picks a random index and removes that entry on each pass, so every tip appears
            // exactly once.
            while (pl.size()>0){
                int i = Fun.随机数(0,pl.size()-1);
                mTipsList.add(new ItemList(pl.get(i)));
                pl.remove(i);
            }
        }else {
            List<String> pos = new ArrayList<>();
            for (String key : nAllTips) {
                // The length check keeps substring in range. With wKey "ab", the key "abc" matches
                // and "a" is skipped.
                if(key.length() >= wKey.length() && key.substring(0,wKey.length()).equals(wKey)){
                    pos.add(key);
                }
            }
            if (pos.size() > 0){
                for (String s : pos) {//提示词
                    mTipsList.add(new ItemList(s));
                }
            }
        }
    }

    //初始提示词
    public void ininKeyws(){

        // Both lists are replaced before the thread starts, so readers see the new lists filling
        // up rather than stale entries.
        nFnKeyList = new CopyOnWriteArrayList<>();
        nAllTips = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            for (BfnSql i : LitePal.findAll(BfnSql.class)) {
                if ( i.isNouse() ) continue;
                BfnKey k = new BfnKey();
                k.id = i.getId();
                k.keys = i.getKeywords();
                k.z = i.getZ();
                nFnKeyList.add(k);
                for (String s : k.keys) {//提示词
                    // Placeholder keywords still count for matching through nFnKeyList but are
                    // never offered as tips.
                    if ( !s.contains("#KEY#")){
                        nAllTips.add(s);
                    }
                }
            }
            // getTips touches views, so it is posted back to the main thread.
            MyApp.handler.post(() -> getTips(null));
        }).start();

    }

    //发送
    private void send(){
        // Clearing the field first triggers getTips(""). The getTips(s) call then replaces those
        // tips with prefix matches of the sent text.
        String s = mTd.getText().toString();
        mTd.setText(null);
        getTips(s);

        send(s);
    }

    //发送信息
    private void send(String s){
        // Empty input is dropped before anything reaches the chat list.
        if(J.empty(s)) return;
        mList.addMe(s);
        new Thread(()->{
            //正在运行一个bnr模块
            if ( nCutRunItem != null ) {
                BfnReplyItem re[] = new BfnReplyItem[1];
                int z[] = new int[1];
                // Keeps the highest-scoring reply entry whose match returned non-null text. The
                // first hit is taken whatever its score, and a tie keeps the earlier entry because
                // the test is strictly greater.
                if ( nCutRunItem.fn.evs != null) {
                    //在内部评估
                    //寻找所有返回词条的相关度
                    for (BfnReplyItem rt : nCutRunItem.fn.evs) {
                        UText.eq(s, rt.key, (s1, z1) -> {
                            if (s1!=null && (z1 > z[0] || re[0] == null)){
                                re[0] = rt;
                                z[0] = z1;
                            }
                        });
                    }
                    if (re[0] != null){
                        // The bound item is copied now, so the UI-thread task works on the item
                        // that matched even if the field changes first.
                        BnrRunItem cur = nCutRunItem;
                        ctx.runOnUiThread(()->ininChileFun(cur,re[0]));
                        return;
                    }
                }
            }
            //执行所有技能计算
            paserAllBfn(s);
        }).start();
    }

    private void paserAllBfn(String s){
        // Uses arrays because the lambda needs effectively final holders. Slot 0 holds the best
        // record id, slot 1 the best total score starting at -999, and slot 2 counts the hits.
        int id[] = {0, -999, 0};//0 id/1 z/2 all key
        String n[] = new String[1];
        for (BfnKey rt : nFnKeyList) {
            // Skips records that cannot come close: with a best score of 10, a record with z=6
            // gives 6+3=9 < 10 and is skipped.
            if (rt.z + 3 < id[1]) continue;
            for ( String key : rt.keys) {
                if (J.empty(key)) continue;
                UText.eq(s,key, (s1, z1) -> {
                    if (J.empty(s1)) return;
                    id[2]++;
                    // Only a strictly lower total is rejected, so on a tie the later keyword or
                    // record wins. The reply-entry search in send does the opposite.
                    if (rt.z + z1 < id[1]) return;
                    id[0] = rt.id;
                    id[1] = rt.z + z1;
                    n[0] = s1;

                });
            }
        }
        // Id 0 means no keyword produced non-empty text, so nothing is bound.
        if (id[0] == 0){
            M.echo("未匹配到项目");
            return;
        }
        // The record lookup and binding run on the UI thread. sKey keeps the matched text and wKey
        // keeps the full input.
        ctx.runOnUiThread(()->{
            BnrRunItem item = new BnrRunItem();
            item.id = id[0];
            item.fn = BugfunUtils.pItem(LitePal.find(BfnSql.class,id[0]));
            item.sKey = n[0];
            item.wKey = s;
            ininBfn(item);
        });
    }

    //初始模块
    private void ininBfn(BnrRunItem item){
        // Binds the item before the card is built, so the callback's id check below compares
        // against it.
        nCutRunItem = item;
        BfnView fnView = new BfnView(getContext());
        fnView.inin(item,(autoScroll)->{
            if (autoScroll){
                MyApp.handler.post(()->mList.fullScroll(View.FOCUS_DOWN));
            }
            // Tips are refreshed only if this card's item is still bound, so a late callback from
            // an older card cannot replace a newer card's tips.
            if (nCutRunItem != null && nCutRunItem.id == item.id){
                mTipsList.clear();
                for (String s : nCutRunItem.fn.tips) {//提示词
                    mTipsList.add(new ItemList(s));
                }
            }
        });
        MyApp.handler.post(()->mList.add(fnView));
    }


    //运行子模块
    private void ininChileFun(BnrRunItem pitem,BfnReplyItem rt){
        // Only type 101 is handled here; it re-opens the bound item as a new card. Every other
        // type does nothing.
        switch (rt.fnType){
            case 101:
                ininBfn(pitem);
                break;
        }

    }

}
