/*
 * An Android editor view for one BfnSql skill record, held in nItem. The user edits its text
 * fields, its keyword and tip lists, a run type with a matching rule and a stack of reply-event
 * sub-editors. inin loads a record into the widgets. save copies the widgets back into nItem,
 * persists it through LitePal and refreshes skills through MFn. Rule editors and type changes
 * write to nItem at once, while text fields, lists and events reach it only in save. Export saves
 * first, then writes the record's Gson JSON to a file or encodes it as a share code.
 */
package cn.nr19.mbrowser.fun.bnr.bfn.er;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m.cn.CnFile;
import cn.m.cn.DensityUtils;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.DataSelector;
import cn.nr19.mbrowser.fun.bnr.BugUtils;
import cn.nr19.mbrowser.fun.bnr.bfn.BfnType;
import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.fun.nrz.NrzEr;
import cn.nr19.mbrowser.fun.nrz.NrzItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.main.search.engine.EngineUtils;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BunfunEr extends FrameLayout {

    /**
     * Scalar inputs mirroring BfnSql fields; version and z are parsed to int only when saving.
     */
    private EditText mName,mInfo,mVersion,mAuthor,mZ;

    /**
     * Each list keeps a "  + " sentinel as its last row: tapping it adds an entry, tapping any
     * other row edits or deletes it, and save drops the final entry.
     */
    private YListView mKeywordList,mTipsList;

    private TextView mRunCont,mRunType;

    /**
     * Record under edit; inin swaps in a loaded record, and save writes back into the same object,
     * so its id and sign carry over.
     */
    public BfnSql nItem;

    public Activity ctx;

    private View mRoot;

    private LinearLayout nEventFrame;

    /**
     * Kept in step with nEventFrame's children by addEvent and its delete handler; its order
     * becomes the order of the saved evs strings.
     */
    private List<BfnReplyEr> nReplyEventList = new ArrayList<>();;

    public BunfunEr(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        init();
    }

    private void init() {
        // 新建对象
        nItem = new BfnSql();
        // Passing this as parent attaches the layout to this FrameLayout, so the lookups below
        // find the inflated children.
        View root = inflate(getContext(), R.layout.bug_fun_editor, this);

        nEventFrame = root.findViewById(R.id.eventFrame);

        mName = root.findViewById(R.id.name);
        mInfo = root.findViewById(R.id.info);
        mVersion = root.findViewById(R.id.version);
        mAuthor = root.findViewById(R.id.author);
        mZ = root.findViewById(R.id.z);

        // btSave persists directly, while btSave2 offers export to a file or as a share code.
        root.findViewById(R.id.btSave).setOnClickListener(view -> save());
        root.findViewById(R.id.btSave2).setOnClickListener(view -> {

            int size = DensityUtils.dip2px(getContext(),45);

            // Index 0 exports a file once write permission is granted; index 1 saves, then encodes
            // the saved record's JSON with its name into a code shown in a dialog.
            DiaTools.redio_mini(App.getCtx(), -1.0F, size, id -> {
                switch (id){
                    case 0:
                        Pw.get(suc -> {
                            if(!suc) {
                                M.echo("导出失败，没有文件写出权限！");
                                return;
                            }
                            saveJson();
                        }, "android.permission.WRITE_EXTERNAL_STORAGE");
                        break;
                    case 1:

                        // Any exception while building the code, including one from a failed save
                        // returning null, ends in the catch, which reports it.
                        try {
                            // 创建对象
                            BfnSql actItem = save();
                            // 生成JSON文件
                            String json = new Gson().toJson(actItem);
                            // 生成口令
                            String kouling = KoulingUtils.enBugfn(actItem.getName(),json);
                            KoulingUtils.dia(ctx,kouling);

                        }catch (Exception e){
                            M.out2("生成口令\n"+e.toString());
                        }

                        break;
                }
            },"导出文件","生成口令");

        });

        mKeywordList = (YListView) root.findViewById(R.id.keyList);
        mKeywordList.inin(R.layout.bug_fun_item_keyword);
        mKeywordList.mAdapter.setOnItemClickListener((adapter, view, position) -> {

            // 最后一项为“添加”按钮
            if(position == mKeywordList.getList().size()-1) {
                JenDia.input(getContext(), "添加响应词", "",((title, text) -> {
                    if(J.empty(title)) return;
                    mKeywordList.add(mKeywordList.getList().size()-1,new ItemList(title));
                }));
                return;
            }



            // Choice 0 renames the row in place and refreshes it; choice 1 removes it.
            DiaList.show(getContext(), "响应词", "取消", (dia, items, currentItem, which) ->{
                switch (which){
                    case 0:
                        JenDia.input(getContext(), "关键词编辑", null, mKeywordList.getName(position), (tit, title) -> {
                            if(J.empty(tit)) return;
                            mKeywordList.get(position).name = tit;
                            mKeywordList.re(position);
                        });

                        break;
                    case 1:
                        mKeywordList.delItem(position);
                        break;
                }
            },"编辑","删除");

        });
        mKeywordList.add(new ItemList("  + "));

        mTipsList = root.findViewById(R.id.tipslist);
        mTipsList.inin(R.layout.bug_fun_item_keyword);
        mTipsList.mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Same sentinel handling as the keyword list, but the edit/delete menu opens at the
            // tapped row's screen position.
            if(position == mTipsList.getList().size()-1) {
                JenDia.input(getContext(), "添加提示词", "",(tis,unit) -> {
                    if(J.empty(tis)) return;
                    mTipsList.add(mTipsList.getList().size()-1,new ItemList(tis));
                });
                return;
            }
            DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), which -> {
                switch (which){
                    case 0:
                        JenDia.input(getContext(), "关键词编辑", null, mTipsList.getName(position), (title, t) -> {
                            if(J.empty(title)) return;
                            mTipsList.get(position).name = title;
                            mTipsList.re(position);
                        });
                        break;
                    case 1:
                        mTipsList.delItem(position);
                        break;
                    default:
                }
            },"编辑","删除");
        });
        mTipsList.add(new ItemList("  + "));

        mRunType = root.findViewById(R.id.runtype);
        root.findViewById(R.id.runtypebt).setOnClickListener(bt -> {
            // Each item's id is a type code; the picked index is mapped to that id before
            // comparing.
            List types = BfnType.getIList(0,1,2,3);
            DiaTools.redio_mini(ctx, UView.getX(bt), UView.getY(bt), types, id -> {

                id = ((ItemList)types.get(id)).id;

                // Picking the current type changes nothing; any other type clears the rule,
                // because each type reads the rule in its own format.
                if(id == nItem.getFnType()) return;
                nItem.setFnRule(null);

                setRunType(id);

            });
        });

        mRunCont = root.findViewById(R.id.runrule);
        root.findViewById(R.id.runrulebt).setOnClickListener(v -> {
            // The rule editor depends on the type: 0 edits an NrzItem stored as JSON, 1 and 2
            // store a DataSelector pick's t value (mode 6 for type 1, 5 for type 2), and 3 stores
            // plain text.
            switch (nItem.getFnType()){
                case 0:
                    NrzEr er = new NrzEr();
                    NrzItem item = null;
                    try {
                        // Parsing can fail or the rule can be null; the editor then gets a null
                        // item and starts blank.
                        item = new Gson().fromJson(nItem.getFnRule(),NrzItem.class);
                    }catch (Exception e){e.printStackTrace();}
                    // Edited results are written back as JSON; the summary keeps its "click to
                    // edit" text.
                    er.inin(item, edited -> nItem.setFnRule(new Gson().toJson(edited)),6);
                    er.show();
                    break;
                case 1:
                case 2:
                    DataSelector selector = new DataSelector();
                    selector.setOnSelectedListener((selected, pos) -> {
                        if(selected != null) {
                            nItem.setFnRule(selected.t);
                            mRunCont.setText(selected.name);
                        }
                    });
                    if(nItem.getFnType() == 1)
                        selector.show(6);
                    else selector.show(5);
                    break;
                case 3:
                    TextEditor.show(TextEditor.TIPS_TEXT, "输出文本", mRunCont.getText().toString(), text -> {
                        mRunCont.setText(text);
                        nItem.setFnRule(text);
                    });
                    break;
                default:
            }

        });

        root.findViewById(R.id.addevent).setOnClickListener(v -> {
            addEvent(null);
        });

    }

    /**
     * 通过值初始化
     * @param id
     */
    public void inin(int id){
        // Loads by primary key; if no record comes back, the overload below returns early and
        // leaves the editor unchanged.
        inin(LitePal.find(BfnSql.class,id));
    }

    /**
     * 通过状态初始化
     * @param item
     */
    @SuppressLint("SetTextI18n")
    public void inin(BfnSql item){
        // 错误检查
        if(item == null) return;
        // 给正在编辑的item赋值
        this.nItem = item;
        // 初始化其他项目
        mName.setText(item.getName());
        mInfo.setText(item.getInfo());
        // Integer.toString assumes getVersion returns a primitive int.
        mVersion.setText(Integer.toString(item.getVersion()));
        mAuthor.setText(item.getAuthor());
        mZ.setText(String.valueOf(item.getZ()));

        // Runs after nItem is replaced, so the label and summary reflect the loaded rule.
        setRunType(item.getFnType());

        // Both lists are rebuilt from the record, with the sentinel appended last as init does.
        mKeywordList.clear();
        for(String s:item.getKeywords()){
            mKeywordList.add(new ItemList(s));
        }
        mKeywordList.add(new ItemList("  + "));

        mTipsList.clear();
        for(String s:item.getTipskeys()){
            mTipsList.add(new ItemList(s));
        }
        mTipsList.add(new ItemList("  + "));

        // Each evs entry is one BfnReplyItem as JSON and gets its own sub-editor.
        if(nItem.getEvs() != null)
            for (String s:nItem.getEvs()) {
                addEvent(new Gson().fromJson(s,BfnReplyItem.class));
            }
    }

    /**
     * Returns nItem when the LitePal save succeeds and null when it fails, after showing a message
     * either way.
     */
    public BfnSql save(){

        if(nItem == null) nItem = new BfnSql();

        nItem.setName(mName.getText().toString());
        nItem.setInfo(mInfo.getText().toString());
        nItem.setAuthor(mAuthor.getText().toString());

        nItem.setVersion(UText.toInt(mVersion.getText().toString()));
        nItem.setZ(UText.toInt(mZ.getText().toString()));

        // 保存处理关键词
        List<String> keys = new ArrayList<>();
        // Keeps the first copy of each name: [a, b, a, "  + "] becomes [a, b, "  + "], and
        // removing the last entry leaves [a, b].
        loop:for(ItemList itemList:mKeywordList.getList()){
            String key = itemList.name;
            for(String s:keys){
                if(key.equals(s)) continue loop;
            }
            keys.add(key);
        }
        // Drops the sentinel and depends on it still being the final distinct name.
        keys.remove(keys.size()-1);
        nItem.setKeywords(keys);

        // 保存处理提示关键词
        List<String> tips = new ArrayList<>();
        loop2:for(ItemList itemList:mTipsList.getList()){
            String key = itemList.name;
            for(String s:tips){
                if(key.equals(s)) continue loop2;
            }
            tips.add(key);
        }
        tips.remove(tips.size()-1);
        nItem.setTipskeys(tips);

        // 保存处理签名
        // 构建签名
        if(J.empty(nItem.getSign())){
            nItem.setSign(BugUtils.getSige(nItem));
        }

        // 保存处理回复事件
        if(nReplyEventList.size()>0 || nItem.getEvs() != null){
            nItem.setEvs(new ArrayList<String>());
            for(BfnReplyEr item:nReplyEventList){
                // Each editor's save result is serialized into one JSON string per event.
                item.save();
                nItem.getEvs().add(new Gson().toJson(item.save()));
            }
        }

        // 保存数据
        if(nItem.save()){
            M.echo("保存成功");
            MFn.refreshBugfun();
            return nItem;
        }else{
            M.echo("保存失败");
        }
        return null;

    }




    /**
     * Saves first and stops if that fails. The dialog suggests name + ".m2" and the configured
     * directory, then writes the saved record's JSON there.
     */
    private void saveJson(){
        BfnSql actItem = save();
        if(actItem == null) return;
        JenDia.input(getContext(), "导出技能", "文件名称", "导出目录", actItem.getName() + ".m2", MyApp.config.e3Page, "导出", "取消", (title, dir) -> {
            if(J.empty(title)||J.empty(dir)){
                M.echo("标题或导出目录不可为空");
                return;
            }

            // 生成JSON

            String json = new Gson().toJson(actItem);
            // CnFile.outTextFile reports through its boolean whether the file was written.
            if(CnFile.outTextFile(dir,title,json)){
                M.echo("导出成功");
            }else{
                M.echo("导出失败");
            }

        });

    }

    /**
     * 更新设置类型
     * @param type
     */
    private void setRunType(int type){
        // Sets the label and stores the type on nItem. Types 1 and 2 look up the stored rule as an
        // engine sign or a Q item MD5 and show its name, or a "data lost" text when nothing is
        // found. Type 3 shows the rule text as is.
        mRunType.setText(BfnType.valueOf(type));
        nItem.setFnType(type);

        switch (type) {
            case 0:
                mRunCont.setText("点击编辑");
                break;
            case 1:
                String cont = nItem.getFnRule();
                EngineSql engine = EngineUtils.getItemSign(cont);
                if(engine != null)
                    mRunCont.setText(engine.name);
                else mRunCont.setText("数据弄丢了");
                break;
            case 2:
                cont = nItem.getFnRule();
                QSql qSql = QUtils.getItemMD5(cont);
                if(qSql != null)
                    mRunCont.setText(qSql.getName());
                else mRunCont.setText("数据弄丢了");
                break;
            case 3:
                cont = nItem.getFnRule();
                mRunCont.setText(cont);
                break;
        }
    }

    /**
     * Builds a reply sub-editor, filled from item when one is given. Its delete button asks for
     * confirmation and then removes it from both the list and the frame, so both stay in step.
     */
    private void addEvent(BfnReplyItem item){
        BfnReplyEr er = new BfnReplyEr(ctx);
        if(item != null)
            er.inin(item);
        er.findViewById(R.id.del).setOnClickListener((view) ->{
            DiaTools.text(getContext(), null, "删除此回复事件", "确定", "取消", (dialog, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    nReplyEventList.remove(er);
                    nEventFrame.removeView(er);
                    er.removeAllViews();
                }
            });
        } );
        nEventFrame.addView(er);
        nReplyEventList.add(er);
    }

}
