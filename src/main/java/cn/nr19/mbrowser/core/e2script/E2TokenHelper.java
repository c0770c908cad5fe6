/*
 * Splits an expression of the form .name(param).name(param) into tokens, one per next() call. A
 * shared cursor marks where scanning resumes. token() reads from the next dot to the next "(", and
 * value() then reads up to the closing ")", so they must run in that order. next() returns null at
 * the end or when no name can be read, and an unreadable parameter comes back as null.
 */
package cn.nr19.mbrowser.core.e2script;

import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

/**
 * E2 表达式分词工具
 */

public class E2TokenHelper {

    private String nCode;
    private int nCutPostion;

    public E2TokenHelper(String code) {
        nCode = code;
        nCutPostion = 0;
    }

    public E2Token next() {
        if(nCutPostion == nCode.length()) {
            return null;
        }
        if(nCutPostion == -1) {
            return null;
        }
        // token begin
        E2Token token = new E2Token();
        token.token = token();
        if(J.empty(token.token)) {
            return null;
        }
        token.parameter = value();
        return token;
    }

    /**
     * Only checks that the cursor is not at the end; next() may still return null after a failed
     * read.
     */
    public boolean hasNext() {
        return nCutPostion != nCode.length();
    }

    public List<E2Token> getAll() {
        List<E2Token> e2Tokens = new ArrayList<>();
        E2Token etoken = next();
        while (etoken != null) {
            e2Tokens.add(etoken);
            etoken = next();
        }
        return e2Tokens;
    }

    private String token() {
        int begin = nCode.indexOf(".",nCutPostion);
        if(begin == -1) {
            out(nCutPostion, null);
            return null;
        }
        // The "(" is searched from the cursor, not the dot, and a gap under two characters means
        // no name; the cursor then stays put, so next() keeps returning null.
        int end = nCode.indexOf("(",nCutPostion+1);
        if(end-begin < 2) {
            out(nCutPostion, null);
            return null;
        }
        String tmp = nCode.substring(begin+1,end);
        tmp = tmp.trim();
        // For ".get(div).t()" this gives "get" and moves the cursor to 5, just past the "(".
        nCutPostion = end+1;
        return tmp;
    }

    private String value() {
        // 查询表达式有效性
        int begin =  nCode.indexOf(")",nCutPostion);
        // An immediate ")" gives an empty parameter, as in ".t()".
        if(begin - nCutPostion == 0) {
            nCutPostion = begin+1;
            return "";
        }

        // @@...@@) wraps a parameter that may contain ")", and it counts only when the first ")"
        // is over four characters away, e.g. ".z(@@abc)d@@)" gives "abc)d".
        if(
                begin - nCutPostion > 4
                        && nCode.substring(nCutPostion,nCutPostion+2).equals("@@")
        ) {
            int i =nCode.indexOf("@@)",nCutPostion+2);
            if(i == -1) {
                out(nCutPostion, null);
                return null;
            }
            String v = nCode.substring(nCutPostion+2,i);
            nCutPostion = i+3;
            return v;
        }

        boolean z = false;
        int i = begin;
        // A ")" after a backslash is skipped for the next one, so ".th(a\)b)" yields "a)b" once
        // the escapes are removed.
        while (  begin != -1
                && begin-1 >= nCutPostion
                && nCode.substring(begin-1,begin).equals("\\")
        ) {
            i = nCode.indexOf(")",begin+1);
            begin = i;
            z = true;
        }
        if(i == -1) {
            out(nCutPostion, null);
            return null;
        }

        String tmp = nCode.substring(nCutPostion,i);
        if(z) {
            // 如有 \( \) 在这里处理
            tmp = tmp.replace("\\(","(");
            tmp = tmp.replace("\\)",")");
        }

        nCutPostion = i+1;
        return tmp;
    }

    private void out(int i, String id) {
    }


}
