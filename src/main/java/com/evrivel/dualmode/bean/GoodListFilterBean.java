/*
 * Holds one filter's display name, the text GoodFilterAdapter shows for each item.
 */
package com.evrivel.dualmode.bean;

public class GoodListFilterBean {

	private String filterName;

	public String getFilterName() { return filterName; }
	public void setFilterName(String filterName) { this.filterName = filterName; }
}
