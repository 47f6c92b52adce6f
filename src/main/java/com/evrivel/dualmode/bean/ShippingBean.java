package com.evrivel.dualmode.bean;

/**
 * A shipping way of the order info; is_default is 1 for the default one, checked is the client's choice.
 */
public class ShippingBean {

	private String shipping_id;
	private String shipping_name;
	private String first_price;
	private int is_default;
	private boolean checked;

	public String getShipping_id() { return shipping_id; }
	public void setShipping_id(String shipping_id) { this.shipping_id = shipping_id; }
	public String getShipping_name() { return shipping_name; }
	public void setShipping_name(String shipping_name) { this.shipping_name = shipping_name; }
	public String getFirst_price() { return first_price; }
	public void setFirst_price(String first_price) { this.first_price = first_price; }
	public int getIs_default() { return is_default; }
	public void setIs_default(int is_default) { this.is_default = is_default; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
