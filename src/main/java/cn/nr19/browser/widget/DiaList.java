/*
 * Shows list dialogs built from ItemList rows and reports the user's choice through
 * OnItemClickListener. The varargs show and show2 wrap plain strings in ItemList objects and hand
 * off to the List overloads, which differ in layout and in when the enter button is hidden. showDx
 * is a single-choice variant: it marks one row as selected and reports that row only when the
 * enter button is pressed. Each callback is paired with a dismiss of the dialog. A callback with a
 * null item, empty text and index -1 means no row was chosen.
 */
package cn.nr19.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class DiaList {

    public interface OnItemClickListener{
        /**
         * index is the tapped row's position, or -1 for a button press. item is null unless a row
         * is being reported.
         */
        void onClick(Dialog dia, ItemList item, String text, int index);
    }

    public static void show2(final Context ctx, String title, String enter, final OnItemClickListener mListListener, String... items) {
        // Each string becomes an ItemList, keeping the argument order.
        List<ItemList> dxs = new ArrayList<>();
        for (String t: items ) {
            dxs.add(new ItemList(t));
        }
        show2(ctx,title,enter,dxs,mListListener);
    }

    public static void show(final Context ctx, String title, String enter, final OnItemClickListener mListListener, String... items) {
        List<ItemList> dxs = new ArrayList<>();
        for (String t:items) {
            dxs.add(new ItemList(t));
        }
        show(ctx,title,enter,dxs,mListListener);
    }

    public static void show(final Context ctx, String title, String enter, final List<ItemList> list, final OnItemClickListener mListListener) {
        // The view is inflated without a parent and is attached only later through the dialog
        // window.
        final View view = View.inflate(ctx, R.layout.view_dialist, null);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        IListView mList = view.findViewById(R.id.list);
        mList.setIsLoadMore(false);
        mList.inin(R.layout.dialist);
        // A row tap reports the row and its name, then dismisses the dialog.
        mList.getAdapter().setOnItemClickListener((adapter, view1, position) -> {
            if (mListListener != null) {
                mListListener.onClick(dialog, list.get(position), list.get(position).name, position);
            }
            if(dialog!=null)dialog.dismiss();
        });
        mList.setList(list);

        // Here the enter button is hidden only when both title and enter are null. A title alone
        // therefore still shows the button, with empty text.
        if (title == null && enter == null) {
            view.findViewById(R.id.enter).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.enter).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.enter)).setText(enter);
        }

        if (title == null) {
            // The title id comes from the cn.m.cn resource package, while the other ids come from
            // the app's own R.
            view.findViewById(cn.m.cn.R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(cn.m.cn.R.id.title)).setText(title);
        }

        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListListener != null) {
                    // Enter reports the no-choice callback.
                    mListListener.onClick(dialog, null, "", -1);
                }
                if(dialog!=null)dialog.dismiss();
            }
        });

        // Content is set both before and after show. AlertDialog installs its own layout when it
        // is first shown, so the later call is the one that remains.
        dialog.getWindow().setContentView(view);
        dialog.show();
        dialog.getWindow().setContentView(view);
        // AlertDialog sets this flag when it holds no editable view. Clearing it lets input fields
        // in the custom layout raise the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public static void show2(final Context ctx, String title, String enter, final List<ItemList> list, final OnItemClickListener mListListener) {
        final View view = View.inflate(ctx, R.layout.view_dialist2, null);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        IListView mList = view.findViewById(R.id.list);
        mList.setIsLoadMore(false);
        mList.inin(R.layout.dialist2);
        mList.getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mListListener != null) {
                    mListListener.onClick(dialog, list.get(position), list.get(position).name, position);
                }
                if(dialog!=null)dialog.dismiss();
            }
        });
        mList.setList(list);

        // Unlike show, only a null enter hides the button, whatever the title is.
        if (enter == null) {
            view.findViewById(R.id.enter).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.enter).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.enter)).setText(enter);
        }

        if (title == null) {
            view.findViewById(cn.m.cn.R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(cn.m.cn.R.id.title)).setText(title);
        }

        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListListener != null) {
                    mListListener.onClick(dialog, null, "", -1);
                }
                if(dialog!=null)dialog.dismiss();
            }
        });

        dialog.getWindow().setContentView(view);
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public static void showDx(final Context ctx, String title, final List<ItemList> list, final OnItemClickListener mListListener) {
        final View view = View.inflate(ctx, R.layout.cn_dialist_dx, null);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        IListView mList = view.findViewById(R.id.list);
        mList.setIsLoadMore(false);
        mList.inin(R.layout.cn_dialist_dx_item);
        mList.getAdapter().setOnItemClickListener((adapter, view1, position) -> {

            // The loop skips the tapped position, so every other selected row is cleared.
            for (int i = 0; i < mList.getList().size(); i++) {
                if (i == position) continue;
                ItemList item = mList.get(i);
                if (item.select) {
                    item.select = false;
                    mList.re(i);
                }
            }

            // The tapped row is marked and redrawn, which makes the choice exclusive. Nothing is
            // reported to the listener yet.
            mList.get(position).select = true;
            mList.re(position);
        });

        mList.getAdapter().setOnItemChildClickListener((adapter, view12, position) -> {
            if (view12 instanceof RadioButton) {
                RadioButton bu = (RadioButton) view12;
            }
        });

        mList.setList(list);

        if (title == null) {
            view.findViewById(cn.m.cn.R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(cn.m.cn.R.id.title)).setText(title);
        }

        // Cancel reports the no-choice callback, then dismisses the dialog.
        view.findViewById(R.id.cancel).setOnClickListener(view12 -> {
            if (mListListener != null) {
                mListListener.onClick(dialog, null, "", -1);
            }
            if(dialog!=null)dialog.dismiss();
        });

        view.findViewById(R.id.enter).setOnClickListener(view13 -> {
            // The dialog is dismissed first. Then the first selected row is reported with index -1
            // rather than its position, and the no-choice callback fires if no row is selected.
            if(dialog!=null)dialog.dismiss();
            for (int i = 0; i < mList.getList().size(); i++) {
                ItemList item = mList.get(i);
                if (item.select) {
                    if (mListListener != null) {
                        mListListener.onClick(dialog, item, item.name, -1);
                    }
                    // Returning here skips the no-choice callback below.
                    return;
                }
            }
            if (mListListener != null) {
                mListListener.onClick(dialog, null, "", -1);
            }
        });

        // Only the setContentView call after show is used here.
        dialog.show();
        dialog.getWindow().setContentView(view);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
