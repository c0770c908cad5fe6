/*
 * Edits a quick-search item as JSON text in a full-height box with a save button below, and writes
 * it through EngineUtils.install to the engine row loaded by inin. The box starts with a default
 * MSouItem, inin replaces it when the engine row holds a value, and the button parses the text
 * again before saving.
 */
package cn.nr19.mbrowser.frame.function.msou.editor;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.frame.function.msou.core.MSouItem;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.litepal.LitePal;

/**
 * 快搜编辑：以 JSON 文本编辑快搜 (MSouItem)，保存到对应的引擎 (EngineSql)
 */
public class MSouEr extends FrameLayout {

    private final EditText mCode;
    private EngineSql nSql;

    public MSouEr(Context ctx) {
        super(ctx);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        mCode = new EditText(ctx);
        mCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mCode.setGravity(Gravity.TOP);
        // Height 0 with weight 1 lets the editor take all the height the button leaves over.
        root.addView(mCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(ctx);
        save.setText("保存");
        save.setOnClickListener(v -> save());
        root.addView(save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(root);
        mCode.setText(new GsonBuilder().setPrettyPrinting().create().toJson(new MSouItem()));
    }

    // 载入引擎 id 的快搜；找不到时为新建
    public void inin(int id) {
        // LitePal.find gives null when no row has this id; nSql then stays null and is passed as
        // is to install on save, while the box keeps the default JSON.
        nSql = LitePal.find(EngineSql.class, id);
        if (nSql == null || nSql.value == null) return;
        try {
            // Parsing and serializing again pretty-prints stored JSON; if parsing fails the raw
            // value is shown instead, so it can still be edited and saved.
            MSouItem item = new Gson().fromJson(nSql.value, MSouItem.class);
            mCode.setText(new GsonBuilder().setPrettyPrinting().create().toJson(item));
        } catch (Exception e) {
            mCode.setText(nSql.value);
        }
    }

    private void save() {
        MSouItem item;
        try {
            item = new Gson().fromJson(mCode.getText().toString(), MSouItem.class);
        } catch (Exception e) {
            App.echo2("格式有误：" + e.getMessage());
            return;
        }
        // Gson yields null for empty text, so an empty box saves nothing and shows no message.
        if (item == null) return;
        if (EngineUtils.install(nSql, item)) App.echo("已保存");
    }
}
