/*
 * Text message whose body is a single string stored as given. Properties and the destination are
 * handled by InMemoryMessage.
 */
package com.norvovia.integration.jms.message;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class InMemoryTextMessage extends InMemoryMessage implements TextMessage {

	String text;
	
	@Override
	public String getText() throws JMSException {
		return text;
	}

	@Override
	public void setText(String text) throws JMSException {
		this.text = text;
	}

}
