/*
 * Mutable holder for one push message, with its ID, title, content, description and the intent
 * action used when it is broadcast.
 */
package com.dh.push.message;

public class PushMessage {
	/**
	 * Fields start as empty strings, so a constructed message has an empty action type until
	 * setActionType is called; the setters store null without checks.
	 */
	private String messageId = "";
	private String title = "";
	private String content= "";
	private String description= "";
	private String actionType = "";
	
	public String getTitle() {return title;}
	public void setTitle(String title) {this.title = title;}
	public String getMessageId() {return messageId;}
	public void setMessageId(String messageid) {this.messageId = messageid;}
	public String getContent() {return content;}
	public void setContent(String content) {this.content = content;}
	public String getDescription() {return description;}
	public void setDescription(String description) {this.description = description;}
	/**
	 * The action type is left out of this text form.
	 */
	public String toString() {return "{messageid="+this.messageId+",title="+this.title+",content="+this.content+",description="+this.description+"}";}
	public String getActionType() {return actionType;}
	public void setActionType(String actionType) {this.actionType = actionType;}
	
	/**
	 * Parameter order is id, title, content, description; the action type is not among them and
	 * must be set separately.
	 */
	public PushMessage(String messageid,String title,String content,String description){
		setTitle(title);
		setMessageId(messageid);
		setContent(content);
		setDescription(description);
	}
}
