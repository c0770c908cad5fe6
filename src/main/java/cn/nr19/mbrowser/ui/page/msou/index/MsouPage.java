/*
 * Turns a stored engine row into a search view. inin parses the row's JSON on a background thread,
 * then builds either the engine list view or the web tab view on the UI thread, by package type.
 * The child's ready and failed load-end events reach the page through nChildViewEvent. load, clear
 * and reload act only on the engine list view. A touch listener set before or after the child
 * exists still reaches it.
 */
package cn.nr19.mbrowser.ui.page.msou.index;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.page.core.OnChildPageEvent;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.msou.core.MSouItem;
import cn.nr19.mbrowser.ui.page.msou.core.MSouType;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class MsouPage extends Page {


    private MSouwebView mSoWeb;
    private MSoubugView mSobug;

    private OnChildPageEvent nChildViewEvent = new OnChildPageEvent() {
        @Override
        public void ready() {
            MsouPage.this.ready();
        }

        @Override
        public void loadEnd(boolean state,String msg) {
            // Only failures are forwarded; a successful load end is ignored.
            if (!state) {
                MsouPage.this.page_loadErr(msg);
            }
        }
    };

    public MsouPage(@NonNull MainActivity context) {
        super(context);
    }

    public void inin(EngineSql sql) {

        new Thread(() -> {
            MSouItem item = parseItem(sql.value);
            // Malformed JSON yields null here, and the page then builds no child view.
            if (item == null) return;
            // A type other than the two known ones builds no view either.
            switch (item.type) {
                case MSouType.type_bugso:
                    ctx.runOnUiThread(() -> ininBugs(item));

                    break;
                case MSouType.type_web:
                    ctx.runOnUiThread(() -> ininWebs(item));
                    break;
            }
        }).start();
    }

    private static MSouItem parseItem(String value) {
        try {
            return new Gson().fromJson(value, MSouItem.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void ininBugs(MSouItem item) {
        mSobug = new MSoubugView(ctx);
        mSobug.inin(item,nPageHost,nChildViewEvent);
        // A listener set on the page before the child existed is applied now.
        if (nTouchListener != null) {
            mSobug.setOnTouchListener(nTouchListener);
        }
        setView(mSobug);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void ininWebs(MSouItem item) {
        mSoWeb = new MSouwebView(ctx);
        mSoWeb.inin(item,nPageHost,nChildViewEvent);
        if (nTouchListener != null) {
            mSoWeb.setOnTouchListener(nTouchListener);
        }
        setView(mSoWeb);
    }

    @Override
    protected void onStart() {

    }



    @Override
    public void load() {
        // Web packages have no load step here; their pages start loading as their tabs are added.
        if (mSobug != null) {
            mSobug.load();
        }
    }

    @Override
    public void clear() {
        if (mSobug != null) {
            mSobug.clear();
        }
    }

    @Override
    public void reload() {
        if (mSobug != null) {
            mSobug.reload();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        // Only one child is ever built, so the listener goes to whichever exists.
        if (mSobug != null) {
            mSobug.setOnTouchListener(l);
        } else if (mSoWeb != null) {
            mSoWeb.setOnTouchListener(l);
        }
    }
}
