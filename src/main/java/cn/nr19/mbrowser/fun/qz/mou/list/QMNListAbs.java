/*
 * Base view for list modules: it stores click and long-click listeners, a descending-order flag
 * and a touch position, and routes item taps either to a registered listener or to default page
 * loading. A long press with no listener shows a five-entry menu at nDownPositionX and
 * nDownPositionY. Query methods such as getSize, get and getName return empty defaults here, so
 * list contents come from subclasses.
 */
package cn.nr19.mbrowser.fun.qz.mou.list;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.event.OnQListItemClickListener;
import cn.nr19.mbrowser.fun.qz.en.ui.QMNAbs;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.qlist.QListItem;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.core.PageUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public abstract class QMNListAbs extends QMNAbs {


    /**
     * Coordinates where the long-press menu is placed; nothing in this class assigns them, so a
     * subclass has to record the touch point.
     */
    protected float nDownPositionX;
    protected float nDownPositionY;
    public boolean isDesc;// 顺序与倒序
    public OnQListItemClickListener nListItemClickEvent;

    public OnQListItemClickListener nOnItemLongClickListener;
    public QMNListAbs(Context ctx) {
        super(ctx);
    }

    //******************************
    // 设置列表项被点击时的监听
    //******************************
    public void setOnItemClickListener(OnQListItemClickListener nListItemClickEvent) {
        this.nListItemClickEvent = nListItemClickEvent;
    }
    //******************************
    // 设置列表项被长按时的监听
    //******************************
    public void setOnItemLongClickListener(OnQListItemClickListener nOnItemLongClickListener) {
        this.nOnItemLongClickListener = nOnItemLongClickListener;
    }


    //******************************
    // 打开点击的内容
    //******************************
    public void onClickItem(int i, QItem item, QnHost q, String name) {
        // A registered listener fully replaces the default load; it receives the index, host and
        // name but not the QItem.
        if(nListItemClickEvent!=null){
            nListItemClickEvent.onClick(i,q,name);
            return;
        }
        PageUtils.load_qn(item,name,q);
    }
    //******************************
    // 长按时显示操作菜单
    //******************************
    public void onLongClickItem(int i, QItem item, QnHost q, String name) {
        // A registered long-click listener suppresses the menu entirely.
        if(nOnItemLongClickListener!=null){
            nOnItemLongClickListener.onClick(i,q,name);
            return;
        }

        DiaTools.redio_mini(getContext(), nDownPositionX, nDownPositionY, which -> {
            // url is read once from the host's vars and shared by the browser-box, copy and
            // external-app entries.
            String url = QMUtils.getValue(q.vars, "url");

            // which is the index into the label array below: 0 calls load_qn with true, 1 loads
            // url through MFn.loadUrl, 2 shows vars and source, 3 copies url, 4 passes url to
            // another app.
            switch (which){
                case 0:{
                    PageUtils.load_qn(item, name, q,true);
                    break;
                }
                case 1:{
                    if(url==null||url.isEmpty()){
                        M.echo("打开失败，链接为空");break;
                    }
                    MFn.loadUrl(url,false);
                    break;
                }
                case 2:{
                    StringBuilder sb = new StringBuilder();
                    // Each var becomes its a and v joined by a full-width colon plus a blank line;
                    // button 1 of this dialog opens q.code, and button 1 of that dialog copies it.
                    for (OItem oItem : q.vars) {
                        sb.append(oItem.a).append("：").append(oItem.v).append("\n\n");
                    }
                    JenDia.text(getContext(), null, sb.toString(), "确定", "源码",
                            (which1, dialog) -> {
                                if(which1==1){
                                    JenDia.text(getContext(), null, q.code, "确定", "复制源码"
                                            , (position, dialog1) -> {
                                                if(position==1){
                                                    M.echo("复制完毕");
                                                    Fun.system_copy(getContext(), q.code);
                                                }
                                            });
                                }
                            });
                    break;
                }
                case 3:{
                    if(url==null||url.isEmpty()){
                        M.echo("URL为空");return;
                    }
                    Fun.system_copy(MyApp.getAty(),url);
                    M.echo("已复制置剪辑版");
                    break;
                }
                case 4:{
                    // url is passed even when null or empty; the message appears whenever openLink
                    // returns false.
                    if(!M.openLink(getContext(),url)){
                        M.echo("没有可用软件");
                    }
                }
            }
        }, new String[]{"新窗口打开","浏览框打开","详细数据","复制链接","调用其它软件开启"});
    }

    /**
     * Only the flag changes here; getIndex applies it on each lookup.
     */
    public void desc(boolean n){
        isDesc = n;
    }
    public void setSelected(int pos){}
    public void setSelected2(int pos){}
    public void cancelSelect(){}
    public int getCurSelect(){
        return 0;
    }
    public QListItem get(int i){
        return null;
    }



    public List<ItemList> getList(){
        return new ArrayList<>();
    }
    public int getIndex(int i){
        // With isDesc set, positions mirror: for size 10, index 0 maps to 9 and 9 to 0; with the
        // base getSize of 0, index 0 maps to -1.
        return !isDesc? i :getSize()-1 -i;
    }

    public int getSize(){
        return 0;
    }

    public String getName(int i){
        return null;
    }
    public QnHost getItemHost(int i){
        return null;
    }

}
