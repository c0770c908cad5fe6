/*
 * Image element; it adds nothing to the attributes inherited from EvXml.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;

/*
    图片 <tp/>
*/
public class EvTpXml extends EvXml {

    public EvTpXml(int type) {
        super(type);
    }
}
