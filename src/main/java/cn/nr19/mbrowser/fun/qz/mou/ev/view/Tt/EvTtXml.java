/*
 * Text label element; it adds one attribute, zi, to those inherited from EvXml.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;

/*
    标签 <tt/>：t 为文本，zi 为字体颜色与大小 (如 "#000000 12")
*/
public class EvTtXml extends EvXml {

    public String zi;

    public EvTtXml(int type) {
        super(type);
    }
}
