/*
 * Callback that receives an action code with its host and item string and returns a boolean.
 */
package app.qm.view.listener;

import cn.wellalix.exten.qm.item.QrunHostItem;

import org.jetbrains.annotations.NotNull;

public interface ItemActionListener{
    boolean onAction(int what, @NotNull QrunHostItem host, @NotNull String item);
}
