/*
 * Drives a chat-style screen: typed text is matched against keyword rows stored in the BfnSql
 * table, and the best match is run as a BfnView appended to the chat list. ininKeyws loads
 * keywords and tips on a background thread. getTips refreshes the suggestion list from the input,
 * from the active run item or from all tips. send resolves text in three steps: replies of the
 * active item, then a rerun of the item picked with @, then a scored search over every keyword.
 * nCutRunItem and nSelectItemId are written on the UI thread and read from worker threads, and
 * view work is sent back through runOnUiThread or App.getHandler().
 */
package cn.nr19.mbrowser.frame.function.bnr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.nr19.mbrowser.fun.bnr.BfnKey;
import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.frame.function.bnr.bfn.BugfunUtils;
import cn.nr19.mbrowser.frame.function.bnr.bfn.index.BfnView;
import cn.nr19.mbrowser.frame.function.bnr.chatlist.ChatListView;
import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;
import cn.nr19.u.DiaTools;
import cn.nr19.browser.widget.cn.键盘遮挡处理;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.YListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.LitePal;

public class BnrFragment extends Fragment {
    //value
    private List<String> nAllTips = new CopyOnWriteArrayList<>();
    /**
     * One entry per enabled row, holding its id, keywords and z weight; paserAllBfn scans this
     * list.
     */
    private List<BfnKey> nFnKeyList = new CopyOnWriteArrayList<>();
    /**
     * Item currently running; send tries its replies first, and getTips shows its tips when the
     * input is empty.
     */
    private BnrRunItem nCutRunItem;
    /**
     * Row id chosen with the @ button, or 0 when 全部 is chosen; send reruns nCutRunItem when the
     * two ids agree.
     */
    private int nSelectItemId;
    //views
    private DrawerLayout      mDrawer;
    private ChatListView      mList;
    private EditText          mTd;
    private ImageView         mClear;
    private YListView         mTipsList;
    private View.OnTouchListener nTouchListener;
    private boolean isOpenDrawer;
    private IListView mMenuList;

    /**
     * The attached Activity, used for runOnUiThread from worker threads.
     */
    private Activity ctx;
    private TextView mAt;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pView = inflater.inflate(R.layout.bug_index,null);


        new 键盘遮挡处理(pView.findViewById(R.id.index));

