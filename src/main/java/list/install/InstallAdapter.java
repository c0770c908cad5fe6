/*
 * Binds InstallItem rows. It sets the name as HTML, the message as plain text, and a button label
 * chosen by the install state. It also hides the progress view. Click and long-click listeners are
 * registered on the button, so the adapter's item-child listeners receive both.
 */
package list.install;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view_list.install.InstallState;

import java.util.List;

import com.chad.library.adapter.base.BaseViewHolder;

public class InstallAdapter extends com.chad.library.adapter.base.BaseItemDraggableAdapter {

    /**
     * When false, an empty name or msg leaves that view's text and visibility as they already
     * were.
     */
    public boolean hideEmpty = true;

    @Override
    public void convert(BaseViewHolder helper, Object o) {
        InstallItem item = (InstallItem) o;
        // A null item is skipped and the row is left as it is.
        if(item == null) return;
        {
            if(helper.getView(R.id.name) != null){
                if(item.name != null && !item.name.isEmpty()){
                    helper.setText(R.id.name,Html.fromHtml( item.name));
                    helper.getView(R.id.name).setVisibility(View.VISIBLE);
                }else if(hideEmpty){
                    helper.getView(R.id.name).setVisibility(View.GONE);
                }
            }
            if(helper.getView(R.id.msg) != null){
                if(item.msg != null && !item.msg.isEmpty()){
                    helper.setText(R.id.msg,item.msg);
                    helper.getView(R.id.msg).setVisibility(View.VISIBLE);
                }else if(hideEmpty){
                    helper.getView(R.id.msg).setVisibility(View.GONE);
                }
            }

            // Unlike name and msg, the install and installProgress views are not null-checked, so
            // every layout used must contain both.
            TextView buttonView = (TextView) helper.getView(R.id.install);
            View progressView = helper.getView(R.id.installProgress);
            // Reset on every bind so that a reused row does not keep the button or progress state
            // of the item it showed before.
            buttonView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);

            // A null state is replaced with no and written back onto the item, so later reads also
            // see no.
            if(item.state == null){
                item.state = InstallState.no;
            }
            // Chooses by ordinal: 2 gives the upgrade label, 1 the uninstall label, and any other
            // ordinal, including 0, the install label.
            switch (item.state.ordinal()){
                case 2:
                    buttonView.setText("升级");
                    break;
                case 1:
                    buttonView.setText("卸载");
                    break;
                default:
                    buttonView.setText("安装");
                    break;
            }

            helper.addOnClickListener(R.id.install);
        }
        {
            helper.addOnLongClickListener(R.id.install);
        }

    }

    public InstallAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

}
