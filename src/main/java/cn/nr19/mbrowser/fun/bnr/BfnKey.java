package cn.nr19.mbrowser.fun.bnr;

import java.util.List;

/*
    小虫技能的触发词：id 技能 (BfnSql) 的 id，keys 触发词，z 优先值
*/
public class BfnKey {
    public int id;
    public List<String> keys;
    public int z;
}
