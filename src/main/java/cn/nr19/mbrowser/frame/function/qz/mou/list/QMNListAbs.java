/*
 * Base for the views that show a module's result list. Subclasses override the model stubs, which
 * otherwise report an empty list, no selection and null items. A tap or long press goes to an
 * installed listener when there is one. Without a listener, a tap loads the next module level
 * through Manager.load_qz and a long press opens a five-entry action menu. isDesc reverses the
 * order through getIndex.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list;

import android.app.Activity;
import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.qlist.QListItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnQListItemClickListener;
import cn.nr19.mbrowser.frame.function.qz.run.ui.QMNAbs;
import cn.nr19.u.DiaTools;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.ArrayList;
import java.util.List;

public abstract class QMNListAbs extends QMNAbs {

    /** 所在界面（模块都由 QMRunUtils 以界面创建） */
    protected Activity ctx;

    public QMNListAbs(Context ctx) {
        super(ctx);
        // ctx stays null when the given Context is not an Activity; the menus below use
        // getContext() instead.
        if (ctx instanceof Activity) this.ctx = (Activity) ctx;
    }

    /**反向列表*/
    public boolean isDesc;
    /**
     * Anchor coordinates for the long-press menu.
     */
    protected float nDownPositionX;
    protected float nDownPositionY;

    public OnQListItemClickListener nListItemClickEvent;
    public OnQListItemClickListener nOnItemLongClickListener;

    public void setOnItemClickListener(OnQListItemClickListener event){
        nListItemClickEvent = event;
    }

    public void setOnItemLongClickListener(OnQListItemClickListener event){
        nOnItemLongClickListener = event;
    }

    /**=============================model*/

    public QnHost getItemHost(int p){ return null; };
    public int getSize(){ return 0; };
    public List<ItemList> getList(){ return new ArrayList<>(); };

    public String getName(int p){ return null; }

    public void setSelected(int p){}
    public void setSelected2(int p){}
    public void cancelSelect(){}

    public int getCurSelect(){return 0;}

    /******************************************************************************/

    public QListItem get(int position){ return null; }

    /**=============================view*/

    public void onClickItem(int position, QItem item, QnHost obj, String s) {

        // A set listener fully replaces the default load; it receives the position, host and
        // string but not the QItem.
        if(nListItemClickEvent != null) {
            nListItemClickEvent.onClick(position,obj,s);
            return;
        }

        //跳入下级目录模块
        Manager.load_qz(item,s,obj,false);
    }

    public void onLongClickItem(int position, QItem item, QnHost obj, String s) {
        // Same rule as for taps: a long-click listener suppresses the menu entirely.
        if(nOnItemLongClickListener != null) {
            nOnItemLongClickListener.onClick(position,obj,s);
            return;
        }

        DiaTools.redio_mini(getContext(), nDownPositionX, nDownPositionY, aLong -> {
                // Menu indices 0 to 4 follow the order of the label arguments at the end of the
                // call; url is read from the item's vars under "url" and may be null.
                String url = QMUtils.getValue(obj.vars,"url");
                switch (aLong){
                    case 0:
                        // Same call as a tap's default, but with true as the last argument,
                        // matching the new-window entry.
                        Manager.load_qz(item,s,obj,true);
                        break;
                    case 1:
                        if(url == null || url.isEmpty()) App.echo("打开失败，链接为空");
                        else Manager.load(url);
                        break;
                    case 2:{
                        StringBuilder sb = new StringBuilder();
                        // Each var becomes "name：value" followed by a blank line.
                        for (OItem entry : obj.vars) {
                            sb.append(entry.a). append("：").append(entry.v).append("\n\n");
                        }
                        DiaTools.text(getContext(), null, sb.toString(), "确定", "源码", (w, dia) -> {
                                // Choosing the entry reported as 1 ("源码") opens a second dialog
                                // with the raw obj.code, whose entry 1 copies it.
                                if(w==1){
                                    DiaTools.text(getContext(), null, obj.code, "确定", "复制源码", (which, dialog) -> {
                                            if(which==1){
                                                App.echo("复制完毕");
                                                Fun.system_copy(getContext(),obj.code);
                                            }
                                    });
                                }
                        });
                    }

                    break;
                    case 3:{
                        if(url == null || url.isEmpty()) App.echo("URL为空");
                        else {
                            Fun.system_copy(App.getCtx(), url);
                            App.echo("已复制置剪辑版");
                        }
                    }
                    break;
                    case 4:{
                        // Any exception thrown while opening is caught and shown as a message.
                        try {
                            UUrl.open(getContext(),url);
                        }catch (Exception e){
                            App.echo("没有可用软件");
                        }
                    }
                    break;
                }
        },
                "新窗口打开",
                "浏览框打开",
                "详细数据",
                "复制链接",
                "调用其它软件开启"
                );
    }

    public void desc(boolean tag){
        this.isDesc = tag;
    }
    public int getIndex(int position){
        // Maps a display position to a data index. For example, with getSize() of 5 in reverse,
        // position 0 gives 4 and position 4 gives 0.
        if(!isDesc)return position;
        return getSize() - 1 - position;
    }

}
