/*
 * Fills the light-site editor from a stored QSql record and writes the edited fields back to it.
 * inin converts the record into a QItem, copies its text fields into the widgets inherited from
 * QRPageImpl, and rebuilds the interface, module and variable lists through addMou and addVar.
 * save reads those same widgets, plus every module and variable view, into a fresh QItem and
 * stores it with QUtils.save against nItem. debug saves first, then converts nItem again to open
 * the module currently being edited. The widgets are found in QRPageImpl.onStart, so inin must run
 * after that.
 */
package cn.nr19.mbrowser.fun.qz.er;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.er.mou.QRMouView;
import cn.nr19.mbrowser.fun.qz.var.QRVView;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;

import org.litepal.LitePal;

@SuppressLint("ViewConstructor")
public class QRPage extends QRPageImpl {

    public QRPage(@NonNull MainActivity context) {
        super(context);
    }


    /**
     * Looks up the record by database id through LitePal. When no row matches, nothing is loaded
     * and the page keeps its current contents.
     */
    public void inin(int id){
        QSql nItem = LitePal.find(QSql.class,id);
        if(nItem != null) {
            inin(nItem);
        }
    }

    /**
     * 载入模板
     * @param nItem 模板对象
     */
    @SuppressLint("SetTextI18n")
    public void inin(QSql nItem){
        this.nItem = nItem;
        // The converted item supplies inq, ine and the interface, module and variable lists. Name,
        // info, version and sign are read from the record itself.
        final QItem item = QUtils.tQSql2QItem(nItem);
        mName.setText(this.nItem.getName());
        mInfo.setText(this.nItem.getInfo());
        mVersion.setText(Integer.toString( this.nItem.getVersion()));
        mSign.setText(this.nItem.getSign());
        // Replaces the sign click handler set in initMenu. Confirming (i == 0) derives a sign from
        // the loaded item through QUtils.getSign instead of hashing the current time.
        mSign.setOnClickListener(view -> {
            M.echo2(ctx, "是否确认更换标识？", (i, a) -> {
                if (i == 0) {
                    mSign.setText(QUtils.getSign(item));
                }
            });
        });

        mInHome.setText(item.inq);
        mInSearach.setText(item.ine);
        // Each OItem becomes an EdListItem, with a as its name and v as its value. save maps them
        // back the same way.
        if(item.ins != null)
            for(OItem oItem : item.getIns()){
                EdListItem edItem = new EdListItem();
                edItem.name = oItem.a;
                edItem.value = oItem.v;
                mInList.add(edItem);
            }

        // Modules and variables are only listed here, not shown. The frame stays empty until one
        // is picked from the menu.
        if(item.getMous() != null)
            for(QMItem mItem : item.getMous()){
                addMou(mItem);
            }

        if(item.getVars() != null)
            for(QVItem var : item.getVars()){
                addVar(var);
            }
    }

    @Override
    public QItem save(){
        // A missing record means the page is creating a new site, so a fresh QSql is made to
        // receive the saved item.
        if(nItem == null) {
            nItem = new QSql();
        }
        QItem item = new QItem();
        item.setName(mName.getText().toString());
        item.setInfo(mInfo.getText().toString());
        item.setVersion(UText.toInt(mVersion.getText().toString()));
        item.setSign(mSign.getText().toString());
        //生成一个
        if(J.empty(item.getSign())){
            // An empty sign field gets a generated sign. It is derived from the item built so far,
            // which at this point holds only name, info and version.
            item.setSign(QUtils.getSign(item));
        }

        // The saved item is always marked with core version 3, whatever the loaded record held.
        item.setCoreVersion(3);
        item.ine = mInSearach.getText().toString();
        item.inq = mInHome.getText().toString();
        // The interface, module and variable lists are rebuilt from scratch on every save, so
        // entries removed in the editor are dropped from the stored item.
        item.ins = new ArrayList<>();
        for(EdListItem edItem : mInList.getList()){
            item.ins.add(new OItem(edItem.name,edItem.value));
        }

        item.mous = new ArrayList<>();
        for(QRMouView mView : nMouList){
            // A module view whose save returns null is skipped rather than failing the whole save.
            // Variables below are handled the same way.
            QMItem mou = mView.save();
            if(mou != null) {
                item.mous.add(mou);
            }
        }

        item.vars = new ArrayList<>();
        for(QRVView vView : nVarList){
            QVItem vItem = vView.save();
            if(vItem != null){
                item.vars.add(vItem);
            }
        }

        //保存
        if(QUtils.save(nItem,item)){
            M.echo("保存成功");
            // The built item is returned only when storing succeeds. On failure the method returns
            // null, and the long-press export in QRPageImpl then has nothing to export.
            return item;
        }else {
            M.echo("保存失败");
            return null;
        }

    }

    @Override
    public void debug() {
        //当前必须是模块编辑界面
        if(nCutView instanceof QRMouView ){
            // Runs only while a module editor is in the frame. The current edits are saved first,
            // and the module is then reopened by its sign from the freshly converted nItem.
            save();
            //加载模块编辑
            QRMouView mouView = (QRMouView)nCutView;
            PageUtils.load_qn(
                        QUtils.tQSql2QItem(nItem),
                    mouView.getSign(),
                    null);
        }
    }
}
