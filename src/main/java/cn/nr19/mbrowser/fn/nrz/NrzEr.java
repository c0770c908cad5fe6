/*
 * Edits a rule item as JSON in a text editor opened on the given Context. inin stores the item,
 * the listener and the allowed types. show serializes the item, and when the editor returns text
 * it parses a new item. The new item is dropped on a parse failure or when its type is outside the
 * allowed set; otherwise it goes to the listener's end. Editing never changes the stored item.
 */
package cn.nr19.mbrowser.fn.nrz;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.widget.TextEditor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/*
    虫子规则 (NrzItem) 编辑：在 ctx 上以 JSON 文本编辑，完成后解析并回调
    types 为允许的虫子类型 (NrzType)，为空时不限
*/
public class NrzEr {

    public interface OnNrzEditListener {
        void end(NrzItem item);
    }

    /**
     * Used only to open the editor in show.
     */
    private final Context ctx;
    private NrzItem nItem;
    private OnNrzEditListener nListener;
    private int[] nTypes;

    public NrzEr(Context ctx) {
        this.ctx = ctx;
    }

    public void inin(NrzItem item, OnNrzEditListener listener, int... types){
        nItem = item != null ? item : new NrzItem();
        nListener = listener;
        nTypes = types;
        // 只有一种可用类型时直接使用它
        if (item == null && types != null && types.length == 1) nItem.type = types[0];
    }

    public void show(){
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(nItem);
        // inin must run first, because nItem and nListener are set only there.
        TextEditor.show(ctx, TextEditor.TIPS_JSON, "虫子规则", json, text -> {
            NrzItem edited;
            try {
                edited = new Gson().fromJson(text, NrzItem.class);
            } catch (Exception e) {
                // On a parse error, Gson's message is shown and the editor's text is discarded.
                App.echo2("规则格式有误：" + e.getMessage());
                return;
            }
            if (edited == null) return;
            // A null or empty types array lets every type through; for example, inin(item, l) with
            // no types accepts any type.
            if (nTypes != null && nTypes.length > 0) {
                boolean ok = false;
                for (int t : nTypes) ok = ok || t == edited.type;
                if (!ok) {
                    App.echo2("不支持的虫子类型：" + NrzType.valueOf(edited.type));
                    return;
                }
            }
            nListener.end(edited);
        });
    }
}
