/*
 * One node of the built view tree, holding the parsed element, the Android view and layout made
 * from it, and links to its children and parent.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.util;

import android.view.View;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;

import java.util.ArrayList;
import java.util.List;

public class EvItem {

    /* 当前视图布局对象 */
    public EvXml xml;
    /* 当前视图 */
    public View view;
    /* all son view */
    public List<EvItem> son = new ArrayList<>();
    /* parent */
    public EvItem parent;
    public EvLayout layout;

}
