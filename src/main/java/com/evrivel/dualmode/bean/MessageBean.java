/*
 * Maps a message to the xUtils table message, with a local key plus the server's message id,
 * title, send time, cover and content as text. It is also Serializable, so one bean can be handed
 * whole to another screen. MessageListAdapter shows only its title and send_time.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "message")
public class MessageBean implements Serializable {

	/**
	 * Kept fixed, so serialized messages still read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	@Column(name = "_id", isId = true)
	private int _id;
	@Column(name = "message_id")
	private String message_id;
	@Column(name = "title")
	private String title;
	@Column(name = "send_time")
	private String send_time;
	@Column(name = "cover")
	private String cover;
	@Column(name = "content")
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
