/*
 * An empty RecyclerView subclass with only the context constructor and no behaviour of its own.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class JsonCodeFormatView extends RecyclerView {
    public JsonCodeFormatView(@NonNull Context context) {
        super(context);
    }
}
