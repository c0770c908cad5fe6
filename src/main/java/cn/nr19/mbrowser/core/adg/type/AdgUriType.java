/*
 * Integer codes for how a rule's target is classified. hosts (1), sdomain (2) and ip (7) equal the
 * values AdgParserUtils.pDomain returns, and no constant takes 4.
 */
package cn.nr19.mbrowser.core.adg.type;

public interface AdgUriType {

    /**
     * 直接是hosts
     */
    public static final int hosts = 0x1;

    /**
     * 域名必须是二级域名，带规则
     */
    public static final int sdomain = 0x2;

    /**
     * 域名必须是三级以上才匹配成功的域名
     */
    public static final int sdomain2 = 0x3;

    /**
     * 正则uri
     */
    public static final int regex = 0x5;

    /**
     * 纯uri 即自身就必须携带域名的uri
     */
    public static final int aurl = 0x6;

    /**
     * IP
     */
    public static final int ip = 0x7;

}
