package com.norvovia.integration.jms.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Transport-neutral carrier for a message body plus optional send settings, to be turned into a
 * JMS message by other code.
 */
public class MessageEnvelope {

	//holds optional headers
	private Map<String, Object> headers = new HashMap<String, Object>();
	//the actual message body may be an object or a string.
	private Serializable messageBody;
	//optional reply queue name
	private String replyTo = null;
	//optional instruction to the body marshaller around how to marshal the object
	private boolean doMarshal = false;
	//optional setting to hold the JMS spec expiry time in MS
	private long timeToLiveMillis = 0L;
	//optional attribute to hold a correlation id for coorelation support
	private String correlationId = null;
	
	private boolean debugEnabled = false;

	//optional attribute to support grouping of messages
	private String groupId = null;
	
	//optional attribute to support the JMS_GROUP_SEQ_ID
	private Integer groupSeqId = null;

	/**
	 * @return the messageBody
	 */
	public Serializable getMessageBody() {
		return messageBody;
	}

	/**
	 * @param messageBody
	 *            the messageBody to set
	 */
	public void setMessageBody(Serializable messageBody) {
		this.messageBody = messageBody;
	}

	/**
	 * @return the headers
	 */
	public Map<String, Object> getHeaders() {
		// Returns the live map, so callers add headers by changing it directly; it is never null.
		return headers;
	}

	/**
	 * helper method determines whether the messageBody is a string, in which
	 * case it should be sent on a TextMessage not an ObjectMessage.
	 * 
	 * @return true if the messageBody is a string
	 */
	public boolean isTextMessage() {
		// A null body is not text, so it falls to the object branch.
		if (messageBody instanceof String) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the doMarshal
	 */
	public boolean isDoMarshal() {
		return doMarshal;
	}

	/**
	 * @param doMarshal
	 *            the doMarshal to set
	 */
	public void setDoMarshal(boolean doMarshal) {
		this.doMarshal = doMarshal;
	}

	/**
	 * @return the timeToLiveMillis
	 */
	public long getTimeToLiveMillis() {
		// Zero is the default when nothing sets a time to live.
		return timeToLiveMillis;
	}

	/**
	 * @param timeToLiveMillis the timeToLiveMillis to set
	 */
	public void setTimeToLiveMillis(long timeToLiveMillis) {
		this.timeToLiveMillis = timeToLiveMillis;
	}

	/**
	 * @return the correlationId
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * @param correlationId the correlationId to set
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * @return the replyTo
	 */
	public String getReplyTo() {
		return replyTo;
	}

	/**
	 * @param replyTo the replyTo to set
	 */
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * @return the debugEnabled
	 */
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * @param debugEnabled the debugEnabled to set
	 */
	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupSeqId
	 */
	public Integer getGroupSeqId() {
		// Boxed so that null can mean no sequence number was set, as distinct from zero.
		return groupSeqId;
	}

	/**
	 * @param groupSeqId the groupSeqId to set
	 */
	public void setGroupSeqId(Integer groupSeqId) {
		this.groupSeqId = groupSeqId;
	}

	

	@Override
	public String toString() {
		// Leaves out the body, headers and reply queue, so printing an envelope never renders the
		// payload.
		StringBuilder builder = new StringBuilder();
		builder.append("MessageEnvelope [timeToLiveMillis=");
		builder.append(timeToLiveMillis);
		builder.append(", correlationId=");
		builder.append(correlationId);
		builder.append(", groupId=");
		builder.append(groupId);
		builder.append(", groupSeqId=");
		builder.append(groupSeqId);
		builder.append("]");
		return builder.toString();
	}

	
	
	
	
}
