/*
 * Picks which stored keyword rule, if any, matches the typed text and extracts the keyword to act
 * on. Each rule has a weight; an exact text match earns a bonus of 3, while a pattern rule loses
 * weight for each special token it contains, so plain rules tend to beat broad patterns. ereg
 * turns a "#KEY#" placeholder into a capture group and works out which group holds the keyword.
 */
package cn.nr19.mbrowser.view.bnr;

import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.List;

public class BnrKeyUtils {
    
    private static class ERegItem {
        public String text;     //关键词正则文本
        public int keyPosition; //-1 整段文本为关键词
    }
    
    //关键词匹配回调
    public interface OnCompleteCallback{
        void complete(int id, String keyword);
    }
    
    //z=权重 key=关键词
    public static boolean eq(List<BnrFt.KeyCace>lists,String key,OnCompleteCallback callback){
        // The best match so far: its rule id, the extracted keyword and its adjusted weight.
        int id = 0;
        String keyword = null;
        int z = 0;

        for (BnrFt.KeyCace bean:lists) {
            
            //权重比当前最佳低太多，跳过
            if(bean.z < z - 3) continue;
            
            if(bean.key.equals(key)){
                if(bean.z + 3 > z){
                    id = bean.id;
                    z = bean.z + 3;
                    keyword = bean.key;
                }
                continue;
            }

            // Example: z 10 with key "a(.+)" contains ".+", "." and "(", so the weight becomes 10
            // - 2 - 1 - 1 = 6.
            int _z = bean.z;//权重
            
            //更改关键词规则权重。
            
            for (String i:new String[]{".*",".+",".?"}) {
                if(bean.key.contains(i)) _z -= 2;
            }
            
            for (String i:new String[]{".","[","{","(","s"}) {
                if(bean.key.contains(i)) _z--;
            }

            // An equal weight still proceeds, so a later matching rule replaces an earlier one of
            // the same weight.
            if(_z < z && keyword != null){
                //权重低于已匹配成功，说明已有最佳正确。
                continue;
            }

            //生成规范关键词，提取特定位置关键词
            ERegItem eregItem = ereg(key,bean.key);
            if (eregItem == null) continue;
            if(J.empty(eregItem.text)) {
                continue;
            }
            // Anchoring makes the whole input match, not just a part of it.
            eregItem.text = "^" + eregItem.text + "$";
            List<String> list = UText.eqs2(key,eregItem.text);
            //匹配失败
            if(list == null || list.size() == 0) {
                continue;
            }
            else if(eregItem.keyPosition == -1) {
                id = bean.id;
                keyword = list.get(0);
            }
            //匹配失败
            else if(list.size() < eregItem.keyPosition + 2) {
                continue;
            }
            //匹配成功
            else {
                id = bean.id;
                keyword = list.get(eregItem.keyPosition + 1);
            }
            z = _z;
        }
        if(keyword == null) return false;
        callback.complete(id,keyword);
        return true;
    }
    
    //规范关键词
    private static ERegItem ereg(String key,String text){
        //提取关键词
        int start = -1;
        int end = -1;
        int sort = 0;
        if(text.contains("#KEY")) {
            start = UText.getNextWordPosition(text,"#KEY",0);
            end = UText.getNextWordPosition(text,"#",start + 1);
        }
        if(end != -1) {
            
            //如果关键词前面有其他组，则计算位置
            if(start > 1){
                // The prefix alone is matched to count the groups before the keyword; sort is one
                // less than the list size, and a failed match drops the rule.
                String _text = text.substring(0,start);
                if(_text.contains("(") && _text.contains(")")){
                    List<String> list = UText.eqs2(key,"^"+_text);
                    if(list == null) return null;
                    sort = list.size() - 1;
                }
            }
            
            // cc runs from "#KEY" to the next "#" inclusive, e.g. "#KEY#" or "#KEY_\d+#".
            String cc = text.substring(start,end + 1);
            String b = ".+";//生成特定组
            if(cc.contains("_")){
                String s1 = UText.Right(cc,"_");
                if(s1.length() > 1){
                    // Drops the trailing "#" from the text after "_", so "#KEY_\d+#" becomes the
                    // group "(\d+)"; "天气#KEY#" becomes "天气(.+)" with keyPosition 0.
                    b = s1.substring(0,s1.length()-1);
                }
            }
            b = "(" + b + ")";
            ERegItem item = new ERegItem();
            item.keyPosition = sort;
            item.text = text.replace(cc,b);
            return item;
        }
        else {
            ERegItem item = new ERegItem();
            item.keyPosition = -1;
            item.text = text;
            return item;
        }
    }
}
