/*
 * Fills an InputDialog when called as a Kotlin no-argument function. invoke wires the complete and
 * exit buttons on the dialog's rootView, inflates the text-editor layout and puts defaultText in
 * its edit box. It then loads the tip list that tipsType selects through tipsOf, and finally sets
 * the dialog's title and content. The constructor only stores its arguments; nothing is read until
 * invoke runs, so dialog.rootView must exist by then. Taps on a tip go to a TipItemClickListener
 * built on the same dialog.
 */
package app.fileselect;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListItem;
import cn.nr19.u.view.list.i.YListView;
import cn.wellalix.widget.TextEditor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 输入框初始化：对话框恢复时填入编辑区、提示列表、标题与按钮。
 * name 为空时使用“编辑”；tipsType 取 TextEditor.TIPS_*，没有提示的类型隐藏提示栏。
 */
public final class InputDialogInit implements Function0<Unit> {
    private final InputDialog dialog;
    private final String name;
    private final AppCompatActivity ctx;
    private final int tipsType;
    private final String defaultText;
    private final Function1<? super String, Unit> listener;

    public InputDialogInit(InputDialog dialog, String name, AppCompatActivity ctx, int tipsType, String defaultText, Function1<? super String, Unit> listener) {
        this.dialog = dialog;
        this.name = name;
        this.ctx = ctx;
        this.tipsType = tipsType;
        this.defaultText = defaultText;
        this.listener = listener;
    }

    @Override
    public Unit invoke() {
        // The confirm listener gets the caller's listener so it can hand the text on; the cancel
        // listener only needs the dialog.
        dialog.rootView.findViewById(R.id.btnComplete).setOnClickListener(new ConfirmClickListener(dialog, listener));
        dialog.rootView.findViewById(R.id.btnExit).setOnClickListener(new CancelClickListener(dialog));

        View root = View.inflate(ctx, R.layout.widget_texteditor, null);
        // The new layout is stored on the dialog as root before it is filled, and the same view is
        // passed to setContent at the end.
        dialog.root = root;
        ((EditText) root.findViewById(R.id.td)).setText(defaultText);
        YListView listTips = root.findViewById(R.id.listTips);
        listTips.initAdapter(R.layout.item_search_tips);
        // initAdapter may leave no adapter; in that case no tip click listener is attached.
        if (listTips.getNAdapter() != null) {
            listTips.getNAdapter().setOnItemClickListener(new TipItemClickListener(dialog));
        }

        // A null table means the type has no tips, so the whole tips box is hidden instead of
        // showing an empty list.
        String[] tips = tipsOf(tipsType);
        if (tips != null) {
            ArrayList<IListItem> list = new ArrayList<>();
            for (String tip : tips) {
                // Each tip string becomes one list item, in table order.
                list.add(new IListItem(tip));
            }
            listTips.setList(list);
        } else {
            ((LinearLayout) root.findViewById(R.id.tipsbox)).setVisibility(View.GONE);
        }

        // Only a null name falls back to the edit string resource; an empty name is kept and gives
        // an empty title.
        dialog.setName(name != null ? name : ctx.getString(R.string.edit));
        dialog.setContent(root);
        return Unit.INSTANCE;
    }

    /**
     * Maps a TextEditor.TIPS_* constant to its fixed tip strings; any other value returns null,
     * which hides the tips box.
     */
    private static String[] tipsOf(int type) {
        switch (type) {
            case TextEditor.TIPS_E2:
                return new String[]{".", "(", ")", ",", "#", "$", ".get(", ".t()", ".c()", ".json(", ".bt()", ".a(",
                        ".href()", ".byt(", ".tz(", ".ty(", ".z(", ".z2(", ".i(", ".or()", ".bt()", ".th(##)", ".d(", ".en(", ".ct("};
            case TextEditor.TIPS_URL:
                // URL tips mix host and scheme fragments with the placeholders #URL#, #KEY# and
                // #PN#.
                return new String[]{"http://", "https://", "www.", ".cn", ".com", ".", "/", "#URL#", "#KEY#", "#PN#", ".net", ".xyz", ".top"};
            case TextEditor.TIPS_UA:
                return new String[]{"#PC", "#IE", "#IOS"};
            case TextEditor.TIPS_AD:
                return new String[]{"*", "^", "##", "|", "||", "@@", "[", "]", "class", "id", "=", "^", "*", "~", "\"", "'"};
            case TextEditor.TIPS_REGEX:
                return new String[]{"\\", "^", "$", ".", "*", "?", "+", "-", "|", "[", "]", "(", ")", "{", "}", "\\w", "\\n",
                        "\\b", "\\d", "\\D", "\\W", "\\f", "\\s", "\\S", "\\num"};
            default:
                return null;
        }
    }
}
