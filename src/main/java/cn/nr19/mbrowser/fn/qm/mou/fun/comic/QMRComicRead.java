/*
 * Editor panel for the comic reader module. init creates an empty QMComicRead. The constructor
 * then builds a one-row attribute list, whose click sets the column count, and registers the
 * "list" and "content" interfaces with the same keys QMNComicRead reads. getAttr returns nAttr as
 * JSON, so a column count of 4 is saved as {"colu":4} and becomes rowSize 4 when the reader opens.
 */
package cn.nr19.mbrowser.fn.qm.mou.fun.comic;

import android.app.Activity;
import android.view.View;

import cn.nr19.mbrowser.fn.qm.edit.QMouViewInterfaceItem;
import cn.nr19.mbrowser.fn.qm.edit.QmEditorMouListener;
import cn.nr19.mbrowser.fn.qm.mou.QmMouEditorContentInterface;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

public class QMRComicRead extends QmMouEditorContentInterface {

    QMComicRead nAttr;

    public QMRComicRead(Activity ctx, QmEditorMouListener nEvent) {
        super(ctx, nEvent);

        // This must run before ininAttr(String), which reads row 0 of mAttr and would fail if the
        // list were not built.
        ininAttr();

        ininIn();
    }

    @Override
    protected void init() {
        nAttr = new QMComicRead();
    }

    public void ininAttr(){
        mAttr = new EdListView(ctx);
        mAttr.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position){
                    case 0:
                        // Position 0 is the only row; UText.toInt converts the entered text and
                        // the result is stored in nAttr.colu.
                        DiaTools.input_num(ctx, "目录列数", "建议按源标题长度适配", new DiaTools.OnDiaListener() {
                            @Override
                            public void enter(String value, String extra) {
                                nAttr.colu = UText.toInt(value);
                            }
                        });
                        break;
                }
            }
        });
        mAttr.add(new EdListItem("目录列数"));
        nEvent.setAttr(mAttr);
    }

    @Override
    public void ininAttr(String attr) {
        try {
            // On a parse failure, or a null or empty attr, the previous nAttr stays.
            QMComicRead parsed = new Gson().fromJson(attr, QMComicRead.class);
            if (parsed != null) nAttr = parsed;
        }catch (Exception e){

        }
        if(nAttr !=null){
            // The stored column count is shown in the single row, and re() then refreshes the list
            // so the value appears.
            mAttr.get(0).value = UText.to(nAttr.colu);
        }
        mAttr.re();
    }

    public void ininIn(){
        // 章节接口
        QMouViewInterfaceItem itemList = new QMouViewInterfaceItem();
        itemList.name="章节";
        itemList.sign="list";
        itemList.values = new ArrayList<>();
        itemList.values.add(new EdListItem("list","表项"));
        itemList.values.add(new EdListItem("name","标题"));
        itemList.values.add(new EdListItem("url","地址"));
        itemList.values.add(new EdListItem("next","下页"));

        // 正文接口
        QMouViewInterfaceItem readInsItem = new QMouViewInterfaceItem();
        readInsItem.name="正文";
        readInsItem.sign="content";
        readInsItem.values = new ArrayList<>();
        readInsItem.values.add(new EdListItem("list","图片列表"));
        readInsItem.values.add(new EdListItem("img","图片地址"));
        readInsItem.values.add(new EdListItem("next","下页"));
        readInsItem.values.add(new EdListItem("last","终页"));

        // Both interfaces are passed in one call, chapters first and content second.
        nEvent.setIns(
                itemList,
                readInsItem
        );
    }

    @Override
    public String getAttr() {
        // This replaces the base method, which would serialize the list view, so the saved
        // attribute has the QMComicRead shape that QMNComicRead parses.
        return new Gson().toJson(nAttr);
    }
}
