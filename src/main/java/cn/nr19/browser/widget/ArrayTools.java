/*
 * Concatenates any number of string arrays into one new array.
 */
package cn.nr19.browser.widget;

public class ArrayTools {

    //合并
    public static String[] merge(String[]... var) {
        // The first pass sizes the result and the second copies in argument order: {a} and {b,c}
        // give {a,b,c}. With no arguments the result is an empty array.
        int length = 0;
        for (String[] vars:var) {
            length+=vars.length;
        }
        final String[] newVar = new String[length];
        int j = 0;
        for (String[] vars:var) {
            for (String v:vars) {
                newVar[j]=v;
                j++;
            }
        }
        return newVar;
    }
}
