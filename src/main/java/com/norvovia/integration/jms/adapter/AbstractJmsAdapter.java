/*
 * Base for the JMS adapters, holding an optional PayloadMarshaller that subclasses use to convert
 * text bodies.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.PayloadMarshaller;

/**
 * AbstractJmsAdapter - Provides an abstract JmsAdapter implementation
 * 
 */

public class AbstractJmsAdapter 
{

	protected PayloadMarshaller marshaller;
    
	public void setMarshaller(PayloadMarshaller marshaller) 
	{
		this.marshaller = marshaller;
	}

}
