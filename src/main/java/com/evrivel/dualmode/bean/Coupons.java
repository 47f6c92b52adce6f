/*
 * Holds a coupon's type id, number and name, plus a checked flag that arrives unset.
 * OrderCouponsAdapter sets the flag to true for the coupon in use and draws each row's circle from
 * it.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

public class Coupons implements Serializable {

	private static final long serialVersionUID = 1L;

	private String coupon_type_id;
	private String coupon_sn;
	private String coupon_name;
	private boolean checked;

	public String getCoupon_type_id() { return coupon_type_id; }
	public void setCoupon_type_id(String coupon_type_id) { this.coupon_type_id = coupon_type_id; }
	public String getCoupon_sn() { return coupon_sn; }
	public void setCoupon_sn(String coupon_sn) { this.coupon_sn = coupon_sn; }
	public String getCoupon_name() { return coupon_name; }
	public void setCoupon_name(String coupon_name) { this.coupon_name = coupon_name; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
