/*
 * Steps through the lines of a text that contain a key. Each next call searches from the last
 * position, widens the hit to the surrounding newlines and stores that line in text. It then moves
 * past the line and returns false once no hit is left.
 */
package cn.nr19.mbrowser.fun.abp;

import cn.nr19.u.utils.J;

/**
 * C# 的行帮助类
 */
public class StrLineHelper {

    private String nCode;
    private String nKey;

    private int curPosition = 0;

    public String text;

    public StrLineHelper(String code,String key){
        nCode = code;
        nKey = key;
    }

    public boolean next(){
        text = null;
        if (J.empty(nCode) || J.empty(nKey)) return false;
        int index = this.nCode.indexOf(this.nKey,curPosition);
        if (index == -1) return false;

        int start;
        int end;

        // start lands on the preceding newline itself, so every line after the first comes back
        // with a leading '\n'.
        start = this.nCode.lastIndexOf("\n",index);
        end = this.nCode.indexOf("\n",index);

        if (start == -1) {
            start = 0;
        }
        if (end == - 1) {
            end = nCode.length();
        }

        this.curPosition = end;

        this.text = nCode.substring(start,end);
        return true;
    }

}
