package com.norvovia.integration.jms;

import javax.jms.Message;

/**
 * Receives a message together with the name of the receiving queue and the message body.
 */
public interface MessageReceiver {
	/**
	 * recvQueue names the queue the message came from.
	 */
	void onMessage(String recvQueue, Message message, Object body);
}
