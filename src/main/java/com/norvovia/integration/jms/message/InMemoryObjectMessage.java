/*
 * Object message whose body is one Serializable held by reference. Properties and the destination
 * are handled by InMemoryMessage.
 */
package com.norvovia.integration.jms.message;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public class InMemoryObjectMessage extends InMemoryMessage implements ObjectMessage {

	Serializable object;
	
	@Override
	public Serializable getObject() throws JMSException {
		return object;
	}

	@Override
	public void setObject(Serializable object) throws JMSException {
		this.object = object;
	}

}
