/*
 * Base for message creators that keep the last created message and an optional temporary reply
 * queue for callers to read after sending.
 */
package com.norvovia.integration.jms;

import javax.jms.Message;
import javax.jms.TemporaryQueue;

import org.springframework.jms.core.MessageCreator;

public abstract class AbstractMessageCreator implements MessageCreator {
	
	
	protected Message message = null;
	protected TemporaryQueue tempQ = null;

	public Message getMessage(){
		return message;
	}
	
	public TemporaryQueue getTempQ(){
		return tempQ;
	}
	
}
