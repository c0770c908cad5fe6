/*
 * Stores a dictionary in two tables through JSqlTool: "jen" has one row per first character, whose
 * column t holds a JSON tree of TJt nodes spelling out the rest of each word, and "jem" holds the
 * rows of longer words. addWords builds that tree with upTJT, which inserts or updates word rows
 * through add. getJItem reads rows back by name or by winIndex. init must be called first, since
 * every other method uses the SQL tool it stores.
 */
package cn.nr19.mbrowser.sql.xxx.JSql;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JData {

    private JSqlTool SQL;

    public JData init(JSqlTool SQL){
        this.SQL = SQL;
        return this;
    }

    // 添加词语
    public void addWords(JItem item){
        // Looks up the jen row for the word's first character. When it is missing, an entry with
        // only n set is inserted and read back to get its id. For a longer word the rest of the
        // word is walked into that row's character tree, and the row is rewritten in place through
        // its id. A one-character word only makes sure the jen row exists.
        JItem en = getJItem("jen",item.n.substring(0,1));
        if(en == null) {
            TJen jen = new TJen();
            jen.n = item.n.substring(0,1);
            add("jen",jen,-1);
            en = getJItem("jen",jen.n);
        }
        if(item.n.length() > 1){
            en.t = upTJT(en.t, item,item.n.substring( 1) );
            add("jen",new TJen(en),en.id);
        }
    }

    // 更新字符映射表
    public List<TJt> upTJT(List<TJt> tjts, JItem last, String n){
        // Walks one character of n per call and creates the node when it is missing. When n is
        // down to its last character, the node's tlb gets a "table|id" link to the word's row: a
        // new jem row the first time, an update through the link afterwards. For "ABC" under jen
        // row "A", the call with n "BC" finds or makes node "B", then recurses with "C" into its
        // tjt and links "C" to the row of "ABC". The list passed in is changed and returned, or a
        // new one when it is null.
        if(tjts == null)
            tjts = new ArrayList<TJt>();
        String now = n.substring(0,1);
        TJt t = null;
        for (TJt tt:tjts){
            if(tt.n.equals(now)){
                t = tt;
                break;
            }
        }
        if(t == null){
            t = new TJt();
            t.n = now;
            tjts.add(t);
        }

        if(now.equals(n)){
            if(t.tlb == null || t.tlb.isEmpty()){
                add("jem",new TJen(last),-1);
                // Reads the new row back by name to learn its id; if that lookup fails, the link
                // stays empty.
                JItem out = getJItem("jem",last.n);
                if(out == null)
                    System.out.print("out == null");
                else{
                    t.tlb =  "jem|"+Integer.toString(out.id);
                }
            }else{
                // tlb has the form table|id, so splitting on the literal bar gives the table and
                // the row to update; any other form is ignored.
                String[] tlb = t.tlb.split("[|]");
                if(tlb.length == 2){

                    add(tlb[0],new TJen(last),Integer.parseInt(tlb[1]));
                }
            }
        }else{
            t.tjt = upTJT(t.tjt,last,n.substring(1));
        }
        return tjts;
    }

    /**
     * A positive No updates the row whose winIndex equals No, writing s, p, t, y, q and z but not
     * n. Zero or a negative number inserts a new row with values at positions 1 to 7, matching the
     * columns getJItem reads, and position 0 left null. An entry with an empty n is not written.
     */
    public void add(String tab,TJen en,int No){
        if(en.n.length() > 0) {
            if (No > 0){
                String[] name = new String[6];
                String[] value = new String[6];
                name[0] = "s";
                name[1] = "p";
                name[2] = "t";
                name[3] = "y";
                name[4] = "q";
                name[5] = "z";
                value[0] = en.s;
                value[1] = en.p != null ? Double.toString(en.p):null;
                value[2] = en.t;
                value[3] = en.y;
                value[4] = en.q;
                value[5] = en.z;
                SQL.update(tab, "winIndex", new String[]{Integer.toString(No)}, name, value);
            }else{
                String[] value = new String[8];
                value[1] = en.n;
                value[2] = en.s;
                if(en.p != null)
                    value[3] = Double.toString(en.p);
                value[4] = en.t;
                value[5] = en.y;
                value[6] = en.q;
                value[7] = en.z;
                SQL.insert(tab,value);
            }
        }
    }

    /**
     * Returns the first row whose winIndex equals the number, or null when there is none. Column 0
     * is the id, 1 the word, 2 and 4 JSON lists of TJs and TJt, and 3 a number parsed into p. Null
     * columns leave their field unset.
     */
    JItem getJItem(String tab,int winIndex){
        JItem item = new JItem();
        Vector<Vector<String>> ret = SQL.selectVector(tab, "winIndex", Integer.toString(winIndex));
        if (ret.size()>0){
            Vector<String> out = ret.get(0);
            item.id = Integer.parseInt(out.get(0));
            item.n = out.get(1);
            item.s = new Gson().fromJson(out.get(2),new TypeToken<List<TJs>>(){}.getType());

            if(out.get(3) != null) item.p = Double.parseDouble(out.get(3));
            if(out.get(4) != null) item.t = new Gson().fromJson(out.get(4),new TypeToken<List<TJt>>(){}.getType());
            if(out.get(5) != null) item.y = out.get(5);
            if(out.get(6) != null) item.q = out.get(6);
            if(out.get(7) != null) item.z = out.get(7);

        }else{
            item = null;
        }
        return item;
    }

    /**
     * Uses the same column mapping as the winIndex lookup, but matches column n and takes n from
     * the argument instead of the row.
     */
    JItem getJItem(String tab,String n){
        JItem item = new JItem();
        item.n = n;
        Vector<Vector<String>> ret = SQL.selectVector(tab, "n", n);
        if (ret.size()>0){
            Vector<String> out = ret.get(0);
            item.id = Integer.parseInt(out.get(0));
            item.s = new Gson().fromJson(out.get(2),new TypeToken<List<TJs>>(){}.getType());
            if(out.get(3) != null) item.p = Double.parseDouble(out.get(3));
            if(out.get(4) != null) item.t = new Gson().fromJson(out.get(4),new TypeToken<List<TJt>>(){}.getType());
            if(out.get(5) != null) item.y = out.get(5);
            if(out.get(6) != null) item.q = out.get(6);
            if(out.get(7) != null) item.z = out.get(7);

        }else{
            item = null;
        }
        return item;
    }

    /**
     * Wraps one reading string in a single-element list.
     */
    public List<TJs> getTjs(String S){
        List<TJs> out = new ArrayList<TJs>();
        out.add(new TJs(S));
        return out;
    }
}
