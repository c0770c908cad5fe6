/*
 * Declares the editor a BaseListHelper drives: adding views, toggling editing, setting list
 * sections, binding a view and fetching names by index.
 */
package app.list.ui;

import android.view.View;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListEditor {

    void addViews(@NotNull View... view);

    void setEditable(boolean b);

    void setData(@NotNull ListData... datas);

    void bindView(@Nullable View v);

    @NotNull
    List<String> getNames(@NotNull int ...index);

}
