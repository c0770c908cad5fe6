/*
 * Splits a string into dictionary words. init finds every match with parse, which at each position
 * takes the longest word reachable through the character tree via getNS. It then walks the matches
 * left to right, resolving overlaps with the Chai splitters and YBS, which re-parse leftover
 * fragments. The chosen words are stored joined by commas, and getResult only returns that string,
 * so init must run first.
 */
package cn.nr19.mbrowser.sql.xxx.JSql;

import java.util.ArrayList;
import java.util.List;

public class JParse {
    private JData mData;
    /**
     * Built by init; it ends with a trailing comma when any word was found and stays empty
     * otherwise.
     */
    private String result = "";

    public JParse init(JSqlTool SQL,String in){
        mData = new JData().init(SQL);
        List<JItem> items = parse(in);
        List<JItem> out = new ArrayList<>();
        // i is the last index of items already consumed and end is the end offset of the last kept
        // word; a match starting at or after end is kept as is.
        int i = -1;
        int end = 0;
        // For "ABC" with words "AB" and "BC", parse gives AB at 0-2 and BC at 1-3. AB is kept; BC
        // overlaps and is last, so Chai(AB,BC) yields the re-parsed fragment "A" plus BC, and the
        // result is "A,BC," when "A" is in the dictionary.
        for (int j = 0; j < items.size(); j++) {
            if (j > i ){
                if(items.get(j).start >= end){
                    out.add(items.get(j));
                    i = j;
                }else{
                    List<JItem> jItems = null;
                    if(j == 0){
                        jItems = Chai(items.get(j),items.get(j+1));
                        i = j;
                    } else if(j == items.size()-1 || items.get(j+1).start >= items.get(j).end){
                        if(items.get(j).end == items.get(j-1).end){
                            i = j;
                            continue;
                        }
                        jItems = Chai(out.get(out.size()-1),items.get(j));
                        i = j;
                    }else{
                        // The next match also overlaps, so all three are resolved together and the
                        // next index is consumed as well.
                        jItems = Chai(out.get(out.size()-1),items.get(j),items.get(j+1));
                        i = j+1;
                    }
                    // The last kept word is replaced by the pieces Chai returns, which include it
                    // or a trimmed form of it.
                    out.remove(out.size() -1);
                    out.addAll(jItems);
                }
                // Pieces from a re-parse carry offsets relative to their fragment, not to the
                // whole input.
                end = out.get(out.size()-1).end;
            }
        }
        for (;i < items.size();i++){}
        for (JItem item:out){
            result += item.n + ",";
        }
        return this;
    }

    public String getResult() {
        return result;
    }

    /**
     * At each position, looks up the single character in jen. When more text follows and the row
     * has a tree, getNS may replace it with the longest linked word starting there; characters
     * without a jen row give nothing. Single characters inside the previous match's span are
     * dropped, but longer overlapping matches are kept, so the list can overlap. The loop still
     * advances one position per pass, because j - 1 equals i.
     */
    private List<JItem> parse(String now){
        List<JItem> items = new ArrayList<JItem>();
        int end = 0;
        for(int i = 0;i < now.length();i ++) {
            int j = i + 1;
            String s = now.substring(i, j);
            JItem item = mData.getJItem("jen", now.substring(i, j));
            if(item != null) {
                if(item != null && j<now.length() && item.t != null){
                    JItem mItem = getNS(item.t,now.substring(j));
                    if(mItem != null)
                        item = mItem;
                }
                if(item.n.length() == 1&& i < end)
                    continue;
                item.start = i;
                item.end = i + item.n.length();
                end = item.end;
                items.add(item);
            }
            i = j -1;

        }
        return items;
    }

