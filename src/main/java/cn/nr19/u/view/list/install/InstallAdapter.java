/*
 * Binds InstallItem rows to list views. It shows the name rendered from HTML and a plain message,
 * switches between an install button and a progress view while installing, and labels the button
 * from the install state. The button's clicks and long clicks are registered with the base
 * adapter's child listeners. The boxbox, name and msg views are optional in the layout.
 */
package cn.nr19.u.view.list.install;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.nr19.u.view_list.install.InstallState;
import cn.wellalix.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class InstallAdapter extends BaseItemDraggableAdapter<InstallItem, BaseViewHolder> {

    public int imgHeight;
    public int tintColor;
    /**
     * When true, an empty name or message hides its view. When false, the view keeps whatever
     * visibility and text it already had.
     */
    public boolean autoHideView = true;

    public int style;

    public int viewWidth;
    public View.OnTouchListener touchListener;

    //配置通用样式
    public static final int style_auto = 0x0002;

    private final int imageWidth = 600;

    //选中code，默认为0（未选中），选中不为0
    public int selectCode = 0;

    public InstallAdapter(int layoutResId, List<InstallItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InstallItem item) {

        if (item == null) return;
        // The touch listener is attached only when one is set and the layout has a boxbox view.
        if (touchListener != null && helper.getView(R.id.boxbox)!=null){
            helper.getView(R.id.boxbox).setOnTouchListener(touchListener);
        }
        if (helper.getView(R.id.name)!=null){
            if (item.name != null && !item.name.isEmpty()){
                // Markup in the name is rendered by Html.fromHtml, while msg is set as plain text.
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
            }else if(autoHideView) helper.getView(R.id.name).setVisibility(View.GONE);
        }
        if (helper.getView(R.id.msg)!=null){
            if (item.msg != null && !item.msg.isEmpty()){
                helper.setText(R.id.msg, item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            }else if(autoHideView) helper.getView(R.id.msg).setVisibility(View.GONE);
        }
        TextView install = helper.getView(R.id.install);
        View progress = helper.getView(R.id.installProgress);
        // While installing, only the progress view shows; otherwise only the button shows.
        if (item.isInstallIng){
            install.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }else{
            install.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
        // A null state is written back to the item as no, so the button gets the install label.
        if (item.installState==null)item.installState = InstallState.no;
        // end gives the uninstall label, up gives the upgrade label, and every other state gives
        // the install label.
        switch (item.installState){
            case end:install.setText("卸载");break;
            case up:install.setText("升级");break;
            default:install.setText("安装");break;
        }
        // 增加点击监听的id
        helper.addOnClickListener(R.id.install);
        helper.addOnLongClickListener(R.id.install);
    }
}
