package cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;

/*
    面板 <mm/>：t 为 "x" 时水平排列，否则垂直
*/
public class EvMmXml extends EvXml {

    public EvMmXml(int type) {
        super(type);
    }
}
