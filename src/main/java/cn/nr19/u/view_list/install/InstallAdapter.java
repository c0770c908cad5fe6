/*
 * Binds each InstallItem to a row of the install list. It shows the name, rendered as HTML, and
 * the plain-text message, and hides either one when it is empty and autoHideView is true. While an
 * item is installing, the progress view replaces the install button. Otherwise the button's label
 * follows installState. Clicks and long clicks on the button go to the adapter's child-click
 * listeners, so callers react through those rather than through this class.
 */
package cn.nr19.u.view_list.install;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

// install 安装器，试用于批量安装
public class InstallAdapter extends BaseItemDraggableAdapter<InstallItem, BaseViewHolder> {

    private final int imageWidth = 600;//头像尺寸
    public int imgHeight;//定义头像高
    public int selectCode = 0; //当前选中位置

    public static final int style_auto = 2;//自动调整样式
    public int style;
    public int viewWidth;
    public int tintColor;//主题色

    public android.view.View.OnTouchListener touchListener;

    // 不显示提示，说明，没有值的View
    public boolean autoHideView = true;

    public InstallAdapter(int layoutResId, List<InstallItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, InstallItem item) {
        if (item == null) return;
        // The touch listener is reattached on every bind, so recycled rows pick up the current
        // one. Layouts without a boxbox view are skipped.
        if (touchListener != null
                && holder.getView(R.id.boxbox) != null)
            holder.getView(R.id.boxbox).setOnTouchListener(touchListener);

        // 设定名称
        if (holder.getView(R.id.name) != null) {
            if (item.name != null && !item.name.isEmpty()) {
                // Html.fromHtml renders markup in the name, while msg below is set as plain text.
                holder.setText(R.id.name, Html.fromHtml(item.name));
                // VISIBLE is set explicitly because a recycled holder may have been hidden by an
                // earlier item with an empty name.
                holder.getView(R.id.name).setVisibility(View.VISIBLE);
            } else {
                if (autoHideView)
                    holder.getView(R.id.name).setVisibility(View.GONE);
            }
        }

        // 设定消息
        if (holder.getView(R.id.msg) != null) {
            if (item.msg != null && !item.msg.isEmpty()) {
                holder.setText(R.id.msg, item.msg);
                holder.getView(R.id.msg).setVisibility(View.VISIBLE);
            } else {
                if (autoHideView)
                    holder.getView(R.id.msg).setVisibility(View.GONE);
            }
        }

        // 设置操作按钮以及进度
        TextView installBtn = holder.getView(R.id.install);
        View installProgress = holder.getView(R.id.installProgress);

        if (item.isInstallIng) {
            installBtn.setVisibility(View.GONE);
            installProgress.setVisibility(View.VISIBLE);
        } else {
            installBtn.setVisibility(View.VISIBLE);
            installProgress.setVisibility(View.GONE);
        }

        // A null state is normalised to no and written back into the item, so it shows the 安装
        // (install) label.
        if(item.installState == null) item.installState = InstallState.no;

        // end shows 卸载 (uninstall) and up shows 升级 (upgrade). Both no and loading fall to the
        // default 安装 (install).
        switch (item.installState) {
            case end :installBtn.setText("卸载"); break;
            case up:installBtn.setText("升级"); break;
            default: installBtn.setText("安装"); break;
        }

        // Registering the button id lets the base adapter's item-child click and long-click
        // listeners fire for it.
        holder.addOnClickListener(R.id.install);
        holder.addOnLongClickListener(R.id.install);
    }
}
