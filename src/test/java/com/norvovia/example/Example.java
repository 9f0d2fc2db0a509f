package com.norvovia.example;

import com.norvovia.integration.jms.TempQueueJmsTemplate;
import com.norvovia.integration.jms.adapter.InOnlyJmsAdapter;
import com.norvovia.integration.jms.adapter.InOutClientJmsAdapter;
import com.norvovia.integration.jms.adapter.InOutServerJmsAdapter;
import com.norvovia.integration.jms.adapter.OutOnlyJmsAdapter;
import com.norvovia.integration.jms.message.MessageEnvelope;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * A caller's request-reply round trip on the embedded broker: each program argument is sent as a
 * request, answered with "reply to <argument>", and the reply is printed.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
		ActiveMQQueue requestQ = new ActiveMQQueue("example.requests");

		// The server side: a listener on the request queue that answers through InOutServerJmsAdapter.
		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(factory);
		container.setDestination(requestQ);
		container.afterPropertiesSet();
		InOnlyJmsAdapter inOnly = new InOnlyJmsAdapter();
		inOnly.setContainer(container);
		OutOnlyJmsAdapter outOnly = new OutOnlyJmsAdapter();
		outOnly.setSendTemplate(new JmsTemplate(factory));
		InOutServerJmsAdapter server = new InOutServerJmsAdapter();
		server.setInOnlyAdapter(inOnly);
		server.setOutOnlyAdapter(outOnly);
		server.afterPropertiesSet();
		inOnly.setMessageReceiver((queue, message, body) -> {
			try {
				MessageEnvelope reply = new MessageEnvelope();
				reply.setMessageBody("reply to " + body);
				// The reply's correlation id is the request's message id, which is what the
				// client's selector waits for.
				reply.setCorrelationId(message.getJMSMessageID());
				// The reply goes to the request's JMSReplyTo, here the client's temporary queue.
				server.sendResponse(message.getJMSReplyTo(), reply);
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		});
		// The receiver is set only once server exists, because it answers through server.
		inOnly.afterPropertiesSet();

		// The client side: each request waits on its own temporary queue for the reply.
		TempQueueJmsTemplate tempQTemplate = new TempQueueJmsTemplate();
		tempQTemplate.setConnectionFactory(factory);
		InOutClientJmsAdapter client = new InOutClientJmsAdapter();
		client.setTempQTemplate(tempQTemplate);
		client.setSendQ(requestQ);
		client.setReceiveTimeoutSecs(5);
		client.afterPropertiesSet();

		for (String arg : args) {
			MessageEnvelope request = new MessageEnvelope();
			request.setMessageBody(arg);
			request.setReplyTo("temporary");
			// Blocks for up to 5 s, and throws ApplicationTimeoutException if no reply comes.
			System.out.println(client.sendAndRecvMsg(request));
		}
		container.shutdown();
	}
}
