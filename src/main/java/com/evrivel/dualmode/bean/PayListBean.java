/*
 * Holds one payment option: its display name, its code, and whether it is currently checked; a new
 * instance starts unchecked because the boolean field defaults to false.
 */
package com.evrivel.dualmode.bean;

public class PayListBean {

	private String payment_name;
	private String payment_code;
	private boolean checked;

	public String getPayment_name() { return payment_name; }
	public void setPayment_name(String payment_name) { this.payment_name = payment_name; }
	public String getPayment_code() { return payment_code; }
	public void setPayment_code(String payment_code) { this.payment_code = payment_code; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
