package com.evrivel.dualmode.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ads_common4")
public class AdsCommonBean4 {

	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "id")
	private String id;
	@Column(name = "title")
	private String title;
	@Column(name = "source_url")
	private String source_url;
	@Column(name = "ads_type")
	private String ads_type;
	@Column(name = "target_url")
	private String target_url;

	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSource_url() { return source_url; }
	public void setSource_url(String source_url) { this.source_url = source_url; }
	public String getAds_type() { return ads_type; }
	public void setAds_type(String ads_type) { this.ads_type = ads_type; }
	public String getTarget_url() { return target_url; }
	public void setTarget_url(String target_url) { this.target_url = target_url; }
}
