/*
 * Matches text against a small pattern language: '*' skips any run of characters, '^' stands for
 * one boundary character from / : = + - & ? (a '//' pair counts as one), and every other character
 * must appear literally. parser answers rules without wildcards directly, by prefix equality or
 * substring search, and passes the rest to p. p splits the rule into pieces with nextRule and
 * recurses, backtracking over each place a literal piece occurs; p6 and p6t handle '^'. A used-up
 * rule counts as a match, so text left over never blocks one.
 */
package cn.nr19.u.utils;

public class MiniRegex {

    public static boolean parser(String text, String form, boolean front) {
        if(form==null || text==null){
            return false;
        }
        // With a '*' the text may be shorter than the rule, so the length shortcut applies only
        // without one.
        boolean isRng = form.contains("*");

        if(!isRng && text.length() < form.length()){//如果不含正则 并且总长度小于规则长度，肯定无法匹配
            return false;
        }
        boolean equalsMax = isRng || form.contains("^");//包含任一正则字符时需要步进匹配

        if(!equalsMax) {
            if(front){
                if(form.length() > text.length()){
                    return false;
                }
                return form.equals(text.substring(0,form.length()));
            }else{
                return text.contains(form);
            }
        }
        return p(text,form,front);
    }

    public static boolean p(String text, String rule,  boolean start) {
        if(J.empty(text)){
            return J.empty(rule) || rule.replace("*","").isEmpty();
        }

        String barrier =  nextRule(rule);
        if(barrier == null){
            return true;
        }

        if(barrier.equals("*")){//全匹配
            return p(text,rule.substring(1),false);
        }else if(barrier.equals("^")){//逐位匹配

            return p6(text,rule.substring(1),start);
        }

        if(start){
            return (text.length() >= barrier.length() && text.substring(0,barrier.length()).equals(barrier)) && p(text.substring(barrier.length()),rule.substring(barrier.length()),true);
        }

        // Tries each occurrence in turn, continuing right after it with the rest of the rule
        // pinned there; the first success wins.
        int location = text.indexOf(barrier);
        while(location != -1){
            location = location + barrier.length();
            boolean ok = p(text.substring(location),rule.substring(barrier.length()),true);
            if(ok) return true;
            location = text.indexOf(barrier,location);
        }
        return false;
    }

    public static boolean p6(String text, String form, boolean equalsMax){
        if(text.length()<1){
            return false;
        }
        if(equalsMax){
            char first = text.substring(0,1).toCharArray()[0];
            return p6t(text,form,first);
        }

        char[] willMatch = text.toCharArray();
        for(int i = 0;i < willMatch.length;i++){
            if(p6t(String.valueOf(willMatch,i,willMatch.length-i),form,willMatch[i])){
                return true;
            }
        }
        return false;
    }

    /**
     * 用于边界分隔符处理
     */
    public static boolean p6t(String text,String rule, char char_) {

        char[]  barrier = "/:=+-&?".toCharArray();//  边界分隔符集合

        for(char it : barrier){
            if(it == char_){
                if(it == barrier[0]
                        && text.length() > 1
                        && text.substring(1,2).equals("/") ){//如果是//符号
                    return p(text.substring(2),rule,true);
                }
                return p(text.substring(1),rule,true);
            }
        }

        return false;
    }

    /**
     * Returns the literal run before the first '*' or '^', that wildcard alone when it comes
     * first, or null for an empty rule; "a.com^x" gives "a.com", "^x" gives "^".
     */
    public static String nextRule(String text) {
        char[]  barrier = "*^".toCharArray();//  正则匹配符

        char[] willMatch = text.toCharArray();

        StringBuilder builder = new StringBuilder();
        for(int i = 0;i < willMatch.length;i++) {
            for (char it : barrier) {
                if (willMatch[i] == it) {
                    if (builder.length() > 0) {
                        return builder.toString();
                    } else {
                        return String.valueOf(it);
                    }
                }
            }
            builder.append(willMatch[i]);
        }
        if(builder.length()==0){
            return null;
        }
        return builder.toString();
    }

}
