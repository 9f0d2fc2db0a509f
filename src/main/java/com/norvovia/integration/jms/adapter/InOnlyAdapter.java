/*
 * Contract for a receiving adapter: it takes incoming JMS messages and hands them on to a
 * configured MessageReceiver.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.MessageReceiver;

import javax.jms.Message;

/**
 * InOnlyAdapter - Provides an InOnly Adapter Interface.
 * 
 */

public interface InOnlyAdapter
{
	public void onMessage(Message message);
	public void setMessageReceiver(MessageReceiver messageReceiver);
}
