/*
 * Search panel fragment. Each edit of the input box is classed as empty, link or keyword, and that
 * class sets the send button's label, refills the tip list and filters the history view. send then
 * reads that label, not the text, to decide whether to open the text as a URL, search it with the
 * engine in nCurSelectEngine, or only close the panel. Keyword suggestions arrive asynchronously
 * and are dropped once the input has moved on. setKeyword, setUrl and setTmpSearchEngineID prepare
 * the panel, and hide resets it, restoring the default engine after a temporary one.
 */
package cn.nr19.mbrowser.view.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.SearchHistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.browser.BrowserInterface;
import cn.nr19.mbrowser.view.browser.StartBaseFragment;
import cn.nr19.mbrowser.view.search.engine.EngineView;
import cn.nr19.u.DiaTools;
import cn.nr19.browser.widget.cn.键盘遮挡处理;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.YListView;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 搜索界面
 * */
public class SearchFt extends StartBaseFragment{

    private View mRoot;

    @BindView(R.id.input_icon)      ImageView mInputIcon;
    @BindView(R.id.input_edit)      EditText  mInputEdit;
    @BindView(R.id.input_clear)     ImageView mInputClear;
    @BindView(R.id.input_send)      TextView  mSend;
    @BindView(R.id.input_tips)      YListView mTips;
    @BindView(R.id.search_history)  SearchHistoryView mHistory;
    @BindView(R.id.search_engine)   EngineView mEngineList;
    @BindView(R.id.search_copytips) View mCopyTips;

    /**
     * Id of the engine that send looks up with LitePal.find. It starts as the view's default
     * engine and changes on each engine pick.
     */
    private int nCurSelectEngine;

    protected String nCurKeyword;

    protected String  nCurUrl;

    /**
     * Engine id set for one showing of the panel. A nonzero value makes hide restore the default
     * engine, and picking any other engine clears it.
     */
    protected int nTmpSearchEngineId;

    /**
     * Input class from the last edit: 0 for empty text, otherwise TYPE_LINK or TYPE_KEYWORD.
     * TYPE_LINK stays until the box is emptied. So after a link or a fragment tip, non-URL text
     * gets the 搜索 label but no suggestion request.
     */
    private int nCutInputType;
    final private int TYPE_LINK = 1;
    final private int TYPE_KEYWORD = 2;

