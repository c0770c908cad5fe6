/*
 * LitePal row for a float item, with private fields behind getters and setters. It holds an input
 * type with a list of input strings, an output type with its sign and output text, a hide flag,
 * and a position used for ordering.
 */
package cn.nr19.mbrowser.core.sql;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class QFloatItem extends LitePalSupport {

	private int id; // 数据库id
	private String name; // 名称
	private boolean hide; // 是否隐藏
    private int position;

	private int intype; // 输入 类型，如网站，js之类
	private List<String> inv; // 输入内容

	private int ortype; // 输出 类型，如网站，发送短信，提示，登入
	private String sign;
	private String orv; // 输出内容

	public int getId() {
		return id;
	}

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Both constructors set position to the current QFloatItem row count, so an unsaved item sorts
     * after the stored ones; setPosition can change it later. For example, with four rows stored,
     * a new item gets position 4.
     */
    public QFloatItem() {
	    this.position = LitePal.count(QFloatItem.class);
    }

	/**
	 * Sets the output type only; the input type stays 0 and the input list stays null until their
	 * setters run.
	 */
	public QFloatItem(String name, int orType) {
		this.name = name;
		this.ortype = orType;
		this.position = LitePal.count(QFloatItem.class);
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
