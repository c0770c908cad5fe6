/*
 * Editor page for a QSql record. set picks the record by id, load fills the form from it, and save
 * rebuilds a QItem from the form plus its module and variable views and writes it back. nItem,
 * mInfoList, mInList, nMouList and nValList are shared across these steps. set has to run before
 * load for stored data to appear; without it, save creates a new record. debug saves and then
 * launches the currently selected module view.
 */
package cn.nr19.mbrowser.frame.function.qz.edit;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QRMouView;
import cn.nr19.mbrowser.frame.function.qz.var.QRVView;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.list_ed.EdListItem;

import java.util.ArrayList;

import org.litepal.LitePal;

public class QRPage extends QRPageImpl {

    @Override
    protected void load() {
        super.load();
        // With no record set, the form keeps its defaults.
        if (nItem!=null){
            inin(nItem);
        }
    }

    public void set(int id){
        // LitePal.find returns null when no row has this id, which makes load skip filling and
        // save create a new QSql.
        nItem = LitePal.find(QSql.class, id);
    }

    private void inin(QSql qSql){
        // Module, input and variable lists come from the converted QItem, while the info fields
        // read nItem directly.
        QItem item = QUtils.tQSql2QItem(qSql);
        // 基本信息
        mInfoList.setValue(0,nItem.getName());
        mInfoList.setValue(1,nItem.getInfo());
        // Version is stored as an int and shown as text; save parses it back with UText.toInt.
        mInfoList.setValue(2,UText.to(nItem.getVersion()));
        mInfoList.setValue(3,nItem.getSign());
        // 入口
        mInHome.setText(item.inq);
        mInSearach.setText(item.ine);
        // 输入参数
        if (item.ins!=null)
            for (OItem oItem:item.getIns()){
                // Each input OItem becomes one editable row, with its a as the name and its v as
                // the value.
                EdListItem edListItem = new EdListItem();
                edListItem.name = oItem.a;
                edListItem.value = oItem.v;
                mInList.add(edListItem);
            }
        // 模块数据展示
        if (item.getMous()!=null)
            for (QMItem qmItem:item.getMous())
                addMou(qmItem);
        // 变量
        if (item.getVars()!=null)
            for (QVItem qvItem:item.getVars())
                addVar(qvItem);
    }

    @Override
    public QItem save(){
        // A page never given a record saves into a fresh QSql, kept in nItem so that later saves
        // and debug reuse it.
        if (nItem==null)
            nItem = new QSql();

        QItem qItem = new QItem();
        // 基本信息
        qItem.name = mInfoList.getValue(0);
        qItem.info = mInfoList.getValue(1);
        qItem.version = UText.toInt(mInfoList.getValueTd(2));
        qItem.sign = mInfoList.getValue(3);

        // An empty sign is derived from the QItem filled so far, so name, info and version must be
        // set before this step.
        if (J.empty(qItem.getSign())){
            qItem.setSign(QUtils.getSign(qItem));
        }

        // Core version is fixed at 5 on every save.
        qItem.setCoreVersion(5);
        // 搜索入口
        qItem.ine = mInSearach.getText().toString();
        qItem.inq = mInHome.getText().toString();
        // 输入参数
        qItem.ins = new ArrayList<>();
        for (EdListItem listItem:mInList.getList())
            qItem.ins.add(new OItem(listItem.name,listItem.value));

        qItem.mous = new ArrayList<>();
        for (QRMouView view:nMouList){
            QMItem qm = view.save();
            // Views whose save returns null are dropped rather than stored as null entries.
            if (qm!=null)
                qItem.mous.add(qm);
        }

        qItem.vars = new ArrayList<>();
        for (QRVView view:nValList){
            QVItem qv = view.save();
            if (qv!=null)
                qItem.vars.add(qv);
        }

        if (QUtils.save(nItem,qItem)){
            App.echo("保存成功");
        }
        else{
            // On failure the user sees a message and null is returned, so callers must check the
            // result.
            App.echo("保存失败");
            return null;
        }

        return qItem;
    }

    @Override
    public void debug(){
        // Only acts when the focused view is a module editor. It saves first so the run uses the
        // current form, then converts nItem again and starts that module by its sign.
        if (nCutView instanceof QRMouView){
            save();
            QRMouView qrMouView = (QRMouView) nCutView;
            Manager.load_qz(QUtils.tQSql2QItem(nItem),qrMouView.getSign(),null,false);
        }
    }

}
