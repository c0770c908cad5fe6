/*
 * Encodes text by greedy substitution from the asset "txtziplib.txt", whose lines have the form
 * "token content". p walks the text; at each position findToken and matchCandidate search the
 * library for a line whose content matches the text there, and the longest match found is replaced
 * by its token. Where nothing matches, one character is copied unchanged. The search state lives
 * in shared fields that p resets at every position.
 */
package cn.nr19.utils.textzip;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

public class TextZipEn {

    /**
     * nText is the input, nTokenlib the library text, builder the encoded output.
     */
    private String nText,nTokenlib;
    private StringBuilder builder;

    // 处理过程中的公共变量
    private int pPosition,tLength,curTPosition;
    private OItem curToken;

    public TextZipEn(String t) {
        nText = t;
        nTokenlib = UFile.getAssets2String(MyApp.ctx,"txtziplib.txt");
        // When the library asset can't be read, builder stays null.
        if(nTokenlib==null) return;
        builder = new StringBuilder();
    }

    /**
     * 压缩开始
     */
    public String p() {

        curTPosition = 0;

        long begin = System.currentTimeMillis();

        while (curTPosition< nText.length()) {
            // 在这个过程中还可以优化,应该自己的处理过的token记住.以备下次使用

            // 初始化 init start
            curToken = null;
            // Each position starts the search from the top of the library with a one-character
            // prefix.
            pPosition =0;
            tLength =1;
            // end

            if( findToken() ) {
                // The matched content is replaced by its token, and encoding resumes after the
                // content.
                builder.append( curToken.a );
                curTPosition += curToken.v.length();
            } else {
                builder.append( nText ,curTPosition ,curTPosition+1);
                curTPosition++;
            }
        }

        int slen = builder.length();
        int clen = nText.length();


        return  builder.toString();
    }

    /*处理方法 ________________________*/
     /**
     * 查找 token
     */
    private boolean findToken() {

        // Searching for " " plus the prefix finds library lines whose content, which follows the
        // first space, starts with the prefix.
        String temp = nText.substring(curTPosition,curTPosition+ tLength);

        // 查找第一个空格符位置
        pPosition = nTokenlib.indexOf(" " +temp,pPosition);

        // 循环查找
        while ( pPosition != -1) {
            // Each occurrence is tried in turn; the next search starts one character past the
            // last.
            if( matchCandidate() ) return true;
            pPosition = nTokenlib.indexOf(" " +temp,pPosition +1);
        }

        if(pPosition==-1) return false;
        return true;
    }

    /**
     * 在pPosition的位置，上下找换行符，并获取左侧为token，右侧为内容
     * 然后查找是否符合条件
     * 是 返回 true，否 false
     */
    private boolean matchCandidate() {
        if( pPosition ==-1) return false;
        int s,e;
        // s and e bound the line around the hit; on the first line s is -1, so s + 1 is 0.
        s = nTokenlib.lastIndexOf("\n",pPosition);
        e = nTokenlib.indexOf("\n",pPosition);
        int lineEnd = e==-1 ? nTokenlib.length() : e-1;
        if(e==-1) e = nTokenlib.length();
        // Before a newline the substring stops at e-1, which drops the character before the
        // newline, e.g. a trailing \r.
        String line =  nTokenlib.substring(s+1,lineEnd);
        String treasure = UText.Left(line," ");
        String content = UText.Right(line," ");

        // 查找可以满足匹配的，最长的内容
        // 在token可以满足match的情况下,不断增加 tLength,形成更长的 token
        String temp = nText.substring(curTPosition, curTPosition+tLength);
        // temp grows one character at a time while it is no longer than content. Example: content
        // "hello" against text "hello world" grows "h" to "hello" and matches.
        int extra = 0;

        while (content.length() >= temp.length()) {

            if( content.equals(temp) ) {
                // 第一次运行 curToken 一定是空的
                curToken = new OItem();
                curToken.a = treasure;
                curToken.v = content;
                // After a match, the search resumes from the line's end with the longer prefix, so
                // the recursive findToken can replace curToken with a later line whose content
                // extends this one, e.g. "abc" after "ab".
                tLength = curToken.v.length();
                pPosition = e;
                findToken();
                // 更长的如果存在,一定会被curToken获取到
                return true;
            }

            // 不相等时多取一个字符再比较
            extra++;
            int end = curTPosition + tLength + extra;
            // If the text runs out before the candidate's length is reached, this line can't
            // match.
            if( end > nText.length() ) return false;
            temp = nText.substring(curTPosition, end);
        }

        return false;
    }
}
