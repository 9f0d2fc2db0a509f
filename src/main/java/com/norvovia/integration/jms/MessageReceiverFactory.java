package com.norvovia.integration.jms;

/**
 * Supplies the MessageReceiver that handles each message in a pooled thread.
 */
public interface MessageReceiverFactory {
	/**
	 * Called once per message, before the task is handed to the pool.
	 */
	MessageReceiver getMessageReceiver();
}
