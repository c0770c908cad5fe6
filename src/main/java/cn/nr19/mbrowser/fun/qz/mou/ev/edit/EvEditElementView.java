/*
 * Property panel for the node selected in the layout editor. inin fills it from the node's EvXml.
 * Fields named in layoutIdNameList are copied by reflection into views whose ids are built from
 * those names, two alignment pickers are wired up, and type-specific rows (orientation, text and
 * font, image) are added to mFrame. Edits reach the EvXml either directly through
 * ContentChangeListener callbacks or, for the reflective fields, through save; most text changes
 * start newtimer, whose callback runs refreshLayout once. setListener must be called before any
 * edit, since it creates newtimer and sets util.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m.cn.CnTimer;
import cn.m.cn.Fun;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.E2ViewEditListener;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtXml;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EvEditElementView extends LinearLayout implements View.OnClickListener {

    public E2ViewEditListener util;

    /**
     * Created in setListener; text watchers start it, and its count callback saves, redraws, then
     * stops it.
     */
    CnTimer newtimer;

    private View contentView;

    private EvItem __view;
    /**
     * Each name is both a public field of the EvXml and, upper-cased after "element", the id name
     * of its input view; for example "nz" maps to field nz and id elementNZ.
     */
    public String[] layoutIdNameList = {"id","s","x","z","y","nz","ny","ns","nx","k","g","bj","yj"};

    private TextView mTitle;
    private LinearLayout mFrame;
    /**
     * Rows built for the current node's type, added to mFrame after they are built.
     */
    private List<View> __element;
    /**
     * The reflective input views outlive each inin call, so this list stops any of them from
     * getting a second TextWatcher when another node is selected.
     */
    private final List<EditText> __watched = new ArrayList<>();

    public EvEditElementView(Context context) {
        super(context);
        init();
    }

    public EvEditElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        contentView = View.inflate(getContext(), R.layout.evedit_element, this);
        mTitle = contentView.findViewById(R.id.elementTt);

        contentView.findViewById(R.id.elementTt).setOnClickListener(this);
        contentView.findViewById(R.id.elementRefresh).setOnClickListener(this);
        contentView.findViewById(R.id.elementPositionHideBt).setOnClickListener(this);
        contentView.findViewById(R.id.elementInfoHideBt).setOnClickListener(this);

        mFrame = contentView.findViewById(R.id.elementInfoDiv);
        // Starts in the empty state; inin(null) returns before anything touches newtimer, which
        // does not exist yet.
        inin(null);
    }

    public void setListener(E2ViewEditListener util) {
        this.util = util;
        newtimer = new CnTimer().inin(getContext());
        newtimer.setOnListener(new CnTimer.OnListener() {
            @Override
            public void finish() {

            }

            @Override
            public void count(int count) {
                refreshLayout();
                newtimer.stop();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void inin(EvItem item) {
        // Type-specific rows from the previous node are dropped; the reflective views are kept and
        // overwritten below.
        mFrame.removeAllViews();

        __element = new ArrayList<>();

        // With no selection only the prompt title shows and the element list is hidden; __view
        // keeps the previous node.
        if ( item == null ) {
            mTitle.setText("选择布局");
            contentView.findViewById(R.id.elementList).setVisibility(View.GONE);
            return;
        }

        mTitle.setText(item.xml.name);
        contentView.findViewById(R.id.elementList).setVisibility(View.VISIBLE);

        __view = item;

        ininItemElement(item.xml);

        // The catch sits outside the loop, so a name with no matching field ends the copy for
        // every name after it.
        try {
            for(String a : layoutIdNameList) {
                View view = contentView.findViewById(Fun.getResource(getContext(),"element"+a.toUpperCase(),"id"));
                // Names with no view in this layout are skipped.
                if ( view == null )continue;
                setStringValue(view,item.xml.getClass().getField(a).get(item.xml));

                if ( view instanceof EditText && !__watched.contains(view) ) {
                    __watched.add((EditText) view);
                    ((EditText)view).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            newtimer.start(1000);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        UView.getTextView(contentView,R.id.elementW).setText(EvEditUtil.getDqText(item.xml.w));
        UView.getTextView(contentView,R.id.elementNW).setText(EvEditUtil.getDqText(item.xml.nw));

        // One listener serves both alignment buttons, told apart by id. The picked entry's msg is
        // stored in the field and its name shown, then the node is redrawn; a cancelled dialog
        // (null entry) changes nothing.
        View.OnClickListener listener = view -> {
            DiaList.show(getContext(),"布局对齐","取消",EvEditUtil.getDqList(),(dialog, s, button1, button) -> {

                if ( s == null ) return;

                if ( view.getId() == R.id.elementWBT ) {
                    __view.xml.w = s.msg;
                    UView.getTextView(contentView,R.id.elementW).setText(s.name);
                } else if ( view.getId () == R.id.elementNWBT ) {
                    __view.xml.nw = s.msg;
                    UView.getTextView(contentView,R.id.elementNW).setText(s.name);
                }

                refreshLayout();
            }) ;
        };

        contentView.findViewById(R.id.elementWBT).setOnClickListener(listener);
        contentView.findViewById(R.id.elementNWBT).setOnClickListener(listener);
    }

    /**
     * Copies the reflective views back into the node's fields. Empty text, as J.empty judges it,
     * leaves the field unchanged, int fields are parsed with UText.toInt, and fields of other
     * types are ignored.
     */
    private void save() {
        if ( __view == null ) return;
        EvXml xml = __view.xml;
        try {
            for(String a : layoutIdNameList) {
                View view = contentView.findViewById(Fun.getResource(getContext(),"element"+a.toUpperCase(),"id"));
                if ( view == null )continue;

                String ch = getStringValue(view);
                if ( !J.empty(ch) ) {
                    final Field field = xml.getClass().getField(a);
                    if ( field.getType() == String.class ) {
                        field.set(xml,ch);
                    } else if ( field.getType() == int.class ) {
                        field.setInt(xml, UText.toInt(ch));
                    }
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are saved first, then the activity switches to the visual page, then EvEditUtil
     * redraws the node.
     */
    public void refreshLayout() {
        save();
        util.setPage(0);
        EvEditUtil.refresh(__view);
    }

    /**
     * Null becomes empty text, and only String and Integer values are converted; anything else
     * shows as empty. Only views whose class is exactly TextView or EditText are written, so
     * subclasses are left as they are.
     */
    private void setStringValue(View view,Object value) {
        if ( value == null ) value = "";
        String s = "";
        if (value.getClass() == String.class ) {
            s = (String)value;
        } else if ( value.getClass() == Integer.class ) {
            s = Integer.toString((Integer)value);
        }
        if ( view.getClass() == TextView.class ) {
            ((TextView)view).setText(s);
        } else if ( view.getClass() == EditText.class ) {
            ((EditText)view).setText(s);
        }
    }

    /**
     * Uses the same exact-class check as setStringValue; any other view reads as empty text, which
     * save then skips.
     */
    private String getStringValue(View view) {
        if ( view.getClass() == TextView.class ) {
            return ((TextView)view).getText().toString();
        } else if ( view.getClass() == EditText.class ) {
            return ((EditText)view).getText().toString();
        }
        return "";
    }

    private void ininItemElement(EvXml xml) {
        // Type 1 gets the orientation row, 2 the text and font rows, and 3 the image row; other
        // types add nothing.
        switch (xml.type) {
            case 1:
                ininMm();
                break;
            case 2:
                ininTt();
                break;
            case 3:
                ininTp();
                break;
        }
        for (View i : __element) {
            mFrame.addView(i);
        }
    }

    private void ininTt() {
        // A type-2 node is cast to EvTtXml, so it must carry that class.
        EvTtXml ttXml = (EvTtXml) __view.xml;

        // UText pulls the colour part and the number part out of zi for the two font inputs. The
        // change handler rebuilds zi as colour, a space, then size, so red and 14 give "red 14".
        String ys = UText.eqColor(ttXml.zi);
        String uz = UText.eqInt(ttXml.zi);

        __element.add(addInputItem("标题：", ttXml.t, __view.xml.t, new ContentChangeListener() {
            @Override
            public void change(String[] s) {
                __view.xml.t = s[0];
            }
        }));
        __element.add(addInputItem("字体：", "颜色", "大小", ys, uz, new ContentChangeListener() {
            @Override
            public void change(String[] s) {
                ttXml.zi = s[0] + " " + s[1];
            }
        }));
    }

    private void ininMm() {
        View o = EvEditUtil.getButtonItem(getContext(),"样式：",__view.xml.t);
        // Only "x" shows as horizontal; null or any other value shows as vertical.
        String orientation = __view.xml.t  != null && __view.xml.t.equals("x") ? "水平":"垂直";
        TextView td = UView.getTextView(o, R.id.value);
        td.setText(orientation);

        td.setOnClickListener(view -> {
            DiaList.show(
                    getContext(),"布局样式","取消",(dialog, s, button1, button) -> {

                    if ( s == null ) return;

                    td.setText(s.name);
                    // Button 0 means vertical ("y") and 1 horizontal ("x"). The choice only sets
                    // the field and starts no refresh, so it shows after the next refreshLayout.
                    switch (button) {
                        case 0:__view.xml.t = "y"; break;
                        case 1:__view.xml.t = "x"; break;
                    }

                },new String[]{"垂直","水平"}
            );
        });

        __element.add(o);
    }

    private void ininTp() {
        View o = EvEditUtil.getInputItem(getContext(),"图片：",__view.xml.t);
        EditText view = UView.getEditText(o,R.id.value);
        view.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The image path is stored on each keystroke without starting newtimer.
                        __view.xml.t = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                }
        );
        __element.add(o);
    }

    /**
     * Receives the current text of every input in a row, one entry per field, in display order.
     */
    public interface ContentChangeListener {

         void change(String[] value);
    }

    public View addInputItem(String tt, String hint, String value, ContentChangeListener listener) {
        View item = EvEditUtil.getInputItem(getContext(), tt, hint);
        // The value is set before the watcher is attached, so filling the row neither reports a
        // change nor starts the timer.
        if ( ! J.empty(value)) {
            UView.getEditText(item, R.id.value).setText(value);
        }
        UView.getEditText(item,R.id.value).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                listener.change(new String[]{ s.toString() });
                newtimer.start(1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return item;
    }



    public View addInputItem(String tt, String hint, String hint1, String value, String value1, ContentChangeListener listener) {
        View item = EvEditUtil.getInputItem(getContext(), tt, hint, hint1);
        if ( ! J.empty(value)) {
            UView.getEditText(item, R.id.value1).setText(value);
        }
        if ( ! J.empty(value1)) {
            UView.getEditText(item, R.id.value2).setText(value1);
        }

        EditText td1 = item.findViewById(R.id.value1);
        EditText td2 = item.findViewById(R.id.value2);
        td1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Each watcher sends both values, reading the other from its sibling field, so the
                // listener always gets the first field's text and then the second's.
                listener.change(new String[]{ s.toString(),td2.getText().toString() });
                newtimer.start(1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        td2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.change(new String[]{td1.getText().toString(), s.toString() });
                newtimer.start(1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return item;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.elementTt:
                // Page 1 is the layout tree tab.
                util.setMenuPage(1);
                break;
            case R.id.elementInfoHideBt:
                // Toggles the section and flips the arrow icon: down when shown, right when
                // hidden.
                if ( contentView.findViewById(R.id.elementInfoDiv).getVisibility() == GONE ) {
                    contentView.findViewById(R.id.elementInfoDiv).setVisibility(VISIBLE);
                    ((ImageView) view).setImageResource(R.mipmap.ic_down);
                } else {
                    contentView.findViewById(R.id.elementInfoDiv).setVisibility(GONE);
                    ((ImageView) view).setImageResource(R.mipmap.ic_right);
                }
                break;
            case R.id.elementPositionHideBt:
                if ( contentView.findViewById(R.id.elementPositionDiv).getVisibility() == GONE ) {
                    contentView.findViewById(R.id.elementPositionDiv).setVisibility(VISIBLE);
                    ((ImageView) view).setImageResource(R.mipmap.ic_down);
                } else {
                    contentView.findViewById(R.id.elementPositionDiv).setVisibility(GONE);
                    ((ImageView) view).setImageResource(R.mipmap.ic_right);
                }
                break;
            case R.id.elementRefresh:
                refreshLayout();
                break;
        }
    }
}
