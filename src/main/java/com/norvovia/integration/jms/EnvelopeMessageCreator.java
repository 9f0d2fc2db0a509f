/*
 * Turns a MessageEnvelope into a JMS message during a Spring template send: the body first, then
 * reply-to, expiration, correlation ID, group properties and headers. A temporary reply queue is
 * made only when a reply is asked for and none was given; tempQ keeps it for the caller.
 */
package com.norvovia.integration.jms;

import com.norvovia.integration.jms.message.MessageEnvelope;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import org.apache.log4j.Logger;
import org.springframework.jms.core.MessageCreator;

public class EnvelopeMessageCreator extends AbstractMessageCreator implements MessageCreator {
	private static final Logger logger = Logger.getLogger(EnvelopeMessageCreator.class);
	
	MessageEnvelope envelope = null;
	
	

	public EnvelopeMessageCreator(MessageEnvelope envelope) {
		this.envelope = envelope;
	}
	
	public EnvelopeMessageCreator(MessageEnvelope envelope, TemporaryQueue tempQ) {
		this.envelope = envelope;
		this.tempQ = tempQ;
	}
	public void setMessageEnvelope(MessageEnvelope envelope){
		this.envelope = envelope;
	}
	@Override
	public Message createMessage(Session session) throws JMSException {
		if (logger.isTraceEnabled()){
			logger.trace("createMessage from envelope : ["+envelope.toString()+"]");
		}
		// A null body is not text, so it makes an object message with no object.
		if (envelope != null) {
			//create the message
			if (envelope.isTextMessage()) {
				message = session.createTextMessage((String)envelope.getMessageBody());  //body should be a string
			} else {
				message = session.createObjectMessage(envelope.getMessageBody());
			}
		}
		
		// Only whether a reply-to is set matters; replies go to tempQ, which later calls on the
		// same creator reuse.
		if (envelope.getReplyTo() != null) {
			if (tempQ == null) {
				tempQ = session.createTemporaryQueue();
			}
			message.setJMSReplyTo(tempQ);
		}
		
		// A zero or negative time-to-live leaves expiration unset; a positive one is stored
		// directly as the expiration value.
		if (envelope.getTimeToLiveMillis() > 0){
			message.setJMSExpiration(envelope.getTimeToLiveMillis());
		}
		
		if (envelope.getCorrelationId() != null) {
			message.setJMSCorrelationID(envelope.getCorrelationId());
		}
		
		if (envelope.getGroupId() != null) {
			// JMSXGroupID and JMSXGroupSeq are the JMS-defined message group properties.
			message.setStringProperty("JMSXGroupID", envelope.getGroupId()); 
		}
		
		if (envelope.getGroupSeqId() != null) {
			message.setIntProperty("JMSXGroupSeq", envelope.getGroupSeqId()); 		
		}
		
		this.processHeaders(message, envelope);
		
		return message;
	}
	
	/**
	 * Runs last, so a header with the same name as an earlier property replaces it; values must be
	 * types JMS allows, or setObjectProperty throws.
	 */
	private void processHeaders(Message message, MessageEnvelope envelope) throws JMSException {
		if (envelope.getHeaders() != null) {
			for (Map.Entry<String, Object> me : envelope.getHeaders().entrySet()) {
				message.setObjectProperty(me.getKey(), me.getValue());
			}
		}
	}

	
	
}
