/*
 * Ranks how well a candidate string ol matches a title titlek, given a keyword list kl, on a scale
 * where an exact match scores 100. getfen tries tiers from strongest to weakest: prefix,
 * containment, all keywords in order, any keyword, then shared characters. It returns the first
 * non-zero score, or 0 if no tier scores. The tiers build patterns that equals and regularEQ match
 * against the whole string, ignoring case.
 */
package cn.nr19.browser.app.m.parse.vpparse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Paixu {

    /**
     * titlek and kl entries are quoted before they go into regexes, so regex metacharacters in
     * them match literally. The exact and prefix checks are case-sensitive and later ones ignore case, so "abc"
     * against "ABC" scores 77.
     */
    public static int getfen(String titlek, String ol, List<String> kl ){
        int gfz = 0;

        if(ol.equals(titlek)){
            return 100;
        }

        if( ol.length() > titlek.length() &&
                ol.substring(0,titlek.length()).equals(titlek)
        ){

            // This is reached only when ol begins with titlek, case included, and is longer than
            // it.
            return getPrefixScore(titlek,ol);

        }

        // (.*?)关键词(.*?) 无需优化
        List<String> out = regularEQ(ol,"(.*?)"+Pattern.quote(titlek)+"(.*?)");
        if( out != null ) return getContainsScore(titlek,ol,out); // 包含
        // 按顺序匹配全部关键词
        int sc = getOrderedMatchScore(titlek,ol,kl);
        if( sc != 0 )
            return sc;

        // 匹配包含关键词
        gfz = getAnyMatchScore(titlek,ol,kl);
        if( gfz > 0 ) return gfz;

        // 匹配重复字符数量
        gfz = getCharOverlapScore(titlek,ol);
        if( gfz > 0 ) return gfz;

        return gfz;
    }

    private static int getPrefixScore(String key, String item){
        int gfz;
        // For the key abc, abc:2 puts : next and scores 92 as punctuation, while abcd scores 90.
        String nch = item.substring(key.length()).substring(0,1);
        if( equals(nch, "\\p{P}") ){
            gfz = 92;
            item = item.substring(1);
        ///如果不是标点符号
        }else{
            gfz = 90;
        }
        return gfz;
    }

    private static int getContainsScore(String titlek,String ol,List<String> out){
        int gfz;
        if( out.size() != 3  ){ gfz = 80; }
        else{ gfz = ( out.get(2).isEmpty() ) ? 77 : 80; }
        return gfz; ///[ 包含的关键词 ] 不在开头, 进行匹配
    }

    private static int getOrderedMatchScore(String titlek,String ol,List<String> kl){
        String rexp; List<String> reg; int gfz = 0;
        rexp = "";
        for( int ri = 0; ri < kl.size(); ri ++ ){
            // The keywords must appear in list order; an empty kl makes a pattern that matches any
            // ol, so this tier then always scores.
            rexp += "(.*?)"+ Pattern.quote(kl.get(ri)) ;
        }
        rexp += "(.*?)";
        reg = regularEQ(ol,rexp);
        if( reg == null ) return 0;

        int blen = reg.size();
        gfz = 60;
        // reg starts with the whole match. Example: kl a,b and ol a-b give a-b, empty, -, empty;
        // the three gaps add 3, 1 and 3 to 60, and because only two entries are non-empty the
        // bonus brings the score to 97.
        for( String k:reg ){
            //判断是否是为空
            if( k.isEmpty() ){//如果是为空,就是符合关键词位置
                gfz += 3;
            }else{
                if( equals(k, "\\p{P}") ){ // 为符号
                    gfz = (int) (gfz + 1.5);
                }
                blen --; //关键词数量 -1
            }
        }
        //如果关键词数量大于等于 实际关键词数量
        if( blen + 2 >= reg.size() ){
            gfz += 30;
        }
        return gfz;
    }

    private static int getAnyMatchScore(String titlek, String ol, List<String> kl){
        int gfz = 0;
        for( String k:kl ){
            if( equals(ol,"(.*?)"+Pattern.quote(k)+"(.*?)") ){
                // Two keywords found anywhere give 2 times 5 plus 50, which is 60; a repeated
                // keyword counts each time it appears.
                gfz += 5;
            }
        }
        if( gfz > 0 ){
            gfz += 50;
        }
        return gfz;
    }

    /**
     * 匹配重复字符数量
     * */
    private static int getCharOverlapScore(String titlek,String ol){
        // 把标题拆成单个字符
        List<String> bt = new ArrayList<>();
        for (int j = 0; j < titlek.length(); j++) {
            bt.add(titlek.substring(j, j+1));
        }

        int rc = 0; int bi = 0; int bft = 0;
        //rc 重复个数 bi 搜索到关键词第几个 bft 匹配到的下标
        ///如果搜索到关键词下标小于关键词集合
        while ( bi < bt.size() ){
            // Each title character whose first occurrence is at an index above 0 adds 2; one found
            // at index 0 adds nothing, and missing ones are skipped. For example, titlek abz
            // against ol xba gives 4.
            bft = ol.indexOf( bt.get(bi) );//匹配到的下标
            while( bft == -1 ){//如果匹配到等于-1则表示没有包含
                bi ++;
                if( bi < bt.size() ){
                    bft = ol.indexOf( bt.get(bi) );
                }else{
                    bft = -2;
                }
            }
            if( bft > 0 ){
                rc += 2;//有重复值,重复个数+2
                bi++;
            }else if( bft == 0 ){
                bi++;
            }
        }

        return rc;
    }

    // 整段匹配正则，忽略大小写
    public static boolean equals( String c, String regular ){

        if( c == null ){
            return false;
        }
        Pattern p = Pattern.compile("^"+regular+"$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(c);
        return m.find();
    }

    //regularEQ("abc456def","(?i)a(bc(\\d*))(d*)(.*)") = {abc456def,bc456,456,d,ef}
    public static List<String> regularEQ(String c, String regular){
        Pattern p = Pattern.compile("^"+regular+"$", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(c);
        List<String> g = new ArrayList< String >();
        // The loop returns on its first pass with groups 0 through groupCount, or with an empty
        // list if the pattern has no groups; no match gives null.
        while (m.find()) {
            int count = m.groupCount();
            if( count == 0 ){
                return g ;
            }
            for(int i=0;i<count+1;i++){
                try{
                    g.add(m.group(i));
                }catch( Exception e ){
                }
            }
            return g ;
        }
        return null;
    }
}
