/*
 * Callback interface that is handed a newly created JMS message.
 */
package com.norvovia.integration.jms;

import javax.jms.Message;

public interface MessageCreationListener {
	void onMessageCreation(Message message);
}
