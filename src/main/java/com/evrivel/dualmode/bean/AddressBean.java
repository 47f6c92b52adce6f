/*
 * Holds one delivery address, with every value as text, ids and the default flag included. Because
 * it is Serializable, a whole bean can be passed between components in an Intent or a Bundle.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

/**
 * A delivery address as the server lists it; is_default is "Y" or "N".
 */
public class AddressBean implements Serializable {

	/**
	 * Kept fixed, so serialized beans still read back after compatible field changes; change it
	 * only to reject the old form.
	 */
	private static final long serialVersionUID = 1L;

	private String addr_id;
	private String consignee;
	private String phone_mob;
	private String region_id;
	private String region_name;
	private String address;
	/**
	 * Stored as text, so a check must compare strings, for example "Y".equals(getIs_default()),
	 * which also handles null.
	 */
	private String is_default;

	public String getAddr_id() { return addr_id; }
	public void setAddr_id(String addr_id) { this.addr_id = addr_id; }
	public String getConsignee() { return consignee; }
	public void setConsignee(String consignee) { this.consignee = consignee; }
	public String getPhone_mob() { return phone_mob; }
	public void setPhone_mob(String phone_mob) { this.phone_mob = phone_mob; }
	public String getRegion_id() { return region_id; }
	public void setRegion_id(String region_id) { this.region_id = region_id; }
	public String getRegion_name() { return region_name; }
	public void setRegion_name(String region_name) { this.region_name = region_name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getIs_default() { return is_default; }
	public void setIs_default(String is_default) { this.is_default = is_default; }
}
