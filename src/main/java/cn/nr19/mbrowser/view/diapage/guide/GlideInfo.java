/*
 * Shows a first-use guide in a dialog fragment, built from an asset XML file chosen by the "sign"
 * argument. onAttach keeps the host activity, onCreateView inflates and binds a full-width layout,
 * and onStart fills the list once from the XML. The end button dismisses the dialog and stores the
 * sign key as true through MSetupUtils.
 */
package cn.nr19.mbrowser.view.diapage.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.view.activity.BrowserActivity;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;

public class GlideInfo extends DialogFragment {


    protected BrowserActivity ctx;


    @Override
    public void onAttach(Context context) {
        // The host must be a BrowserActivity; the cast fails for any other context.
        ctx = (BrowserActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(ctx, R.layout.guide_info,null);
        ButterKnife.bind(this,view);
        view.setMinimumWidth(App.getWinInfo().width);
        view.findViewById(R.id.data).setMinimumWidth(App.getWinInfo().width);
        return view;
    }

    @OnClick(R.id.end)
    void onClick(View view) {
        // With no arguments or no "sign" the click does nothing and the dialog stays open.
        if(getArguments() == null) return;
        String key = getArguments().getString("sign");
        if(key == null) return;

        dismiss();
        MSetupUtils.set(key,true);
    }

    @BindView(R.id.list) IListView mList;

    @Override
    public void onStart() {
        super.onStart();
        if(getArguments() == null) return;
        // onStart can run more than once; a non-empty list means the rows are already loaded, so
        // they are not added twice.
        if(mList.size() > 0) return;
        mList.inin(R.layout.guide_info_item);
        String key = getArguments().getString("sign");
        String xml = UFile.getAssets2String(ctx, "guide/"+key+".xml");

        // The asset "guide/<sign>.xml" is parsed as XML; without a guide element the list is left
        // initialized but empty.
        Element el = Jsoup.parse(xml,"",new Parser(new XmlTreeBuilder())).selectFirst("guide");

        if(el == null) {
            return;
        }

        mList.add(new IListItem("初次使用基础操作简介，详细请查看帮助（在设置窗口），点击内容底部“了解”即永久关闭本提示："));

        // Each child becomes one row: an img gives an image address, a p gives text, and any other
        // tag adds an empty row.
        for(Element tmp : el.children()) {
            IListItem item = new IListItem();
            if(tmp.tagName().equals("img")) {
                item.img = tmp.text();
                if(!item.img.startsWith("http")) {
                    item.img = "file:///android_asset/guide" + tmp.text();

                    App.log("item.img", item.img);
                }
            } else if(tmp.tagName().equals("p")) {
                item.name = tmp.text();
            }
            mList.add(item);
        }

    }
}
