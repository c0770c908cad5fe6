/*
 * Splits a chained script such as ".a(x).b(y)" into tokens, each holding a name and its argument
 * text. next() calls token() and then value(), which share the cursor nCutPostion: token() reads
 * the name between a "." and the following "(", and value() reads the argument up to the closing
 * ")". getAll() calls next() until it returns null. An argument can hold raw parentheses either by
 * wrapping it as "@@...@@)" or by escaping a closing one as "\)".
 */
package cn.nr19.mbrowser.app.core.e2script;

import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class E2TokenHelper {

    private String nCode;

    /**
     * Read position in nCode shared by token() and value(); each step leaves it just past the "("
     * or ")" it consumed.
     */
    private int nCutPostion;


    public E2TokenHelper(String c) {
        nCode = c;
        nCutPostion = 0;
    }

    public E2Token next(){
        if (nCutPostion == nCode.length() || nCutPostion == -1) return null;
        E2Token c = new E2Token();

        // 取token
        c.token = token();
        // A missing name ends the scan, so the argument is only read after a valid name, from
        // where token() left the cursor.
        if (J.empty(c.token)) {
            return null;
        }
        c.parameter = value();
        return c;

    }

    public boolean hasNext(){
        // Only checks for end of text, so it can be true while next() still returns null for a
        // tail holding no valid token.
        return nCutPostion != nCode.length();
    }


    public List<E2Token> getAll(){
        List<E2Token> tokens = new ArrayList<>();
        E2Token c = next();
        // Stops at the first null, so a malformed tail is dropped while the tokens before it are
        // kept.
        while (c!=null){
            tokens.add(c);
            c = next();
        }
        return tokens;
    }


    private String token(){
        // 当前位置 .
        int n1 = nCode.indexOf(".",nCutPostion);
        if (n1 == -1) {
            out(nCutPostion,null);
            return null;
        }
        // 当前位置 (
        int n2 = nCode.indexOf("(",nCutPostion+1);
        // Rejects a missing "(", a "(" before the ".", and an empty name such as ".(".
        if (n2-n1<2){
            out(nCutPostion,null);
            return null;
        }

        // For ".t(abc)": n1=0 and n2=2, so the name is "t" and the cursor moves to 3, the start of
        // the argument.
        String n = nCode.substring(n1+1,n2).trim();

        nCutPostion = n2 + 1;

        return n;
    }

    private String value(){
        // 当前位置 )
        int n1 = nCode.indexOf(")",nCutPostion);
        // "()" gives an empty argument rather than null.
        if (n1 - nCutPostion == 0){
            nCutPostion = n1+1;
            return "";
        }

        // Only taken when the first ")" lies more than 4 characters past the cursor. For
        // ".x(@@abc)d@@)" the cursor is at 3 and the first ")" at 8, so the text up to "@@)" at 10
        // is returned as "abc)d" and the cursor moves to 13.
        if (n1 - nCutPostion > 4 && nCode.substring(nCutPostion,nCutPostion+2).equals("@@")){
            int n2 = nCode.indexOf("@@)",nCutPostion+2);
            if (n2 == -1) {
                out(nCutPostion,null);
                return null;
            }else {
                String z = nCode.substring(nCutPostion+2,n2);
                nCutPostion = n2+3;
                return z;
            }
        }

        // 寻找上一个字符是否为\
        boolean isCheck = false;
        // For ".x(a\)b)" the ")" at 5 follows a backslash, so the search moves on to the ")" at 7;
        // the argument "a\)b" becomes "a)b". "\(" is unescaped only when some ")" was skipped this
        // way.
        while (n1!=-1 && n1-1>=nCutPostion && nCode.substring(n1 - 1,n1).equals("\\")){
            n1 =  nCode.indexOf(")",n1+1);
            isCheck = true;
        }

        if (n1 == -1){
            out(nCutPostion,null);
            return null;
        }
        String res = nCode.substring(nCutPostion,n1);
        if (isCheck){
            res = res.replace("\\(","(");
            res = res.replace("\\)",")");
        }

        nCutPostion = n1+1;

        return res;

    }


    private void out(int n,String t){

    }

}
