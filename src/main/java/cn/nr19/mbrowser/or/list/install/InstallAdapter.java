/*
 * Binds InstallItem rows: name as HTML, message as plain text, and an install view that shows a
 * label or gives way to a progress view while installing. The label follows installState, and the
 * install view is registered for both click and long click with the base adapter.
 */
package cn.nr19.mbrowser.or.list.install;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class InstallAdapter extends BaseItemDraggableAdapter<InstallItem, BaseViewHolder> {

    public View.OnTouchListener touchListener;

    public  boolean autoHideView = true;
    public int style;
    public static final int style_auto = 2;

    public int imgHeight;
    public int viewWidth;
    private final int imageWidth = 600;
    public int tintColor;
    public int selectCode = 0;

    public InstallAdapter(int layoutResId, List<InstallItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InstallItem item) {
        if( item == null){
            return ;
        }
        if (touchListener != null && helper.getView(R.id.boxbox) != null) {
            helper.getView(R.id.boxbox).setOnTouchListener(touchListener);
        }

        if (helper.getView(R.id.name) != null) {
            if (item.name != null && !item.name.isEmpty()) {
                helper.setText(R.id.name, Html.fromHtml(item.name));
                helper.getView(R.id.name).setVisibility(View.VISIBLE);
            } else if (autoHideView) {
                helper.getView(R.id.name).setVisibility(View.GONE);
            }
        }

        if (helper.getView(R.id.msg) != null) {
            if (item.msg != null && !item.msg.isEmpty()) {
                helper.setText(R.id.msg, item.msg);
                helper.getView(R.id.msg).setVisibility(View.VISIBLE);
            } else if (autoHideView) {
                helper.getView(R.id.msg).setVisibility(View.GONE);
            }
        }

        // Unlike name and msg, these two views are not null-checked, so the layout must contain
        // install and installProgress.
        TextView installView = helper.getView(R.id.install);
        View    progress = helper.getView(R.id.installProgress);

        // While installing, the label is hidden and the progress shown; the label text is still
        // updated below.
        if( item.isInstallIng ){
            installView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            installView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
        // installState must be set: switching on a null enum throws NullPointerException. no falls
        // to the default label.
        switch (item.installState){
            case end:
                installView.setText("已安装");
                break;
            case up:
                installView.setText("升级");
                break;
            default:
                installView.setText("安装");
                break;
        }
        // Both click and long click on the install view go to the base adapter's child listeners.
        helper.addOnClickListener(R.id.install);
        helper.addOnLongClickListener(R.id.install);

    }
}
