/*
 * Drives the search input panel: an edit field with a start button, a tips row, a history panel
 * and an engine picker. Each text change in afterTextChanged classifies the input as empty, link
 * or keyword, refilters the history and swaps the tips between fixed link fragments and
 * suggestions fetched on a background thread. The chosen engine id is kept in nCutSelectEngine,
 * resolved to the default on first use, and can be switched temporarily and restored. Submitting
 * goes through send, which closes the panel when there is nothing to search. Otherwise it records
 * history and hands the engine id and text to the InputEvent set by inin, so inin must be called
 * before any submit.
 */
package cn.nr19.mbrowser.ui.main.search.index;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.SearchHistorySql;
import cn.nr19.mbrowser.ui.main.search.engine.EngineView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.AUSystem;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class InputView extends FrameLayout implements InputApi {

    private MainActivity ctx;
    private EditText mTd;
    private ImageView mIcon;
    private ImageView mClear;
    private TextView mStart;
    private YListView mTips;
    private View mInputTips;
    private EngineView mEngine;
    private SearchHistoryView mHistory;
    private InputEvent mEvent;

    public boolean isTemporary;//是否临时启动引擎
    public int oldEngineId;//临时切换前的引擎id

    /** 输入时间 **/
    private long nInputChangeTime;

    private View mRoot;
    private int mTipsType;

    /**
     * Values of nCutInputType, where 0 marks empty input; once TYPE_LINK is set it stays until the
     * field is emptied.
     */
    public final int TYPE_LINK = 1;
    public final int TYPE_KEYWORD = 2;

    public InputView(@NonNull Context context) {
        super(context);
        init();
    }

    public InputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 记录已选定引擎id
     */
    private int nCutSelectEngine = -1;

    /**
     * Last text passed to getBaiduTips; the same text is not fetched again, and replies for any
     * other text are dropped; getLinkTips resets it to null.
     */
    private String oldKeyword;

    /**
     * Current class of the input (0, TYPE_LINK or TYPE_KEYWORD), set in afterTextChanged and when
     * a link fragment is tapped.
     */
    private int nCutInputType;

    public void init() {
        ctx = App.getCtx();
        mRoot = View.inflate(getContext(), R.layout.input_index,this);
        mTd = mRoot.findViewById(R.id.inputtd);
        mIcon = mRoot.findViewById(R.id.engicon);
        mClear = mRoot.findViewById(R.id.clear);
        mStart = mRoot.findViewById(R.id.start);
        mTips = mRoot.findViewById(R.id.tips);
        mTips.inin(R.layout.list_tool_tips);
        mTips.getAdapter().setOnItemClickListener((adapter,view,i)-> {
            // Items with imgId 2 are suggestions from getBaiduTips and replace the whole text; the
            // others are fragments from getLinkTips placed at the selection.
            if (mTips.get(i).imgId == 2) {
                mTd.setText(mTips.get(i).name);
                mTd.setSelection(mTd.getText().toString().length());
            } else {
                // Set before setText so afterTextChanged keeps link mode and does not fetch
                // suggestions for a half-typed address.
                this.nCutInputType = TYPE_LINK;
                int cursor = mTd.getSelectionStart();
                mTd.setText(UText.insert(mTd.getText().toString()
                        ,mTips.get(i).name,mTd.getSelectionStart(),mTd.getSelectionEnd()));
                mTd.setSelection(cursor + mTips.get(i).name.length());
            }
        });
        mHistory = mRoot.findViewById(R.id.searchHistory);
        mHistory.getTabList().setOnItemClickListener((view,i,it)-> {
            mTd.setText(it.name);
            mTd.setSelection(mTd.getText().toString().length());
            // With this setting on, tapping a record also submits it unless the text is blank.
            if (UText.toBoolean(MSetupUtils.get(MSetupKeys.search点击记录即跳搜索,"false"))) {
                if (mTd.getText().toString().trim().length()<1)
                    return;
                this.send(mTd.getText().toString());
            }
        });
        mHistory.getTabList().setOnItemLongClickListener((view,i,it)->
            DiaTools.text(ctx, null,"删除该记录", "确定", "取消", (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Only rows with a positive id are deleted from the database; the clipboard
                    // entry uses -1 and is only removed from the list.
                    if (it.id>0)
                        LitePal.delete(SearchHistorySql.class,it.id);
                    mHistory.getTabList().del(i);
                }
            }));
        mEngine = mRoot.findViewById(R.id.engine);
        mEngine.setListener(it->{
            mIcon.setImageResource(it.imgId);
            displayEngine(false);
            // Picking an engine also hides the picker; with the matching setting on, the current
            // text is submitted right away.
            setEngine(it.id);
            if (UText.toBoolean(MSetupUtils.get(MSetupKeys.search点击引擎即跳搜索,"false"))) {
                if (mTd.getText().toString().trim().length()<1)
                    return;
                this.send(mTd.getText().toString());
            }
        });
        mInputTips = mRoot.findViewById(R.id.inputtips);
        mTd.setOnKeyListener((View v,int keyCode,KeyEvent e)-> {
            nInputChangeTime = System.currentTimeMillis();
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // Submits only on ACTION_UP, so one Enter press, which delivers both a down
                    // and an up event, sends once.
                    if (e.getAction() == KeyEvent.ACTION_UP) send(mTd.getText().toString());
                    break;
                case KeyEvent.KEYCODE_DEL:
                    nInputChangeTime = System.currentTimeMillis();
                    break;
            }
            // Returning false lets the field still handle every key itself.
            return false;
        });
        mTd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mInputTips.getVisibility() == VISIBLE)
                    mInputTips.setVisibility(GONE);
                // History is refiltered by the new text on every change.
                mHistory.ininData(editable.toString());
                // Empty input sets the start button to 取消, which send treats as closing the panel.
                if (editable.toString().length() < 1) {
                    nCutInputType = 0;
                    mStart.setText("取消");
                    mClear.setVisibility(GONE);
                } else {
                    if (UUrl.isUrl(editable.toString()) ) {
                        nCutInputType = TYPE_LINK;
                        getLinkTips();
                        mStart.setText("进入");
                    } else {
                        // A fragment tapped earlier keeps TYPE_LINK, so no suggestions are
                        // requested until the field is emptied.
                        if (nCutInputType != TYPE_LINK) {
                            nCutInputType = TYPE_KEYWORD;
                            getBaiduTips(editable.toString());
                        }
                        mStart.setText("搜索");
                    }
                    mClear.setVisibility(VISIBLE);
                }
            }
        });
        mIcon.setOnClickListener(v->{
            if (mEngine.getVisibility() == GONE) {
                displayEngine(true);
            } else {
                displayEngine(false);
            }
        });
        mClear.setOnClickListener(v->{
            mTd.setText(null);
        });
        mStart.setOnClickListener(v->{
            send(mTd.getText().toString());
        });
        ctx.runOnUiThread(this::run);
        getLinkTips();
    }

    public void inin(InputEvent event) {
        mEvent = event;
    }

    /** 刷新搜索引擎列表**/
    public void refreshEngine() {
        mEngine.reload();
    }

    public void setEngine(int id) {
        // Choosing the id that is already current does nothing, so the picker is not updated
        // again.
        if (nCutSelectEngine == id)
            return;
        nCutSelectEngine = id;
        mEngine.setCutEngine(id);
    }

    /** 设置临时搜索引擎**/
    public void setEngineTemoporary(int id) {
        // Saves the current id, which may be -1, so resumeOldEngine can return to it.
        oldEngineId = nCutSelectEngine;
        isTemporary = true;
        setEngine(id);
    }

    /** 恢复旧搜索引擎**/
    public void resumeOldEngine() {
        // Restores only after a temporary switch and clears the flag, so a second call does
        // nothing.
        if (isTemporary) {
            isTemporary = false;
            setEngine(oldEngineId);
        }
    }

    public void startInput() {
        mStart.setText("取消");
        // Clearing the text runs afterTextChanged; then the link tips and the history panel are
        // shown for a fresh entry.
        mTd.setText("");
        getLinkTips();
        mTd.setFocusable(true);
        Fun.系统_隐藏输入法(ctx,mTd,false);
        displayHistory();
    }

    /** 重载搜索引擎**/
    public void SearchEngineReload() {
        mEngine.reload();
    }

    /**
     * 补全
     */
    public void getBaiduTips(String text) {
        // Null text and a repeat of the last requested text are skipped.
        if (text == null)
            return;
        if (oldKeyword != null && text.equals(oldKeyword) ) {
            return;
        }
        oldKeyword = text;
        new Thread(()->{
            // The request runs off the UI thread; its reply is posted back through MyApp.handler.
            String url = "http://suggestion.baidu.com/su?wd="+Uri.encode(text)+"&p=3&cb=";
            String result = Net.getHttp(url);
            if (result == null || result.isEmpty())
                return;
            // Strips the first character and the last two from the reply, leaving the JSON object
            // that is parsed below.
            result = result.substring(1, result.length()-2);
            String finalResult = result;
            MyApp.handler.post(()->{
                // Drops the reply if the input left keyword mode or the text changed while the
                // request was running.
                if (nCutInputType != TYPE_KEYWORD || !text.equals(oldKeyword))
                    return;
                try {
                    JSONObject object = new JSONObject(finalResult);
                    mTips.clear();
                    JSONArray array = object.getJSONArray("s");
                    for (int i=0; i<array.length(); i++) {
                        // Each string in the s array becomes a tip with imgId 2, which the tip
                        // click handler treats as a full replacement.
                        mTips.add(new ItemList( (String) array.get(i),2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }).start();
    }

    /**
     * 默认提示
     */
    public void getLinkTips() {
        // Clearing oldKeyword makes the next keyword, even a repeat of the last one, fetch
        // suggestions again.
        oldKeyword = null;
        mTips.clear();
        mTips.add(new ItemList("http://", 1));
        mTips.add(new ItemList("www.", 1));
        mTips.add(new ItemList(".com", 1));
        mTips.add(new ItemList(".cn", 1));
        mTips.add(new ItemList(".net", 1));
    }

    /**
     * 按下搜索键
     */
    private void send(String value) {
        Fun.系统_隐藏输入法(getContext(),mTd,true);

        // Empty text, or a start button showing 取消 (an empty field, or a link given through
        // setDefaultText), closes the panel without searching.
        if (J.empty(value)
                || mStart.getText().equals("取消") ) {
            MUi.hideInputView();
            return;
        }
        // The engine is resolved lazily to the picker's default when none was chosen.
        if (nCutSelectEngine == -1)
            nCutSelectEngine = mEngine.getDefaultEngine();
        // History is written unless no-trace mode is on.
        if (!MSetupUtils.isNoTraceMode())
            mHistory.add(nCutSelectEngine,value);
        // mEvent comes from inin and receives the engine id and the raw text.
        mEvent.finish(nCutSelectEngine,value);
    }

    public EngineSql getCutSelectEngine() {
        if ( nCutSelectEngine == -1 )
            nCutSelectEngine = mEngine.getDefaultEngine();
        // If the chosen id no longer has a row, it falls back to the first stored engine, which
        // setDefaultEngine also saves as the default; with no engines it returns null.
        if ( LitePal.find(EngineSql.class,nCutSelectEngine) == null ) {
            //查找失败
            nCutSelectEngine = setDefaultEngine();
            //设置失败
            if ( nCutSelectEngine == -1 )
                return null;
            mEngine.setCutEngine(nCutSelectEngine);
        }
        return LitePal.find(EngineSql.class,nCutSelectEngine);
    }

    public int setDefaultEngine() {
        // The first row from findAll becomes the new default; with none stored, a message is shown
        // and -1 is returned.
        List<EngineSql> list = LitePal.findAll(EngineSql.class);
        if ( list.size() == 0 ){
            M.echo("你还没有添加搜索引擎");
            return -1;
        }
        int defEngine = list.get(0).getId();
        MSetupUtils.setDefaultSearchEngine(defEngine);
        return defEngine;
    }

    @Override
    public void setDefaultText(String str) {
        // setText runs afterTextChanged, which classifies the text and hides the copy tip before
        // displayInputTips may show it again.
        mTd.setText(str);
        if (J.empty(str))
            return;
        mTd.setSelection(str.length());
        displayInputTips();
        // A link is selected in full and the start button reads 取消, so pressing it closes the
        // panel through send instead of searching.
        if (UUrl.isUrl(str)) {
            mStart.setText("取消");
            mTd.setSelection(0,str.length());
            displayInputTips();
        } else
            mStart.setText("搜索");
    }

    /**
     * 输入内容为链接时显示复制提示
     */
    private void displayInputTips() {
        // The text is captured now, so the copy button copies this value and not later edits.
        String getText = mTd.getText().toString();
        mInputTips.setVisibility(GONE);
        ImageView icon = mRoot.findViewById(R.id.inputtips_icon);
        TextView name = mRoot.findViewById(R.id.inputtips_name);
        // The copy tip is shown only for a link, and it hides the engine and history panels.
        if (UUrl.isUrl(getText)) {
            icon.setImageResource(R.mipmap.ic_copy);
            name.setText("复制地址");
            mRoot.findViewById(R.id.inputtipsbt).setOnClickListener(view -> {
                AUSystem.copy(ctx,getText);
                Fun.系统_隐藏输入法(ctx,mTd,true);
                MUi.hideInputView();
                M.echo("已复制此链接网址");
            });
            mInputTips.setVisibility(VISIBLE);
            mEngine.setVisibility(GONE);
            mHistory.setVisibility(GONE);
        }
    }

    private void displayEngine(boolean is) {
        if (is) {
            mEngine.setVisibility(VISIBLE);
            mHistory.setVisibility(GONE);
            UView.setTint(mIcon,
                    getContext().getResources().getColor(R.color.selectedName));
        } else {
            mEngine.setVisibility(GONE);
            // History comes back only when the field is empty.
            if (mTd.getText().toString().isEmpty())
                mHistory.setVisibility(VISIBLE);
            UView.setTint(mIcon,
                    getContext().getResources().getColor(R.color.msg));
        }
    }

    private void displayHistory() {
        mEngine.setVisibility(GONE);
        if (mTd.getText().toString().isEmpty())
            mHistory.setVisibility(VISIBLE);
        UView.setTint(mIcon,
                getContext().getResources().getColor(R.color.msg));
        mInputTips.setVisibility(GONE);
    }

    private void hideHistory() {

    }

    private void run() {
        // Reloads the engine list; init passes this to runOnUiThread.
        mEngine.reload();
    }

}