        mList = pView.findViewById(R.id.chatlist);
        mTd   = pView.findViewById(R.id.td);
        mAt   = pView.findViewById(R.id.at);
        mClear= pView.findViewById(R.id.clear);
        // Enter on key-down sends; returning false lets the key event go on to other handlers.
        mTd.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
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
                // The clear button appears only for two or more characters; every edit, including
                // setText(null) in send, also refreshes the tips.
                if(s.toString().length()>1){
                    mClear.setVisibility(View.VISIBLE);
                }else{
                    mClear.setVisibility(View.GONE);
                }
                getTips(s.toString());
            }
        });
        mClear.setOnClickListener(v -> {
            mTd.setText(null);
        });
        mTipsList = pView.findViewById(R.id.bnr_tipslist);
        mTipsList.inin(R.layout.main_search_tips);
        // Tapping a suggestion sends it directly without touching the input field.
        mTipsList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            send(mTipsList.get(position).name);
        });

        /**
         * 选取@
         */
        pView.findViewById(R.id.atbt).setOnClickListener(v->{
            //read db
            List<IListItem> items = new ArrayList<>();
            items.add(new IListItem(0,"全部"));
            for (BfnSql sql:LitePal.findAll(BfnSql.class)) {
                items.add(new IListItem(sql.getId(),sql.getName()));
            }
            // A result of -1 means nothing was picked. Index 0 is the added 全部 entry, which clears
            // the selection and restores the tips. Any other index parses the chosen row into a
            // new current run item.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), items, i -> {
                if(i==-1)return;
                mAt.setText("@"+items.get(i).name);
                if(i==0){
                    nCutRunItem = null;
                    nSelectItemId = 0;
                    getTips(mTd.getText().toString());
                    return;
                }
                BnrRunItem item = new BnrRunItem();
                item.fn = BugfunUtils.pItem(LitePal.find(BfnSql.class,items.get(i).id));
                item.id = items.get(i).id;
                nCutRunItem = item;
                nSelectItemId = item.id;



            });
        });

        /**
         * 右侧菜单
         */
        mDrawer = pView.findViewById(R.id.bug_drawer);
        mMenuList = pView.findViewById(R.id.menulist);
        mMenuList.inin(R.layout.bug_menu_item);
        mMenuList.setOnItemClickListener((adapter, view, position) -> {
            // Actions are chosen by the displayed label, so these strings must match the ones
            // added below; the drawer closes after any tap.
            switch (mMenuList.get(position).name){
                case "技能管理": {
                    BugfunListDialog dialog = new BugfunListDialog();
                    dialog.show();
                }break;
                case "创意反馈" :{
                    AppConfig.joinQQGroup(getContext());
                }break;
                case "使用教程" : {

                }break;
                case "关于小虫" :{
                    Manager.load("m:about");
                    Manager.hideBnr();
                }break;
            }
            mDrawer.closeDrawers();
        });
        mMenuList.add(new ItemList("技能管理"));
        mMenuList.add(new ItemList("创意反馈"));
        mMenuList.add(new ItemList("使用教程"));
        mMenuList.add(new ItemList("关于小虫"));

        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isOpenDrawer = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isOpenDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        pView.findViewById(R.id.menu).setOnClickListener(v -> mDrawer.openDrawer(Gravity.RIGHT));

        // Tips are shown now from whatever is already loaded, and again when ininKeyws finishes on
        // its thread.
        ininKeyws();
        getTips(null);

        // this page
        pView.setOnTouchListener(nTouchListener);
        mList.setOnTouchListener(nTouchListener);
        return pView;
    }

    /**
     * Rebuilds the suggestion list. When J.empty accepts the filter and a run item is active, that
     * item's tips are shown. A null filter otherwise shows every tip once, in an order picked by
     * Fun.随机数. Any other filter keeps the tips that start with it, in load order; for example,
     * filter "ab" keeps "abc" and "ab" but not "a" or "cab".
     */
    private void getTips(String filtrate) {
        mTipsList.clear();
        if(J.empty(filtrate)){
            if(nCutRunItem != null){
                for (String t: nCutRunItem.fn.tips) {
                    mTipsList.add(new ItemList(t));
                }
                return;
            }


        }

        if(filtrate == null){
            List<String> temp = new ArrayList<>();
            for (String t:nAllTips) {
                temp.add(t);
            }
            // Each pass removes the chosen entry, so every tip is added exactly once and the loop
            // ends.
            while (temp.size()>0){
                int i = Fun.随机数(0,temp.size()-1);
                mTipsList.add(new ItemList(temp.get(i)));
                temp.remove(i);
            }
            return;
        }

        List<String> temp = new ArrayList<>();

        for (String t:nAllTips) {
            // The length check keeps substring from throwing on tips shorter than the filter.
            if(t.length() >= filtrate.length()
                    &&
               t.substring(0,filtrate.length()).equals(filtrate)){
                temp.add(t);
            }
        }
        if(temp.size()>0){
            for (String t: temp) {
                mTipsList.add(new ItemList(t));
            }
        }

    }

    /**
     * Ininliaze Keyws
     */
    public void ininKeyws(){
        // Fresh lists are assigned before the thread starts, so the old keywords vanish at once
        // and the new ones appear as the thread adds them.
        nFnKeyList = new CopyOnWriteArrayList<>();
        nAllTips = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            BfnKey key;
            for (BfnSql sql: LitePal.findAll(BfnSql.class)) {
                // Rows for which isNouse is true are skipped entirely.
                if(sql.isNouse())continue;
                key = new BfnKey();
                key.id = sql.getId();
                key.keys = sql.getKeywords();
                key.z    = sql.getZ();
                nFnKeyList.add(key);
                for (String k: key.keys) {
                    // Keywords containing #KEY# still take part in matching through nFnKeyList but
                    // are never offered as tips.
                    if(k.contains("#KEY#"))continue;
                    nAllTips.add(k);
                }

            }
            // The final refresh is posted to the main handler because it touches the list view.
            App.getHandler().post(() -> {
                getTips(null);
            });
        }).start();
    }

    /**
     * The field is cleared first, then the tips are filtered by the sent text, and only then is
     * the text processed.
     */
    private void send(){
        String text = mTd.getText().toString();
        mTd.setText(null);
        getTips(text);
        send(text);
    }
    /**
     * Send text
     */
    private void send(String text){
        // Empty input is dropped; otherwise the text is echoed into the chat before matching runs
        // off the UI thread.
        if(J.empty(text))return;
        mList.addMe(text);
        new Thread(() -> {
            /**
             * 1 匹配块中回复
             */
            if(nCutRunItem != null) {
                if (nCutRunItem.fn.evs != null) {
                    // One-element arrays let the lambda update the best reply and its score. A
                    // reply wins when UText.eq reports a key with a higher nub than the best so
                    // far, or when none is chosen yet, so on a tie the earlier reply stays.
                    final BfnReplyItem[] replyItem = new BfnReplyItem[1];
                    int[] l = new int[1];
                    for (BfnReplyItem item : nCutRunItem.fn.evs) {
                        UText.eq(text, item.key, (key, nub) -> {
                            if (key != null && (nub > l[0] || replyItem[0] == null)) {
                                replyItem[0] = item;
                                l[0] = nub;
                            }
                        });

                    }
                    if (replyItem[0] != null) {
                        // The run item is captured now, since nCutRunItem may change before the UI
                        // task runs.
                        BnrRunItem cur = nCutRunItem;
                        ctx.runOnUiThread(() -> ininChileFun(cur, replyItem[0]));
                        return;
                    }
                }
            }
            /**
             * 2 匹配运行中回复
             */
            if(nSelectItemId != 0 && nSelectItemId == nCutRunItem.id){
                BnrRunItem run = nCutRunItem;
                ctx.runOnUiThread(() -> ininBfn(run));
                return;
            }


            paserAllBfn(text);


        }).start();
    }

    /**
     *  解析项目
     */
    private void paserAllBfn(String text) {
        /**
         * 3 匹配全部BFN
         */
        int id[] = new int[]{0,-999,0};
        String key[] = new String[1];
        for (BfnKey k:nFnKeyList) {
            // A row is skipped when z + 3 is below the best score so far. Example: with a best
            // score of 9 and z of 5, 8 < 9, so its keywords are not tried.
            if(k.z+ 3 < id[1]){
                continue;//减少循环，丢弃不可能存在的 ids
            }
            for (String x:k.keys) {
                if(J.empty(x))continue;

                UText.eq(text, x, (key1, nub) -> {
                    if(J.empty(key1))return;
                    id[2] +=1;
                    //筛选关键字匹配时的z值匹配度
                    if(k.z+nub < id[1])return;
                    id[0] =k.id;
                    id[1] = nub+k.z;
                    key[0] = key1;

                });
            }
        }
        /**
         * 在全部的BFN中得到一个 id ，则唤醒解析
         */
        if(id[0] == 0){
            App.echo("未匹配到项目");
            return;
        }
        // The winning row is read and parsed on the UI thread; sKey keeps the matched key and wKey
        // the whole input.
        ctx.runOnUiThread(() -> {
            BnrRunItem item = new BnrRunItem();
            item.id = id[0];
            item.fn = BugfunUtils.pItem(LitePal.find(BfnSql.class,id[0]));
            item.sKey = key[0];
            item.wKey = text;
            ininBfn(item);

        });





    }
    /**
     * Makes the item current, builds its view and appends it through the main handler. The view's
     * callback scrolls the chat to the bottom when asked, and refreshes the tips from the item
     * only if it is still the current one by id.
     */
    private void ininBfn(BnrRunItem item){
        nCutRunItem = item;
        BfnView view = new BfnView(getContext());
        view.inin(item, scroll -> {
            if(scroll)App.getHandler().post(() -> mList.fullScroll(View.FOCUS_DOWN));
            if(nCutRunItem != null && nCutRunItem.id == item.id){
                mTipsList.clear();
                for (String t:nCutRunItem.fn.tips) {
                    mTipsList.add(new ItemList(t));
                }
            }
        });
        App.getHandler().post(() -> mList.add(view));
    }
    private void ininChileFun(BnrRunItem item,BfnReplyItem fun){
        // Only fnType 101 is acted on, by rerunning the item; other types do nothing.
        switch (fun.fnType){
            case 101 : {
                ininBfn(item);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * 设置此视图的全局点击事件
     * @param l View.OnTouchListener
     */
    public void setOnTouchListener(View.OnTouchListener l){
        nTouchListener = l;

    }
}
