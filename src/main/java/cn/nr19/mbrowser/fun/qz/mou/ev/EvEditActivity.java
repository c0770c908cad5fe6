/*
 * Hosts a visual editor for a tree of EvItem nodes. The root, __view, wraps the mView frame and
 * holds the top-level items in its son list. A property page (EvEditElementView) and a layout tree
 * page (EvEditLayoutView) sit in a non-swiping pager and reach the activity through the shared
 * util listener. Switching to the code view writes the tree into mCode as text; switching back, or
 * finishing while the code view shows, reparses the text and rebuilds the tree, so text and tree
 * are synchronised only at those switches.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import cn.m.cn.styles.CnStatusBar;
import cn.nr19.browser.widget.CodeEditor.CodeEditView;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.qz.mou.ev.edit.EvEditElementView;
import cn.nr19.mbrowser.fun.qz.mou.ev.edit.EvEditLayoutView;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXmlParse;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.E2ViewEditListener;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmXml;
import cn.nr19.mbrowser.or.viewpager.MViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EvEditActivity extends Activity implements View.OnClickListener {

    public LinearLayout mView;
    public CodeEditView mCode;

    public MViewPager   mPager;
    public CnViewPagerAdapter mPagerAdapter;
    public SlidingTabLayout mTab;
    public EvEditElementView mElementView;
    public EvEditLayoutView mLayoutView;

    /**
     * Root node of the edited tree; its son list holds the top-level items and is cleared by inin
     * before each rebuild.
     */
    private EvItem __view;
    private DrawerLayout mDrawer;


    /**
     * Callback shared by both pager pages. selectView jumps to the property tab and loads the
     * item. setPage only swaps which of mCode and mView is visible; unlike onClick, it neither
     * regenerates the code text nor reparses it.
     */
    public E2ViewEditListener util = new E2ViewEditListener() {
        @Override
        public void reload() {

        }

        @Override
        public void selectView(EvItem view) {
            mTab.setCurrentTab(0);
            mElementView.inin(view);

        }

        @Override
        public EvItem getView() {
            return __view;
        }

        @Override
        public void setMenuPage(int page) {
            mTab.setCurrentTab(page);
        }

        @Override
        public void setPage(int page) {
            // Page 0 is the visual frame and any other value is the code view; the active title
            // gets the name colour and the other the message colour.
            if ( page == 0 ) {
                ((TextView) findViewById(R.id.ttview)).setTextColor(MColor.name());
                ((TextView) findViewById(R.id.ttcode)).setTextColor(MColor.msg());
                mCode.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);

            } else {
                ((TextView) findViewById(R.id.ttcode)).setTextColor(MColor.name());
                ((TextView) findViewById(R.id.ttview)).setTextColor(MColor.msg());
                mCode.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e2viewedit);
        CnStatusBar.setWhiteBar(this);
        // init must run before inin below, because inin uses mLayoutView and the root item that
        // init creates.
        init();
        Intent i = getIntent();
        if ( i != null) {
            // Without an "xml" extra the editor starts with an empty root.
            if( i.getStringExtra("xml") != null ) {
                inin(i.getStringExtra("xml"));
            }
        }
    }

    private void init() {
        mView = findViewById(R.id.frame);
        mCode = findViewById(R.id.codeview);
        mDrawer = findViewById(R.id.drawer);

        mPager = this.findViewById(R.id.pager);
        // Swiping is off, so pages change only through the tab strip or setMenuPage.
        mPager.setSlide(false);
        mPagerAdapter = new CnViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mTab = findViewById(R.id.tab);
        mTab.setViewPager(mPager);

        {
            // Tab 0 is the property editor; selectView relies on it being at index 0.
            mElementView = new EvEditElementView(this);
            mElementView.setListener(util);
            mPagerAdapter.addItem(new CnViewPagerItem(mElementView,"数据"));
            mTab.addNewTab("属性");
        }

        {
            // Tab 1 is the layout tree, which the property page opens through setMenuPage(1).
            mLayoutView = new EvEditLayoutView(this);
            mLayoutView.inin(util);
            mPagerAdapter.addItem(new CnViewPagerItem(mLayoutView,"布局"));
            mTab.addNewTab("布局");
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        findViewById(R.id.menu).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.ttview).setOnClickListener(this);
        findViewById(R.id.ttcode).setOnClickListener(this);

        // The root must exist before mCode is filled from it on the next line.
        ininView();

        mCode.setText(__view.xml);

    }

    private void ininView() {
        __view = new EvItem();
        __view.xml = new EvMmXml(1);
        __view.xml.name = "mm";
        __view.xml.t = "y";
        __view.xml.type = 1;
        __view.layout = new EvMmLayout();
        __view.layout.width = mView.getWidth();
        __view.layout.height = mView.getHeight();
        __view.view = mView;
    }

    /**
     * Parses the text, then clears the layout page, the frame, the root's children and the
     * property page. It then hands each parsed top-level element to the layout page; a null parse
     * result leaves the editor empty.
     */
    public void inin(String xml){
        List<EvXml> evXml = EvXmlParse.get(xml);
        mLayoutView.delAll();
        mView.removeAllViews();
        __view.son.clear();
        util.selectView(null);
        if ( evXml != null ) {
            for ( EvXml item : evXml ) {
                mLayoutView.addItem(null,item,null);
            }
        }
    }

    /**
     * Fills mCode from the tree, first rebuilding each top-level node's xml children through
     * getXml.
     */
    public void reloadCode() {
        List<EvXml> mm = new ArrayList<>();
        for ( EvItem i : __view.son ) {
            mm.add(getXml(i));
        }
        mCode.setText(mm);
    }

    /**
     * Appends the serialised form of each top-level child in order; an empty root gives an empty
     * string.
     */
    private String getCode() {
        StringBuilder sb = new StringBuilder();
        for ( EvItem i : __view.son ) {
            sb.append( EvXmlParse.get(i.xml) );
        }
        return sb.toString();
    }

    /**
     * Rewrites item.xml.son in place from item.son, recursively, so the EvXml children mirror the
     * EvItem tree; the returned object is item.xml itself.
     */
    public EvXml getXml(EvItem item) {
        EvXml xml = item.xml;
        xml.son.clear();
        for ( EvItem i : item.son ) {
            xml.son.add(getXml(i));
        }

        return xml;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ttcode:
                if ( mCode.getVisibility() == View.VISIBLE ) return;
                ((TextView)view).setTextColor(MColor.name());
                ((TextView)findViewById(R.id.ttview)).setTextColor(MColor.msg());
                mCode.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
                // The text is regenerated on each switch so that edits made visually appear in the
                // code.
                reloadCode();
                break;
            case R.id.ttview:
                if ( mView.getVisibility() == View.VISIBLE ) return;
                ((TextView)view).setTextColor(MColor.name());
                ((TextView)findViewById(R.id.ttcode)).setTextColor(MColor.msg());
                mView.setVisibility(View.VISIBLE);
                mCode.setVisibility(View.GONE);
                // Reparsing the code text makes edits typed into mCode replace the visual tree.
                inin(mCode.getText().toString());
                util.selectView(null);
                break;

            case R.id.back:
                finish();
                break;
            case R.id.menu:
                mDrawer.openDrawer(Gravity.END);
                break;
        }

    }

    @Override
    public void finish() {
        // While the code view shows, its text may hold unparsed edits, so it is applied to the
        // tree before getCode reads the tree.
        if ( mView.getVisibility() != View.VISIBLE ) inin(mCode.getText().toString());
        Intent i = new Intent();
        i.putExtra("xml",getCode());
        setResult(9,i);
        super.finish();
    }
}
