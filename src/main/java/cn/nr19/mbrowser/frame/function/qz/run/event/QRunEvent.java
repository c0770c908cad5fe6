/*
 * Base run callback with default answers: id -1, null lookups and no-op UI hooks. Callers subclass
 * it to answer from a real QItem.
 */
package cn.nr19.mbrowser.frame.function.qz.run.event;

import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;

public class QRunEvent {
    /* 当前QSql的id */
    public int getSqlId(){
        // -1 is returned when no subclass supplies a real id.
        return -1;
    }
    
    /* 获取项目数据 */
    public QItem getItem(){
        return null;
    }
    
    /* 获取对应Mou数据 */
    public QMItem getMou(String mouId){
        return null;
    }

    /* 获取对应Var数据 */
    public QVItem getVar(String name){
        return null;
    }
    
    /* 设置颜色 */
    public void setColor(int text,int back){}

    /* 内部状态
     *  - ing 加载中
     *  - end 加载完成
     *  - fail 加载失败
     * */
    public void stateChange(QnState state){

    }

    // 隐藏页面头部
    public void hideHead(boolean b){
        
    }
}
