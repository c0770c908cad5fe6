package cn.nr19.mbrowser.ui.page.user.share;

public class SFileItem {
    public String name; //图片名称
    public String sign; //图片签名
    public byte[] obj; //原图
    public int version; //内核版本

}
