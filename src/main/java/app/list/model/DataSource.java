/*
 * Declares what a view reads from its data source: keyed attributes, a data flag, a name, and
 * optional action and click listeners.
 */
package app.list.model;

import app.qm.view.listener.ItemActionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataSource {

    //获取属性
    @NotNull
    String getAttr(@NotNull String key);

    //是否有数据
    boolean hasData();

    //获取动作侦听器
    @Nullable ItemActionListener getActionListener();

    //点击侦听器
    @Nullable  ItemActionListener getClickListener();

    @NotNull String getName();
}