    /**
     * Factory that sets nBrowser directly on the field; nothing is put in fragment arguments.
     */
    public static SearchFt newItem(BrowserInterface nBrowser){
        SearchFt item = new SearchFt();
        item.nBrowser = nBrowser;
        return item;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.ft_search,null);
        // Views must be bound before init, because init wires listeners onto them.
        ButterKnife.bind(this,mRoot);
        init();
        new 键盘遮挡处理(mRoot.findViewById(R.id.fff));
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a changed setting takes effect when the panel comes back.
        if( MSetupUtils.get("closeSearchKeywordTips",false)) mTips.setVisibility(View.GONE);
        else mTips.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.input_icon, R.id.input_clear, R.id.input_send})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_icon:
                showEngineList( mEngineList.getVisibility() == View.GONE );
                break;
            case R.id.input_clear:
                // Setting null text fires afterTextChanged with an empty string, which restores
                // the 取消 label and the default tips.
                mInputEdit.setText(null);
                break;
            case R.id.input_send:
                send(mInputEdit.getText().toString());
                break;
        }
    }

    private void init(){
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the copy prompt that setUrl may have shown.
                if(mCopyTips.getVisibility() == View.VISIBLE) mCopyTips.setVisibility(View.GONE);
                mHistory.ininData(s.toString());
                if (s.toString().length() < 1) {
                    nCutInputType = 0;
                    mSend.setText("取消");
                    mInputClear.setVisibility(View.GONE);
                    ininDefaultTips();
                } else if (UUrl.isUrl(s.toString())) {
                    nCutInputType = TYPE_LINK;
                    ininDefaultTips();
                    mSend.setText("进入");
                } else {
                    if (nCutInputType != TYPE_LINK) {
                        nCutInputType = TYPE_KEYWORD;
                        getBaiduTips(s.toString());
                    }
                    mSend.setText("搜索");
                }
                // The clear button is hidden only in the empty branch above; any non-empty text
                // shows it.
                if (s.toString().length() > 0) {
                    mInputClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mInputEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                send( mInputEdit.getText().toString() );
            }
            // Returning false lets the EditText handle the key as well.
            return false;
        });

        mTips.inin(R.layout.main_search_tips);
        mTips.nAdapter.setOnItemClickListener((adapter, v, position) -> {
            // Rows tagged 2 are suggestions and replace the whole text. Other rows, the fragment
            // tips tagged 1, are spliced in at the cursor over any selection. For example, text
            // abc with the cursor at 3 and tip .com gives abc.com with the cursor at 3 + 4 = 7.
            // pos is read first because setText resets the selection.
            if (mTips.get(position).imgId == 2) {
                mInputEdit.setText(mTips.get(position).name);
                mInputEdit.setSelection(mInputEdit.getText().toString().length());
            } else {
                // Set before setText so that the watcher it fires skips the suggestion request for
                // the spliced text.
                nCutInputType = TYPE_LINK;
                int pos = mInputEdit.getSelectionStart();
                mInputEdit.setText(UText.insert(mInputEdit.getText().toString(), mTips.get(position).name, mInputEdit.getSelectionStart(), mInputEdit.getSelectionEnd()));
                mInputEdit.setSelection(pos + mTips.get(position).name.length());
            }
        });

        mHistory.getTabList().setOnItemClickListener((v, position, item) -> {
            mInputEdit.setText(item.name);
            mInputEdit.setSelection( mInputEdit.getText().toString().length() );
            // Sends automatically only when the setting allows it and the text is not blank. send
            // relies on the label that the watcher has just set from item.name.
            if( UText.toBoolean( MSetupUtils.get(MSetupNames.search点击记录即跳搜索 , true) )
                && mInputEdit.getText().toString().trim().length() >= 1 ) send(mInputEdit.getText().toString());
        });
        mHistory.getTabList().setOnItemLongClickListener((v, position, item) -> {
            DiaTools.text(ctx,null,"删除该记录","确定","取消",(which, dialog) -> {
                // Rows with an id of 0 or below, such as the clipboard row added with -1, have no
                // database record and are only removed from the list.
                if( item.id > 0 ) LitePal.delete(SearchHistorySql.class,item.id);
                mHistory.getTabList().del(position);
            });
        });

        // 点击空白处取消搜索
        mRoot.setOnClickListener(v -> {
            if( MSetupUtils.get("searchOnClickNullExitSearch",false) ){
                Manager.hideSearchFrame();
            }
        });

        mEngineList.setVisibility(View.GONE);
        mEngineList.reload();
        mEngineList.setListener(item -> {
            mInputIcon.setImageResource(item.imgId);
            nCurSelectEngine = item.id;
            // Picking an engine other than the temporary one ends temporary mode, so hide will not
            // revert the choice.
            if( nTmpSearchEngineId != 0 && nCurSelectEngine != nTmpSearchEngineId ) nTmpSearchEngineId = 0;
            // Auto-search needs non-blank text and a label other than 取消. So a URL shown by setUrl
            // is not searched just because an engine was picked.
            if( UText.toBoolean( MSetupUtils.get(MSetupNames.search点击引擎即跳搜索 , true) ) &&
                    mInputEdit.getText().toString().trim().length() >= 1 && !mSend.getText().toString().equals("取消") ) send( mInputEdit.getText().toString() );

        });
        nCurSelectEngine = mEngineList.getDefaultEngine();
        mEngineList.setSelectEngine(nCurSelectEngine);

        mCopyTips.setVisibility(View.GONE);
        mCopyTips.setOnClickListener(v -> {
            USystem.copy(ctx , mInputEdit.getText().toString());
            Fun.系统_隐藏输入法(ctx,mInputEdit,true);
            Manager.hideSearchFrame();
            App.echo("已复制");
        });

        ininDefaultTips();
    }
    // 显示引擎列表
    private void showEngineList(boolean b){
        if(b) {
            mHistory.setVisibility(View.GONE);
            mEngineList.setVisibility(View.VISIBLE);
            UView.setTint(mInputIcon, MColor.selectedName());
        }else {
            mHistory.setVisibility(View.VISIBLE);
            mEngineList.setVisibility(View.GONE);
            UView.setTint(mInputIcon, MColor.text());
        }
    }

    // 设置默认提示列表
    private void ininDefaultTips(){
        // Forgetting the last keyword lets the same keyword request suggestions again after the
        // defaults were shown.
        oldKeyword = null;
        mTips.clear();
        mTips.add(new IListItem("http://",1));
        mTips.add(new IListItem("www.",1));
        mTips.add(new IListItem(".com",1));
        mTips.add(new IListItem(".cn",1));
        mTips.add(new IListItem(".net",1));
    }

    // 获取 百度搜索引擎 关键字预测提示
    private String oldKeyword;
    private void getBaiduTips(String keyword){
        if(keyword == null || MSetupUtils.get("closeSearchKeywordTips",false) ) return;
        // The same keyword as the last request is not fetched twice in a row.
        if(oldKeyword != null && keyword.equals(oldKeyword)) return;
        oldKeyword = keyword;
        HttpUtils.get("http://suggestion.baidu.com/su?wd=" + Uri.encode(keyword) + "&p=3&cb=", new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                return response.body().string();
            }
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(Object response, int id) {
                String res = UText.to(response);
                if(res.isEmpty()) return;
                // Drops the first character and the last two, so (abc); becomes abc, leaving the
                // JSON object to parse.
                String re = res.substring(1,res.length() - 2);
                App.uiThread(() -> {
                    // Runs on the UI thread. It discards the reply if the input is no longer a
                    // keyword or a newer keyword has been requested since.
                    if (nCutInputType != TYPE_KEYWORD || !keyword.equals(oldKeyword)) return;
                    mTips.clear();
                    try {
                        JSONObject obj = new JSONObject(re);
                        JSONArray arr = obj.getJSONArray("s");
                        for (int i = 0; i < arr.length(); i++) {
                            mTips.add(new IListItem((String) arr.get(i),2));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When there are no suggestions, including after a JSON parse failure, the
                    // list falls back to the default fragment tips.
                    if(mTips.getList().size() == 0){
                        ininDefaultTips();
                    }
                });
            }
        });
    }

    // 执行发送
    private void send(String s){
        Fun.系统_隐藏输入法(ctx,mInputEdit,true);
        // The label decides the action: 进入 loads the text as a URL, 搜索 searches it, and 取消 only
        // closes the panel.
        if( mSend.getText().toString().equals("进入") ){
            // 进入链接
            Manager.load(UUrl.newUrl(s));
        }
        else if( mSend.getText().toString().equals("搜索") ){
            // 执行搜索
            EngineSql engine = LitePal.find(EngineSql.class,nCurSelectEngine);
            // Without an engine a dialog is shown, yet the lines below still hide the copy prompt
            // and close the panel.
            if( engine == null ) DiaTools.text(ctx,"未指定搜索引擎");
            else {
                Manager.load(engine , s);
                // History is written unless no-record mode is on.
                if( !MSetupUtils.get(MSetupNames.enableNoRecordMode,false) ) mHistory.add(engine.id,s);
            }
        }
        mCopyTips.setVisibility(View.GONE);
        Manager.hideSearchFrame();
    }

    // 设置关键字并输入
    public void setKeyword(String keyword){
        nCurKeyword = keyword;
        // setText runs the watcher first, and the label set afterwards overrides it. So a keyword
        // that looks like a URL is still searched, not opened.
        mInputEdit.setText(keyword);
        if( !J.empty(keyword) ){
            mInputEdit.setSelection(keyword.length());
            mSend.setText("搜索");
        }else {
            mSend.setText("取消");
        }
    }

    public void setUrl(String url){
        nCurUrl = url;
        mInputEdit.setText(url);
        // Setting the text fires the watcher, which hides the copy prompt, so the prompt is shown
        // only afterwards. The 取消 label makes send just close the panel until the text is edited.
        mInputEdit.setSelection(url.length());
        mSend.setText("取消");
        if( !J.empty2(url) ) mCopyTips.setVisibility(View.VISIBLE);
    }

    // 设置 临时搜索引擎
    public void setTmpSearchEngineID(int id){
        nTmpSearchEngineId = id;
        mEngineList.setSelectEngine(id);
    }

    // 设置引擎
    public void setEngine(int engineId){
        // Ids from 0 up select that engine, -2 opens the engine list, and other negative values do
        // nothing.
        if( engineId > -1 ) mEngineList.setSelectEngine(engineId);
        else if(engineId == -2) showEngineList(true);
    }

    // 显示 搜索框
    public void display(){
        // The null checks let this be called before onCreateView has bound the views.
        if(mInputEdit != null) Fun.系统_隐藏输入法(ctx,mInputEdit,false);
        if(mEngineList != null) showEngineList(false);
    }

    // 隐藏搜索界面
    public void hide(){
        // Resets state only once views are bound. Clearing the text also resets the tips, the
        // label and the history filter through the watcher.
        if(mInputEdit != null) {
            Fun.系统_隐藏输入法(ctx,mInputEdit,true);
            mInputEdit.setText(null);
            nCurKeyword = null;
            nCurUrl = null;
            // A temporary engine reverts to the default here; otherwise the user's last pick stays
            // for the next showing.
            if (nTmpSearchEngineId != 0) {
                nCurSelectEngine = mEngineList.getDefaultEngine();
                mEngineList.setSelectEngine(nCurSelectEngine);
            }
            nTmpSearchEngineId = 0;
        }

    }

    public void reload(){
        if( MSetupUtils.get("closeSearchKeywordTips",false) ) mTips.setVisibility(View.GONE);
        else mTips.setVisibility(View.VISIBLE);
        if(mEngineList != null) mEngineList.reload();
    }

}
