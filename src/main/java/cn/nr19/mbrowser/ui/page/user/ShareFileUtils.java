/*
 * Walks the user through sharing a locally stored item. The constructor opens a dialog to pick a
 * file kind, and setFile2 then lists the matching LitePal records. getFile turns the chosen record
 * into an SFileItem and hands it to post. post refuses a sign already present in the given
 * share-record list; otherwise it uploads through SShareUtils with the token, the kind code in
 * nType and the listener. nType is the state carried between the two dialogs and the upload, and
 * it starts at type_text so the kind dialog is shown first.
 */
package cn.nr19.mbrowser.ui.page.user;

import android.app.Activity;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.BfnSql;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.user.share.SFileItem;
import cn.nr19.mbrowser.ui.page.user.share.SShareUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class ShareFileUtils implements SFileType {

    /**
     * Records this user has already shared; post compares each entry's t field with a new file's
     * sign to block duplicate shares.
     */
    private List<ItemList> nShareRecordList;

    /**
     * Kind code of the file being shared. 0 (type_text) means no kind has been picked yet, and
     * setFile2 only builds lists for type_qz, type_msou or type_nrbug.
     */
    private int                 nType   =   type_text;
    private String              token;
    private OnBooleanEvent      nListener;
    public Activity ctx;

    /**
     * Stores the context, token, listener and record list before calling setFile, because the
     * dialogs and post read them.
     */
    public ShareFileUtils(Activity ctx,List<ItemList> list, String token, OnBooleanEvent listener){
        this.ctx                                    =   ctx;
        this.token                                  =   token;
        this.nListener                              =   listener;
        this.nShareRecordList                       =   list;
        setFile();
    }

    private void setFile() {

        // Dialog options in index order 0, 1, 2, mapped below to type_qz, type_msou and
        // type_nrbug.
        final String[] ss = {"轻站", "快搜", "小虫技能"};
        if(nType == 0){
            DiaTools.redio2(ctx, "选择文件类型", (i)->{
                switch (i){
                    case 0:
                        nType = type_qz;
                        break;
                    case 1:
                        nType = type_msou;
                        break;
                    case 2:
                        nType = type_nrbug;
                        break;
                }
                // An index outside 0 to 2 leaves nType at 0, so the second dialog is not opened.
                if(nType != 0){
                    setFile2();
                }
            }, ss);
        }else{
            setFile2();
        }
    }

    private void setFile2() {
        List<ItemList> itemLists = null;
        switch (nType){
            case type_qz:
                itemLists = getQzList();
                break;
            case type_msou:
                itemLists = getMSouList();
                break;
            case type_nrbug:
                itemLists = getNrList();
                break;
        }
        // No list is built for any other kind, so nothing is shown.
        if(itemLists == null)
            return;

        // Effectively final copy so the lambda below can capture it.
        final List<ItemList> nitemLists = itemLists;
        DiaTools.redio2(ctx, "选择文件", itemLists, (i)->{
            // Checks the callback index against the list bounds; with 3 rows, only indexes 0 to 2
            // go on to the upload.
            if(i >= 0 && i < nitemLists.size()){
                // Takes the kind from the chosen row, so the upload is tagged with the same code
                // that getFile uses to pick the table.
                nType = nitemLists.get(i).type2;
                post(getFile(nitemLists.get(i)));
            }
        });
    }

    /**
     * Uploads d unless it is null (the read failed) or its sign matches an earlier share's t. For
     * example, sign "abc" with a record whose t is "abc" shows a message and stops.
     */
    public void post(SFileItem d){
        if(d == null){
            M.echo2("读取文件失败");
            return;
        }
        for(ItemList list : nShareRecordList){
            if(d.sign.equals(list.t)){
                M.echo2("您已分享过相同应用，如果需要更新请单击对应的分享。 如果已做修改，请重置标识后分享。");
                return;
            }
        }
        SShareUtils.post(ctx, token, nType, d, nListener);
    }

    /**
     * Loads the row for itemList.id from the table chosen by type2, copies its name, sign and
     * version, and stores a Gson JSON form as bytes in obj. Returns null for an unknown kind, a
     * missing qz or nrbug row, or a conversion that yields null.
     */
    public static SFileItem getFile(ItemList itemList){
        SFileItem  fileItem = new SFileItem();
        switch (itemList.type2){
            case type_qz:{
                QSql sql = LitePal.find(QSql.class, itemList.id);
                if(sql == null) return null;
                // Converts the row to a QItem first; the JSON of this QItem, not the raw row, is
                // what gets shared.
                QItem qitem = QUtils.tQSql2QItem(sql);
                if(qitem != null){
                    fileItem.name = qitem.name;
                    fileItem.sign = qitem.sign;
                    fileItem.version = qitem.version;
                    fileItem.obj = new Gson().toJson(qitem).getBytes();
                    return fileItem;
                }
                break;
            }
            case type_msou:{
                EngineSql sql = LitePal.find(EngineSql.class, itemList.id);
                // The engine's value column holds MSouItem JSON. Sign and version come from that
                // JSON, while the name comes from the row.
                MSouItem msouitem = new Gson().fromJson(sql.value, MSouItem.class);
                if(msouitem != null){
                    fileItem.name = sql.getName();
                    fileItem.sign = msouitem.sign;
                    fileItem.version = msouitem.version;
                    fileItem.obj = new Gson().toJson(msouitem).getBytes();
                    return fileItem;
                }
                break;
            }
            case type_nrbug:{
                BfnSql bfnSql = LitePal.find(BfnSql.class, itemList.id);
                if(bfnSql == null) return null;
                fileItem.name = bfnSql.getName();
                fileItem.sign = bfnSql.getSign();
                fileItem.version = bfnSql.getVersion();
                // For this kind, the raw row itself is serialized.
                fileItem.obj = new Gson().toJson(bfnSql).getBytes();
                return fileItem;
            }

        }
        return null;
    }

    /**
     * Builds one row per stored QSql record, tagged type_qz so getFile reads the same table. msg
     * shows the version, so version 2 gives "v：2".
     */
    private List<ItemList> getQzList(){
        List<ItemList> lists = new ArrayList<>();
        List<QSql> tList = LitePal.findAll(QSql.class);
        for(QSql m : tList){
            ItemList tmp = new ItemList();
            tmp.type2 = type_qz;
            tmp.imgId = R.mipmap.ic_e2;
            tmp.id = m.getId();
            tmp.name = m.getName();
            tmp.msg = "v："+m.getVersion();
            lists.add(tmp);
        }

        return lists;
    }

    private List<ItemList> getMSouList(){
        List<ItemList> lists = new ArrayList<>();

        // Only engine rows with type 3 are offered.
        List<EngineSql> tList = LitePal.where("type=3").find(EngineSql.class);
        for(EngineSql m : tList){
            ItemList tmp = new ItemList();
            tmp.type2 = type_msou;
            tmp.id = m.getId();
            tmp.imgId = R.mipmap.ic_batch;
            tmp.name = m.getName();
            tmp.msg = "v："+m.getVersion();
            lists.add(tmp);
        }

        return lists;
    }

    private List<ItemList> getNrList(){
        List<ItemList> lists = new ArrayList<>();
        // Only rows with type 0 are offered.
        List<BfnSql> tList = LitePal.where("type=0").find(BfnSql.class);
        for(BfnSql m : tList){
            ItemList tmp = new ItemList();
            tmp.type2 = type_nrbug;
            tmp.id = m.getId();
            tmp.name = m.getName();
            tmp.imgId = R.mipmap.ic_app;
            tmp.msg = "v："+m.getVersion();
            lists.add(tmp);
        }
        return lists;
    }


}
