package com.norvovia.integration.jms;

import javax.jms.Destination;
import javax.jms.Message;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

/**
 * JmsTemplate that sends a request and receives its reply in one session, so the temporary reply
 * queue is read by the connection that made it.
 */
public class TempQueueJmsTemplate extends JmsTemplate {

	/**
	 * Sends the message that the creator (an AbstractMessageCreator) builds, then waits up to the
	 * receive timeout on the creator's temporary queue for the message whose JMSCorrelationID is
	 * the sent message's JMSMessageID; returns null when none came.
	 */
	public Message sendAndReceiveSelected(final Destination destination, final MessageCreator messageCreator) {
		// Any MessageCreator other than an AbstractMessageCreator fails here with
		// ClassCastException. The temporary queue and the sent message both come from the creator.
		final AbstractMessageCreator creator = (AbstractMessageCreator) messageCreator;
		// Passing true starts the connection, so the receive in this same session can get the
		// reply.
		return execute(session -> {
			doSend(session, destination, creator);
			// The JMSMessageID exists only after doSend, so the selector must be built after the
			// send.
			return doReceive(session, creator.getTempQ(),
					"JMSCorrelationID = '" + creator.getMessage().getJMSMessageID() + "'");
		}, true);
	}
}
