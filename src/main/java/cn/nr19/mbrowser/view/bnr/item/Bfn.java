package cn.nr19.mbrowser.view.bnr.item;

/**
 * 技能：小虫 BnrRune 的一项功能。type 取 BfnType（0 虫子、1 打开搜索、2 打开轻站、3 输出文本），
 * rule 为该类型的规则（3 为文本模板，0 为 NrzItem 的 json），keyword 为编辑器（BfnEr）中填写的关键词
 */
public class Bfn {

    public String keyword;

    public int type;

    public String rule;

}
