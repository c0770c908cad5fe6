/*
 * Edits one function record stored as a BfnSql through LitePal: name, info, version, author, a
 * number mZ, keyword and tips lists, a trigger type from 0 to 3 with its rule, and reply events
 * each edited by a child BfnReplyEr. inin(id) loads a record, inin(BfnSql) fills the widgets, and
 * save reads everything back into the same object, persists it and reloads the function list.
 * Export either writes the record as JSON to a file or hands it to KoulingUtils; both call save
 * first. Each word list ends with a "  + " row that opens the add dialog, and save strips that
 * last row.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn.er;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.data.widget.DataSelector;
import cn.nr19.mbrowser.core.nrz.NrzEr;
import cn.nr19.mbrowser.core.nrz.NrzItem;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.function.bnr.BugUtils;
import cn.nr19.mbrowser.frame.function.bnr.bfn.BfnType;
import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.YListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BunfunEr extends FrameLayout {

    /**
     * Starts as a new record until inin replaces it; save writes the widget values into this
     * object before persisting it.
     */
    public BfnSql nItem;

    private View mRoot;

    private EditText mName;
    private EditText mInfo;
    private EditText mVersion;
    private EditText mAuthor;
    private EditText mZ;

    private YListView mKeywordList;
    private YListView mTipsList;


    private TextView mRunType;
    private TextView mRunCont;

    //回复事件
    private LinearLayout nEventFrame;
    /**
     * Child editors in display order, kept in step with nEventFrame's children; save serialises
     * each one into evs.
     */
    private List<BfnReplyEr> nReplyEventList = new ArrayList<>();


    public Activity ctx;

    public BunfunEr(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        init();
    }

    private void init() {
        nItem = new BfnSql();
        //填充布局
        mRoot = inflate(getContext(), R.layout.bug_fun_editor_g2,this);

        nEventFrame = (LinearLayout) mRoot.findViewById(R.id.eventFrame);

        mName = (EditText) mRoot.findViewById(R.id.name);
        mInfo = (EditText) mRoot.findViewById(R.id.info);
        mVersion = (EditText) mRoot.findViewById(R.id.version);
        mAuthor = (EditText) mRoot.findViewById(R.id.author);
        mZ = (EditText) mRoot.findViewById(R.id.z);

        //保存
        mRoot.findViewById(R.id.btSave).setOnClickListener(v->{
            save();
        });
        //导出
        mRoot.findViewById(R.id.btSave2).setOnClickListener(view -> {
            // Places the export menu 45 dp down, converted to pixels for the screen density.
            int h = Fun.dip2px(getContext(),45);
            DiaTools.redio_mini(App.getCtx(),-1.0F,h,i -> {
                if(i == 0) {
                    // Writing a file needs the external storage write permission; saveJson only
                    // runs once it is granted.
                    Pw.get(isOk->{
                        if(!isOk) {
                            App.echo("导出失败，没有文件写出权限！");
                        }else {
                            saveJson();
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }else if( i == 1) {
                    try {
                        // save persists first; if it returns null, the following call throws and
                        // the catch reports the failure.
                        BfnSql sql = save();
                        String ss = new Gson().toJson(sql);
                        KoulingUtils.dia(ctx,KoulingUtils.enBugfn(sql.getName(),ss));
                    }catch (Exception e){
                        Out.out(-2,"生成口令失败",e.toString(),null);
                    }
                }
            },new String[]{"导出文件","生成口令"});
        });

        //展示关键词列表
        mKeywordList = (YListView) mRoot.findViewById(R.id.keyList);
        mKeywordList.inin(R.layout.bug_fun_item_keyword);
        mKeywordList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            // The last row is the "  + " placeholder; a new word is inserted just before it so the
            // placeholder stays last.
            if(i == mKeywordList.getList().size()-1) {
                DiaTools.input(getContext(), "添加响应词", "",
                        (s, s1) -> {
                            // Empty input adds nothing.
                            if(J.empty(s))return;
                            mKeywordList.add(mKeywordList.getList().size()-1,new ItemList(s));
                        });
            }else {
                DiaTools.list(getContext(), "响应词", "取消",
                        (dialog, list, s, which) -> {
                            if(which == 0) {
                                DiaTools.input(getContext(),"关键词编辑", null,mKeywordList.getName(i),
                                        (name, grp) ->{
                                            if(J.empty(name))return;
                                            // Renaming changes the row's ItemList in place, and
                                            // re(i) refreshes only that row.
                                            mKeywordList.get(i).name = name;
                                            mKeywordList.re(i);
                                        });
                            }else if(which == 1){
                                mKeywordList.delItem(i);
                            }

                        },new String[]{"编辑","删除"});
            }
        });
        // The placeholder is added after setup so an empty list still shows the add entry.
        mKeywordList.add(new ItemList("  + "));

        //展示提示词列表
        mTipsList = (YListView) mRoot.findViewById(R.id.tipslist);
        mTipsList.inin(R.layout.bug_fun_item_keyword);
        mTipsList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            // Same placeholder scheme as the keyword list, but the edit menu opens at the tapped
            // row instead of as a titled list.
            if(i == mTipsList.getList().size()-1) {
                DiaTools.input(getContext(), "添加提示词", "",
                        (s, s1) -> {
                    if(J.empty(s))return;
                    mTipsList.add(mTipsList.getList().size()-1,new ItemList(s));
                });
            }else {
                //编辑
                DiaTools.redio_mini(getContext(),UView.getX(view),UView.getY(view),(which)->{
                    if(which == 0) {
                        DiaTools.input(getContext(),"关键词编辑", null,mTipsList.getName(i),
                                (name, grp) ->{
                                    if(J.empty(name))return;
                                    mTipsList.get(i).name = name;
                                    mTipsList.re(i);
                                });
                    }else if(which == 1){
                        mTipsList.delItem(i);
                    }

                },new String[]{"编辑","删除"});
            }
        });
        mTipsList.add(new ItemList("  + "));

        mRunType = (TextView) mRoot.findViewById(R.id.runtype);
        //添加触发类型
        mRoot.findViewById(R.id.runtypebt).setOnClickListener(view -> {
            //选择类型提示
            List<IListItem> iList = BfnType.getIList(0, 1,2,3);

            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view),iList,
                    i -> {
                        int fnType = iList.get(i).id;
                        // Picking the current type again keeps the rule; a real change clears it
                        // before setRunType redraws the label.
                        if (fnType == nItem.getFnType()) return;
                        nItem.setFnRule(null);
                        setRunType(fnType);
                    });
        });
        //编辑运行内容
        mRunCont = (TextView) mRoot.findViewById(R.id.runrule);
        mRoot.findViewById(R.id.runrulebt).setOnClickListener(view->{
            switch (nItem.getFnType()) {
                case 0:
                    // The type 0 rule is NrzItem JSON edited by NrzEr; an unparsable rule opens
                    // the editor empty.
                    NrzEr er = new NrzEr();
                    NrzItem item = null;
                    try {
                        item = new Gson().fromJson(nItem.getFnRule(), NrzItem.class);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    er.inin(item,nrzItem->{
                        nItem.setFnRule(new Gson().toJson(nrzItem));
                    },6);
                    er.show();
                    break;
                case 1:
                case 2:
                    // Types 1 and 2 pick an entry from DataSelector: its t field becomes the rule
                    // and its name is shown. Type 1 opens the selector with 6, type 2 with 5.
                    DataSelector selector = new DataSelector();
                    selector.setOnSelectedListener((list, i) -> {
                        // A null selection leaves the rule unchanged.
                        if(list == null) return;

                        nItem.setFnRule(list.t);
                        mRunCont.setText(list.name);
                    });
                    if(nItem.getFnType() == 1)
                    selector.show(6);
                    else selector.show(5);

                    break;
                case 3:
                    TextEditor.show(TextEditor.TIPS_TEXT,"输出文本", mRunCont.getText().toString(),fnRule->{
                        mRunCont.setText(fnRule);
                        nItem.setFnRule(fnRule);
                    });
                    break;
            }
        });

        mRoot.findViewById(R.id.addevent).setOnClickListener(view -> addEvent(null));
    }

    public void inin(int id) {
        // The looked-up record goes straight to the overload below, which ignores null.
        inin(LitePal.find(BfnSql.class,id));
    }
    public void inin(BfnSql nItem) {
        if(nItem == null )return;
        this.nItem = nItem;

        mName.setText(nItem.getName());
        mInfo.setText(nItem.getInfo());
        // Version and mZ are ints shown as text; save parses them back with UText.toInt.
        mVersion.setText(Integer.toString(nItem.getVersion()));
        mAuthor.setText(nItem.getAuthor());
        mZ.setText(String.valueOf(nItem.getZ()));
        setRunType(nItem.getFnType());

        // Both lists are rebuilt from the record, with the placeholder appended last again.
        mKeywordList.clear();
        for (String s :nItem.getKeywords()) mKeywordList.add(new ItemList(s));
        mKeywordList.add(new ItemList("  + "));

        mTipsList.clear();
        for (String s :nItem.getTipskeys()) mTipsList.add(new ItemList(s));
        mTipsList.add(new ItemList("  + "));

        //初始化回复事件
        if(this.nItem.getEvs() != null ) {
            // Each stored event is a BfnReplyItem in JSON form and gets its own child editor
            // through addEvent.
            for (String ev : this.nItem.getEvs()) {
                addEvent(new Gson().fromJson(ev,BfnReplyItem.class));
            }
        }
    }

    public BfnSql save() {
        if(nItem == null)nItem = new BfnSql();
        nItem.setName(mName.getText().toString());
        nItem.setInfo(mInfo.getText().toString());
        nItem.setAuthor(mAuthor.getText().toString());
        nItem.setVersion(UText.toInt(mVersion.getText().toString()));
        nItem.setZ(UText.toInt(mZ.getText().toString()));

        List<String> keywords = new ArrayList<>();

        // Duplicates are dropped, and the first occurrence keeps its place: for example [a, b, a,
        // "  + "] becomes [a, b, "  + "], and the removal below leaves [a, b].
        for (ItemList i:mKeywordList.getList() ) {
            String name = i.name;
            boolean isHad = false;
            for (String s:keywords) {
                if (name.equals(s)) {
                    isHad = true;
                    break;
                }
            }
            if(!isHad)  keywords.add(name);
        }
        //去掉末尾的添加项
        keywords.remove(keywords.size()-1);
        nItem.setKeywords(keywords);

        List<String> tips = new ArrayList<>();
        for (ItemList i:mTipsList.getList()) {
            String name = i.name;
            boolean isHad = false;
            for (String s:tips) {
                if (name.equals(s)) {
                    isHad = true;
                    break;
                }
            }
            if(!isHad)  tips.add(name);
        }
        //去掉末尾的添加项
        tips.remove(tips.size()-1);
        nItem.setTipskeys(tips);

        //没有签名，生成一个
        if(J.empty( nItem.getSign() ))
            nItem.setSign(BugUtils.getSige(nItem));

        //回复事件
        if (nReplyEventList.size() > 0 || nItem.getEvs() != null) {
            // The stored events are rebuilt from the open editors on every save, so deleting every
            // editor clears them.
            nItem.setEvs(new ArrayList<>());
            for (BfnReplyEr er: nReplyEventList) {
                er.save();
                nItem.getEvs().add(new Gson().toJson(er.save()));
            }
        }

        //开始保存
        if(nItem.save()) {
            App.echo("保存成功");
            Manager.reloadBnrFunctionList();
            return nItem;
        }else {
            App.echo("保存失败");
        }
        return null;
    }



    /**
     * The file name defaults to the record name plus ".bnr", the directory to AppConfig.e3Page,
     * and the file content is the whole record as JSON.
     */
    private void saveJson() {
        BfnSql sql = save();
        if(sql == null) return;
        DiaTools.input(getContext(), "导出技能", "文件名称","导出目录",sql.getName()+".bnr",
                 AppConfig.e3Page, "导出","取消",
                (t,s)-> {
                    // If either field is empty, nothing is written.
                    if(J.empty(t) || J.empty(s)) {
                        App.echo("标题或导出目录不可为空");
                        return;
                    }
                    boolean b = UFile.outTextFile(s,t,new Gson().toJson(sql));
                    if (b)  App.echo("导出成功");
                    else App.echo("导出失败");
                });
    }




    private void setRunType(int fnType) {
        mRunType.setText(BfnType.valueOf(fnType));
        nItem.setFnType(fnType);
        // Sets the rule label. Type 1 looks the rule up with EngineUtils.getItemSign and type 2
        // with QUtils.getItemMD5, showing the found name or a lost-data notice when the lookup
        // returns null. Type 3 shows the text itself.
        switch (fnType) {
            case 0:
                mRunCont.setText("点击编辑");
                break;

            case 1:
                EngineSql items = EngineUtils.getItemSign(nItem.getFnRule());
                if(items == null) {
                    mRunCont.setText("数据弄丢了");
                }else {
                    mRunCont.setText(items.name);
                }
                break;

            case 2:
                QSql items2 = QUtils.getItemMD5(nItem.getFnRule());
                if(items2 == null) {
                    mRunCont.setText("数据弄丢了");
                }else {
                    mRunCont.setText(items2.getName());
                }
                break;

            case 3:
                mRunCont.setText(nItem.getFnRule());
                break;

        }
    }

    /**
     * Creates a child editor, loads item when one is given (null gives a blank type 0 event),
     * wires its delete button, and appends the editor to both the frame and nReplyEventList.
     */
    private void addEvent(BfnReplyItem item) {
        BfnReplyEr er = new BfnReplyEr(ctx);
        if(item != null)er.inin(item);

        er.findViewById(R.id.del).setOnClickListener(view->{
            DiaTools.text(getContext(),null,
                    "删除此回复事件","确定","取消",
                    (i, di) -> {
                        if(i == 0) {
                            // Removing the editor from the list as well as the frame keeps the
                            // deleted event out of the next save.
                            nReplyEventList.remove(er);
                            nEventFrame.removeView(er);
                            er.removeAllViews();
                        }
            });

        });

        nEventFrame.addView(er);
        nReplyEventList.add(er);
    }
}
