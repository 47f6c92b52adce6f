/*
 * One name and value pair of a goods parameter, shown by GoodsParameterAdapter in one row.
 */
package com.evrivel.dualmode.bean;

public class GoodsParamaterBean {

	private String pro_name;
	private String value;

	public String getPro_name() { return pro_name; }
	public void setPro_name(String pro_name) { this.pro_name = pro_name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
