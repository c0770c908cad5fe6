/*
 * LitePal row for a quick-menu entry, with private fields behind accessors: a hide flag, an input
 * type with a list of input strings, and an output type with its sign and output text.
 */
package cn.nr19.mbrowser.core.sql;

import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * 数据库[快捷菜单] 快捷菜单数据库
 */
public class QuickMenuSql extends LitePalSupport {

	/**
	 * LitePal writes the row id into this field; only a getter is exposed.
	 */
	private int id; // 数据库id
	private String name; // 名称
	private boolean hide; // 是否隐藏

	private int intype; // 输入 类型，如网站，js之类
	private List<String> inv; // 输入内容

	private int ortype; // 输出 类型，如网站，发送短信，提示，登入
	private String sign;
	private String orv; // 输出内容

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public int getInType() {
		return intype;
	}

	public void setInType(int inType) {
		this.intype = inType;
	}

	public int getOrType() {
		return ortype;
	}

	public void setOrType(int orType) {
		this.ortype = orType;
	}

	public List<String> getInv() {
		return inv;
	}

	public void setInv(List<String> inv) {
		this.inv = inv;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getOrv() {
		return orv;
	}

	public void setOrv(String orv) {
		this.orv = orv;
	}

}
