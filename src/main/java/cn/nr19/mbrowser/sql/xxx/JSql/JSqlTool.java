/*
 * Thin helper over a SQLiteDatabase that inserts, deletes, updates and reads rows using plain
 * string values. init must run first, because every other method works on the database it stores.
 * delete, update and query each match one column by equality, with the value bound to a ?
 * argument. selectVector builds on query and copies each row into a vector of strings.
 */
package cn.nr19.mbrowser.sql.xxx.JSql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

public class JSqlTool {

    private Context CTX;
    private SQLiteDatabase SQL;
    // init
    public JSqlTool init(Context ctx,SQLiteDatabase db){
        CTX = ctx;
        // Opens or creates jsql.db in the app's database folder and closes it at once; the
        // database used from then on is the one passed in.
        SQL=SQLiteDatabase.openOrCreateDatabase(
                CTX.getDatabasePath("jsql.db").getPath(),null);
        SQL.close();
        SQL = db;
        return this;
    }

    /**
     * label and value are paired by index, so value must be at least as long as label.
     */
    public void insert(String table ,String [] label , String [] value){
        ContentValues con = new ContentValues();
        for (int i = 0 ; i < label.length ; i++){
            con.put(label[i],value[i]);
        }
        SQL.insert(table,null, con);
    }

    /**
     * Builds a raw INSERT whose values follow the table's column order. Each value is
     * single-quoted with inner quotes doubled, and a null is written as the bare word null, so
     * {"a'b", null} gives insert into t values('a''b',null);
     */
    void insert(String table , final String [] value){
        String sql = "insert into "+table+" values(";
        // 单引号转义，避免值破坏语句
        for (int i = 0 ; i < value.length ; i++)
            if (i==value.length -1 )
                sql = sql + ( value[i]==null ?
                        value[i] : "'"+value[i].replace("'", "''")+"'")+");";
            else sql = sql + ( value[i]==null ?
                    value[i] : "'"+value[i].replace("'", "''")+"'")+",";

        SQL.execSQL(sql);
    }

    /**
     * value supplies the argument for the single label=? placeholder.
     */
    public void delete(String table , String label , String ... value){
        SQL.delete(table ,label+"=?",value);
    }

    /**
     * 更新数据
     * @param table
     * @param limitLabel 限制 = ?
     * @param limitValue 限制值
     * @param setLabel
     * @param setValue
     */
    public void update(String table , String limitLabel , String [] limitValue , String [] setLabel , String [] setValue){
        ContentValues con = new ContentValues();
        for (int i = 0 ; i < setLabel.length ; i++){
            con.put(setLabel[i],setValue[i]);
        }
        // Only the columns named in setLabel change, and only in rows where limitLabel equals the
        // bound limitValue.
        SQL.update(table,con,limitLabel+"=?",limitValue);
    }

    /**
     * 查询数据，返回结果为 vector
     * @param table
     * @param limitLabel
     * @param limitValue
     * @return 查询到的数据，每行一个 vector
     */
    public Vector<Vector<String>> selectVector(String table , String limitLabel , String limitValue){
        Vector<Vector<String>>v = new Vector<Vector<String>>();

        // A null column list reads every column, and each column is then read back as a string by
        // position.
        Cursor cursor = query(table, null , limitLabel,limitValue);
        String[] column = cursor.getColumnNames();
        while (cursor.moveToNext()){
            Vector<String> vR = new Vector<String>();
            for (int i = 0 ; i < column.length ; i++)
                vR.addElement(cursor.getString(i));
            v.addElement(vR);
        }
        cursor.close();
        return v;
    }

    /**
     * 查询数据，创建一个游标
     * @param table
     * @param limitLabel 限制条件 如 id
     * @param limitValue 限制值 如 1
     * @return 游标
     */
    public Cursor query(String table , String[] column , String limitLabel , String limitValue){
        // limitValue is bound to the one placeholder, and no grouping, having, order or limit is
        // applied.
        return SQL.query(table,column ,
                limitLabel+"=?" , new String[]{limitValue} ,
    null,null,null,null);
    }
}
