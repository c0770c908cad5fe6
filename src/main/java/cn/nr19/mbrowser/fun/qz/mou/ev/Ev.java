/*
 * Sends an EV layout log message to Out under the tag "EV".
 */
package cn.nr19.mbrowser.fun.qz.mou.ev;

import cn.nr19.browser.app.m.Out;

/*
    EV 布局的运行日志
*/
public class Ev {

    public static void out(int level, String msg){
        Out.out(level, "EV", msg);
    }
}
