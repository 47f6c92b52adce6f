package com.evrivel.dualmode.bean.notice;

public class NoticeBean {

	private String message_id;
	private String title;
	private String send_time;
	private String cover;
	private String content;

	public String getMessage_id() { return message_id; }
	public void setMessage_id(String message_id) { this.message_id = message_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSend_time() { return send_time; }
	public void setSend_time(String send_time) { this.send_time = send_time; }
	public String getCover() { return cover; }
	public void setCover(String cover) { this.cover = cover; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
