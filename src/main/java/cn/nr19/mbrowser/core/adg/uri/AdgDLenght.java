/*
 * Buckets rules by the character length of their domain: one AdgDExt for each length from 6 to 16,
 * leg_5 for 5 or fewer and leg_17 for 17 or more. AdgUriUtils add, del and eq choose the bucket,
 * and send rules whose domain is empty to or.not.
 */
package cn.nr19.mbrowser.core.adg.uri;

import java.io.Serializable;

public class AdgDLenght implements Serializable {


    //存放字符长度 <=5 的域名
    public AdgDExt leg_5 = new AdgDExt();

    public AdgDExt leg_6 = new AdgDExt();

    public AdgDExt leg_7 = new AdgDExt();

    public AdgDExt leg_8 = new AdgDExt();

    public AdgDExt leg_9 = new AdgDExt();

    public AdgDExt leg_10 = new AdgDExt();

    public AdgDExt leg_11 = new AdgDExt();

    public AdgDExt leg_12 = new AdgDExt();

    public AdgDExt leg_13 = new AdgDExt();

    public AdgDExt leg_14 = new AdgDExt();

    public AdgDExt leg_15 = new AdgDExt();

    public AdgDExt leg_16 = new AdgDExt();

    //字符长度 >=17
    public AdgDExt leg_17 = new AdgDExt();

    public AdgDExt or = new AdgDExt();

}
