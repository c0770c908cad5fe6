/*
 * Serializable record of the logged-in user; SharePayPage reads its token.
 */
package cn.nr19.mbrowser.ui.page.user;

import java.io.Serializable;

/**
 * 当前登录的用户
 */
public class UserItem implements Serializable {
    public int      uid;
    public String   name;
    public String   token;
    public String   pass;
}
