/*
 * Holds the variables of one script run. Rules queued by addUnVariable are evaluated later by
 * parserUnVar against a content string, and named results go into nVariableResultList, where a
 * later value replaces an earlier one of the same name. getVar and parserContent read from that
 * result list, and getVar falls back to the built-in SS and TIME names of VarUtils.
 */
package cn.nr19.mbrowser.core.e2script.varsiable;

import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VarHelper implements Serializable {

    /**
     * 待解析变量列表
     * */
    public List<OItem> nMouVariableList = new ArrayList<>();

    /**
     * 变量解析结果列表
     * */
    public List<OItem> nVariableResultList = new ArrayList<>();

    /**
     * 添加未处理变量
     * */
    public void addUnVariable(String d1,String d2){
        if( J.empty(d1) ) return;
        // A rule starting with @ is evaluated at once with empty content and without the @, and
        // its result is stored; any other rule waits for parserUnVar.
        if( d2.startsWith("@") ){
            /*
            立即执行
             */
            putVariableResult(d1,E2ParserUtils.text(
                    "",d2.substring(1),this)
            );
        }else{
            nMouVariableList.add(new OItem(d1,d2));
        }
    }

    /*
    添加解析结果
     */
    public void putVariableResult(String d1,String d2){
        if( J.empty(d1) ) return;
        // Names stay unique in the list while it is filled only through this method: the first
        // entry with the same name is overwritten.
        for (OItem v :
                nVariableResultList) {
            if( J.eq(v.a,d1) ){
                /*
                重复 直接赋值
                 */
                v.v = d2;
                return;
            }
        }
        nVariableResultList.add(new OItem(d1,d2));
    }

    public void addVariableResults(List<OItem> os){
        if( os == null ) return;
        for (OItem item :
                os) {
            putVariableResult(item.a,item.v);
        }
    }

    public void parserUnVar(String content){
        // Every queued rule is evaluated again on each call because the queue is never emptied; a
        // null result keeps any earlier value of that name.
        for (OItem item :
                nMouVariableList) {
            String r = E2ParserUtils.text(content,item.v,this);
            if( J.empty(item.a) || r == null ){
                continue;
            }
            putVariableResult(item.a,r);
        }
    }

    public String parserContent(String content){
        return VarUtils.parserContent(content,nVariableResultList);
    }

    public String getVar(String name){
        for (OItem item :
                nVariableResultList) {
            if( J.eq(item.a,name) ){
                return item.v;
            }
        }
        // No stored value, so try the built-in names; any other name yields null.
        return VarUtils.pNz(name);
    }


    public List<OItem> getResultList() {
        return nVariableResultList;
    }
}
