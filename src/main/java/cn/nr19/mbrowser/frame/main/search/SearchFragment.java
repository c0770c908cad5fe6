/*
 * Runs a search dialog whose input text is classified as a link or a keyword on every change, and
 * that class drives the action button's label, the tips list and the history filter. The tips list
 * shows either fixed link fragments or Baidu suggestions, which are fetched on a background thread
 * and applied on the main handler. send() chooses its action from the button label: "进入" opens the
 * text as a URL, "搜索" searches with the selected engine and records history, and "取消" only closes
 * the frame. The engine comes from nCurSelectEngine, which a one-off temporary engine can override
 * until hide() restores the default. setKeyword, setUrl, setTmpSearchEngineID and setEngine touch
 * views without null checks, so they need onCreateView to have run first.
 */
package cn.nr19.mbrowser.frame.main.search;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.SearchHistorySql;
import cn.nr19.mbrowser.frame.main.search.engine.EngineView;
import cn.nr19.u.DiaTools;
import cn.nr19.browser.widget.cn.键盘遮挡处理;
import cn.nr19.u.colorui.widget.ColorEditText;
import cn.nr19.u.colorui.widget.ColorImageView;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.USystem;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i_list.YListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SearchFragment extends AppCompatDialogFragment {

    private Activity ctx;

    private ColorEditText mInputEdit;
    private ColorImageView mEngineImage;
    private ImageView mClearButton;
    private TextView mStartButton;

    //输入提示
    private YListView mKeywordTips;
    private View mCopyTips;

    //历史记录
    private SearchHistoryView mHistory;
    //引擎视图
    private EngineView mEngineList;

    private View mRoot;

    //0初始化,1 URL,2 关键字
    private int nCutInputType;

    //当前输入联想词
    private String oldKeyword;

    //传入的网址
    protected String nCurUrl;

    //传入的关键字
    protected String nCurKeyword;

    //单次强制使用的引擎
    protected int nTmpSearchEngineId;
    /**
     * Engine id read by send() for keyword searches; it starts as the list's default engine and is
     * updated by the engine list listener.
     */
    private int nCurSelectEngine;

    private final int TYPE_LINK = 1;
    private final int TYPE_KEYWORD = 2;

    @Override
    public void onAttach(Context context) {
        this.ctx = (Activity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.main_search,null);
        init();
        new 键盘遮挡处理(mRoot.findViewById(R.id.ffff));
        return mRoot;
    }

    private void init() {
        mEngineImage = (ColorImageView) mRoot.findViewById(R.id.engineImage);
        mInputEdit = (ColorEditText) mRoot.findViewById(R.id.inputEdit);
        mClearButton = (ImageView) mRoot.findViewById(R.id.clearButton);
        mStartButton = (TextView) mRoot.findViewById(R.id.startButton);
        mInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit, including the programmatic setText calls in setUrl and hide, hides the
                // copy tip, which is why setUrl shows it only after setting the text.
                if (mCopyTips.getVisibility() == View.VISIBLE) mCopyTips.setVisibility(View.GONE);

                mHistory.ininData(s.toString());

                if (s.toString().length()<1) {
                    nCutInputType = 0;
                    mStartButton.setText("取消");
                    mClearButton.setVisibility(View.GONE);
                    ininDefaultTips();

                }else {

                    if (UUrl.isUrl(s.toString())) {
                        nCutInputType = TYPE_LINK;
                        ininDefaultTips();
                        mStartButton.setText("进入");
                    } else {
                        // Text that stops looking like a URL after a link tip or a URL was entered
                        // stays TYPE_LINK, so the label says "搜索" but no suggestions are
                        // requested.
                        if (nCutInputType != TYPE_LINK) {
                            nCutInputType = TYPE_KEYWORD;
                            getBaiduTips(s.toString());
                        }
                        mStartButton.setText("搜索");
                    }
                    mClearButton.setVisibility(View.VISIBLE);
                }


            }
        });

        mInputEdit.setOnKeyListener((v, keyCode, event) -> {
            // Returning false leaves the key event to the default handling as well.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) send(mInputEdit.getText().toString());
            return false;
        });

        mClearButton.setOnClickListener(v -> mInputEdit.setText(null));
        mEngineImage.setOnClickListener(v -> {
            if (mEngineList.getVisibility() == View.GONE) {
                mHistory.setVisibility(View.GONE);
                mEngineList.setVisibility(View.VISIBLE);
            }else {
                mHistory.setVisibility(View.VISIBLE);
                mEngineList.setVisibility(View.GONE);
            }
        });
        mStartButton.setOnClickListener(v -> send(mInputEdit.getText().toString()));

        mKeywordTips = mRoot.findViewById(R.id.keywordTips);
        mKeywordTips.inin(R.layout.main_search_tips);
        mKeywordTips.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mKeywordTips.get(position).imgId == TYPE_KEYWORD) {
                mInputEdit.setText(mKeywordTips.get(position).name);
                mInputEdit.setSelection(mInputEdit.getText().toString().length());
            } else {
                // Set before setText so the text watcher sees TYPE_LINK and does not start a
                // suggestion request for the combined text.
                nCutInputType = TYPE_LINK;
                int cur = mInputEdit.getSelectionStart();
                mInputEdit.setText(UText.insert(mInputEdit.getText().toString(),
                        mKeywordTips.get(position).name,
                        mInputEdit.getSelectionStart(),
                        mInputEdit.getSelectionEnd()));
                mInputEdit.setSelection(cur + mKeywordTips.get(position).name.length());
            }
        });
        mHistory = (SearchHistoryView) mRoot.findViewById(R.id.searchHistory);
        mHistory.getTabList().setOnItemClickListener((view, position, obj) -> {
            mInputEdit.setText(obj.name);
            mInputEdit.setSelection(mInputEdit.getText().toString().length());
            // setText has already run the text watcher, so the label is "搜索" or "进入" when send()
            // reads it here.
            if (UText.toBoolean(MSetupUtils.get(MSetupNames.search点击记录即跳搜索, false))) {
                //搜索关键字
                if (mInputEdit.getText().toString().trim().length() >= 1) send(mInputEdit.getText().toString());
            }
        });
        mHistory.getTabList().setOnItemLongClickListener((view, position, obj) -> {
            DiaTools.text(ctx,null,"删除该记录","确定","取消",(i, di) -> {
                // The clipboard entry has id -1 and has no database row, so only positive ids are
                // deleted from the database; the visible entry is removed in both cases.
                if (obj.id>0) LitePal.delete(SearchHistorySql.class,obj.id);
                mHistory.getTabList().del(position);
            });
        });
        mRoot.setOnClickListener(view -> {
            if (MSetupUtils.get("searchOnClickNullExitSearch",false)) {
                Manager.hideSearchFrame();
            }
        });
        mEngineList = (EngineView) mRoot.findViewById(R.id.engineView);
        mEngineList.setVisibility(View.GONE);
        mEngineList.reload();
        mEngineList.setListener(e -> {
            mEngineImage.setImageResource(e.imgId);
            nCurSelectEngine = e.id;

            //如果切换了引擎
            if (nTmpSearchEngineId != 0 && nCurSelectEngine != nTmpSearchEngineId) nTmpSearchEngineId = 0;

            if (UText.toBoolean(MSetupUtils.get(MSetupNames.search点击引擎即跳搜索, false))) {
                //搜索关键字
                if (mInputEdit.getText().toString().trim().length() >= 1 && !mStartButton.getText().toString().equals("取消")) send(mInputEdit.getText().toString());
            }

        });

        nCurSelectEngine = mEngineList.getDefaultEngine();
        mEngineList.setSelectEngine(nCurSelectEngine);

        // The copy tip is shown only by setUrl; tapping it copies the current text and closes the
        // search frame without loading anything.
        mCopyTips = mRoot.findViewById(R.id.copytips);
        mCopyTips.setVisibility(View.GONE);
        mCopyTips.setOnClickListener(v -> {
            USystem.copy(ctx,mInputEdit.getText().toString());
            Fun.系统_隐藏输入法(ctx,mInputEdit,true);
            Manager.hideSearchFrame();
            App.echo("已复制");
        });
        ininDefaultTips();
    }

    /**
     * Shows the five link fragments as TYPE_LINK items and clears oldKeyword, so the next keyword
     * edit always fetches suggestions again.
     */
    private void ininDefaultTips() {
        oldKeyword = null;
        mKeywordTips.clear();
        mKeywordTips.add(new ItemList("http://",TYPE_LINK));
        mKeywordTips.add(new ItemList("www.",TYPE_LINK));
        mKeywordTips.add(new ItemList(".com",TYPE_LINK));
        mKeywordTips.add(new ItemList(".cn",TYPE_LINK));
        mKeywordTips.add(new ItemList(".net",TYPE_LINK));
    }

    /**
     * Repeating the last requested keyword is skipped until the link tips replace its tips.
     */
    private void getBaiduTips(String oldKeyword) {
        if (oldKeyword==null) return;
        if (this.oldKeyword!=null && oldKeyword.equals(this.oldKeyword)) return;
        //获取联想词
        this.oldKeyword = oldKeyword;
        new Thread(() -> {
            String http = Net.getHttp("http://suggestion.baidu.com/su?wd="+ Uri.encode(oldKeyword) +"&p=3&cb=");
            if (http == null || http.isEmpty()) return;
            // Keeps the characters from index 1 up to length minus 2, dropping one leading and two
            // trailing characters; a 10-character body leaves the 7 characters at indices 1 to 7.
            String finalHttp = http.substring(1,http.length()-2);
            App.getHandler().post(() -> {
                // Drops the response if the input has since become a link or been emptied, or if a
                // newer keyword has been requested.
                if (nCutInputType != TYPE_KEYWORD || !oldKeyword.equals(this.oldKeyword)) return;
                mKeywordTips.clear();
                try {
                    JSONObject obj = new JSONObject(finalHttp);
                    JSONArray arr = obj.getJSONArray("s");
                    for (int a=0; a<arr.length(); a++) {
                        mKeywordTips.add(new ItemList((String) arr.get(a),TYPE_KEYWORD));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing failed or the array was empty, the link fragments are shown instead
                // of an empty list.
                if (mKeywordTips.getList().size() == 0) {
                    ininDefaultTips();
                }
            });
        }).start();
    }
    private void send(String text) {
        Fun.系统_隐藏输入法(ctx,mInputEdit,true);
        // The action is chosen by the label text, not by nCutInputType, so any label other than
        // "进入" or "搜索" only hides the keyboard and closes the frame.
        if (mStartButton.getText().toString().equals("进入")) {
            Manager.load(UUrl.newUrl(text));
        } else if (mStartButton.getText().toString().equals("搜索")) {
            EngineSql sql = LitePal.find(EngineSql.class, nCurSelectEngine);
            if (sql==null) {
                App.echo2("未指定搜索引擎");
            } else {
                Manager.load(sql,text);
                // In no-record mode the search still loads, but the keyword is not saved to
                // history.
                if (!MSetupUtils.get(MSetupNames.enableNoRecordMode,false)) {
                    mHistory.add(sql.getId(),text);
                }
            }
        }
        mCopyTips.setVisibility(View.GONE);
        Manager.hideSearchFrame();
    }

    /**
     * 设置文字
     */
    public void setKeyword(String keyword) {
        this.nCurKeyword = keyword;
        // setText runs the text watcher, which may start a suggestion request; the label is set
        // afterwards, so it overrides whatever the watcher chose.
        mInputEdit.setText(keyword);
        if (!J.empty(keyword)) {
            mInputEdit.setSelection(keyword.length());
            mStartButton.setText("搜索");
        }else {
            mStartButton.setText("取消");
        }
    }

    public void setUrl(String url) {
        this.nCurUrl = url;
        mInputEdit.setText(url);
        mInputEdit.setSelection(url.length());
        // A passed-in URL starts with "取消", so pressing the button closes the frame unless the
        // text is edited first.
        mStartButton.setText("取消");
        if (!J.empty2(url)) {
            mCopyTips.setVisibility(View.VISIBLE);
        }
    }

    public void setTmpSearchEngineID(int id) {
        App.log("setTmpSearch",id);
        //设置临时引擎
        this.nTmpSearchEngineId = id;
        // Only the engine view's selection changes here; nCurSelectEngine follows only if the view
        // calls back the listener set in init.
        mEngineList.setSelectEngine(nTmpSearchEngineId);
    }
    public void setEngine(int id) {
        mEngineList.setSelectEngine(id);
    }
    public void display() {
        // The null checks cover calls made before onCreateView has created the views.
        if (mInputEdit!=null) {
            Fun.系统_隐藏输入法(ctx,mInputEdit,false);
            mHistory.ininData(mInputEdit.getText().toString());
        }
        if (mEngineList!=null) {
            mEngineList.setVisibility(View.GONE);
        }
    }
    public void hide() {
        if (mInputEdit!=null) {
            Fun.系统_隐藏输入法(ctx,mInputEdit,true);
            // Clearing the text makes the watcher reset nCutInputType to 0 and restore the default
            // tips.
            mInputEdit.setText(null);
            this.nCurKeyword = null;
            this.nCurUrl = null;
            // The default engine is restored only if a temporary engine is still set; the engine
            // listener clears nTmpSearchEngineId when the user picks another engine, so that
            // choice stays selected.
            if (nTmpSearchEngineId != 0) {
                nCurSelectEngine = mEngineList.getDefaultEngine();
                mEngineList.setSelectEngine(nCurSelectEngine);
            }
            this.nTmpSearchEngineId = 0;
        }
    }

    public void reloadEngineList() {
        if (mEngineList != null) mEngineList.reload();
    }
}