    /**
     * Follows the tree one character of n at a time and returns null when no node matches. At the
     * end of n or at a leaf, it returns the row linked by that node's tlb; deeper down it prefers
     * a longer match and falls back to this node's link. For n "BCX" with nodes B then C linked to
     * "ABC" and no X under C, the search for X fails and C's link gives "ABC".
     */
    private JItem getNS(List<TJt> now,String n){
        String s = n.substring(0,1);
        for (TJt t : now) {
            if(t.n.equals(s)){
                if(n.equals(s) || t.tjt == null){
                    if(t.tlb == null) return null;
                    String[] ss = t.tlb.split("[|]");
                    if(ss.length > 1)
                        return mData.getJItem(ss[0],Integer.parseInt(ss[1]));
                }else if(t.tjt != null){
                    JItem i =  getNS(t.tjt,n.substring(1));
                    if (i != null) return i;
                    else if(t.tlb != null){
                        String[] ss = t.tlb.split("[|]");
                        if(ss.length > 1)
                            return mData.getJItem(ss[0],Integer.parseInt(ss[1]));
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Like parse, but keeps every match, including single characters covered by a longer one, and
     * prints characters that have no jen row.
     */
    private List<JItem> parse2(String now){
        List<JItem> items = new ArrayList<JItem>();

        for(int i = 0;i < now.length();i ++) {
            int j = i + 1;
            String s = now.substring(i, j);
            JItem item = mData.getJItem("jen", now.substring(i, j));
            if(item != null){
               if(j<now.length() && item.t != null){
                   JItem mItem = getNS(item.t,now.substring(j));
                   if(mItem != null)
                       item = mItem;
               }
               item.start = i;
               item.end = i + item.n.length();
               items.add(item);
            }else
                System.out.print("null"+s);
            i = j -1;
        }
        return items;
    }

    // AB C
    private List<JItem> Chai(JItem a,JItem b,JItem c){
        // When a reaches the start of c, the middle match is dropped; otherwise all three are kept
        // unchanged.
        List<JItem> out = new ArrayList<>();
        if(a.end >= c.start){
            out.add(a);
            out.add(c);
        }else{
            out.add(a);
            out.add(b);
            out.add(c);
        }
        return out;
    }
    // AB
    private List<JItem> Chai(JItem a,JItem b){
        // Keeps a word whole when it has more than three characters and trims the other to the
        // part outside it; a wins only if it is also longer than b. For shorter words, the head of
        // a before b is re-parsed through YBS and b is kept. Example: a "ABCDE" at 0-5 and b
        // "DEFG" at 3-7 give a plus the tail "FG" at 5-7.
        List<JItem> out = new ArrayList<>();
        int al = a.n.length();
        int bl = b.n.length();
        if(al > 3 && al > bl){
            out.add(a);
            out.add(ChaiH(a,b));
        }else if(bl > 3){
            out.add(ChaiQ(a,b));
            out.add(b);
        }
        if (out.size() == 0) {
            out = YBS(ChaiQ(a,b),b);
        }
        if(out.size() == 0)
            out = YBS(a,ChaiH(a,b));
        return out;
    }

    private JItem ChaiQ(JItem a,JItem b){
        // Takes the part of a before b starts: a "AB" at 0-2 and b "BC" at 1-3 give "A" at 0-1.
        JItem out = new JItem();
        out.start = a.start;
        out.end = b.start;
        out.n = a.n.substring( 0, out.end - out.start);
        return out;
    }

    private JItem ChaiH(JItem a,JItem b){
        // Takes the part of b after a ends, cut from the end of b's text; the max makes the span
        // empty when b ends inside a.
        JItem out = new JItem();
        out.start = a.end;
        out.end = Math.max(a.end, b.end);
        out.n = b.n.substring(b.n.length() - (out.end - out.start));
        return out;
    }


    // AB
    private List<JItem> YBS(JItem a,JItem b){
        // A fragment built by ChaiQ or ChaiH has no s list. So when a has none, a's text is
        // re-parsed and b is kept whole; otherwise a is kept and b's text is re-parsed.
        List<JItem> out = new ArrayList<>();
        if(a.s == null){
            out.addAll(parse(a.n));
            out.add(b);
        }else{
            out.add(a);
            out.addAll(parse(b.n));
        }
        if(out.size() == 2){

        }
        return out;
    }

    // ABCD
    private List<JItem> YBS(List<JItem> items,int x){
        // Tries the readings in each item's s list depth first, storing the current one in sz. At
        // the last item it tests the full combination with isok and returns the list on the first
        // accepted reading; other levels return null.
        JItem it = items.get(x);
        if(x == items.size() -1){
            String[] arr = new String[items.size()];
            for (int i = 0;i < items.size();i ++) arr[i] = items.get(i).sz;
            for (TJs s: it.s) {
                arr[x] = s.s;
                if(isok(arr)){
                    it.sz = s.s;
                    return items;
                }
            }
        }else{
            for (TJs s: it.s) {
                it.sz = s.s;
                YBS(items,x+1);
            }
        }
        return null;
    }

    private boolean isok(String[] tjs){

        return false;
    }


    private JItem getJem(String key){
        return mData.getJItem("jem",key);
    }

    private List<JItem> Format(String now){
        // Splits by character class: each run of digits becomes one item with reading "m" spanning
        // the run, and every other character is looked up in jen as a one-character item.
        List<JItem> items = new ArrayList<JItem>();
        char[] chars = now.toCharArray();
        JItem item = null;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            String s = String.valueOf(c);
            if(Character.isDigit(c)){
                if(item == null){
                    item = new JItem();
                    item.s = getTjs("m");
                    item.n = "";
                    item.start = i;
                }
                item.n +=  s;
            }else{
                if(item != null) {
                    item.end = i;
                    items.add(item);
                }
                item = mData.getJItem("jen",s);
                item.start = i;
                item.end = i + 1;
                items.add(item);
                item = null;
            }

        }
        return items;
    }

    private List<TJs> getTjs(String S){
        List<TJs> out = new ArrayList<TJs>();
        out.add(new TJs(S));
        return out;
    }

    private String getCi(String s){
        // Gives the reading "m" for text starting with a digit, as Format does for digit runs, and
        // null otherwise.
        if (s == null || s.isEmpty()) return null;
        else if (Character.isDigit(s.charAt(0)))
            return "m";
        return null;
    }
}
