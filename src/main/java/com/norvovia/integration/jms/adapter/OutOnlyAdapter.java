/*
 * Contract for one-way sends of a MessageEnvelope, addressed either by a JMS Destination or by a
 * destination name.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.message.MessageEnvelope;

import javax.jms.Destination;

/**
 * OutOnlyAdapter - Provides an OutOnlyAdapter Interface.
 * 
 */

public interface OutOnlyAdapter {
	
	public void sendMsg(Destination destination,MessageEnvelope envelope, boolean isTopic);
	public void sendMsg(Destination destination,MessageEnvelope envelope);
	public void sendMsg(String destinationName,MessageEnvelope envelope);
	/**
	 * In OutOnlyJmsAdapter, doMarshalBeforeSending turns a non-text body into the marshaller's
	 * string, and isTopic picks a named topic over a queue.
	 */
	public void sendMsg(String destinationName,MessageEnvelope envelope, boolean doMarshalBeforeSending, boolean isTopic);
	public void sendMsg(String destinationName,MessageEnvelope envelope, boolean doMarshalBeforeSending);

}
