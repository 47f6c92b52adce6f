/*
 * Holds a car brand entry: the brand's name, its logo text and a key id, all as strings.
 */
package com.evrivel.dualmode.bean;

public class CarModelBean {

	private String keyId;
	private String brand;
	private String brand_logo;

	public void setKeyId(String keyId) { this.keyId = keyId; }
	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getBrand_logo() { return brand_logo; }
	public void setBrand_logo(String brand_logo) { this.brand_logo = brand_logo; }
}
