/*
 * Runs request-reply end to end. serve wires InOnlyJmsAdapter, OutOnlyJmsAdapter and
 * InOutServerJmsAdapter into a replier, and call sends one request through InOutClientJmsAdapter
 * over TempQueueJmsTemplate. The replier copies the request's JMSMessageID into the reply's
 * correlation id and answers on JMSReplyTo, which is what the client's selector waits for. The
 * tests cover a plain reply, an XML reply unmarshalled by the client, a FaultDetail reply, a
 * request with no replier, and where sendResponse may deliver.
 */
package com.norvovia.integration.jms.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvovia.api.ApplicationFaultException;
import com.norvovia.api.ApplicationTimeoutException;
import com.norvovia.common.messagetypes.fault.FaultDetail;
import com.norvovia.integration.jms.JmsTestSupport;
import com.norvovia.integration.jms.PayloadMarshaller;
import com.norvovia.integration.jms.TempQueueJmsTemplate;
import com.norvovia.integration.jms.message.MessageEnvelope;

import java.io.Serializable;
import java.util.function.Function;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;

public class RequestReplyTest extends JmsTestSupport {

	/**
	 * Kept in a field so the last test can call sendResponse directly.
	 */
	private InOutServerJmsAdapter server;

	/** A replier on the queue that answers each request body with what reply makes of it. */
	private void serve(String queue, Function<Object, Serializable> reply) throws Exception {
		container = container(queue);
		InOnlyJmsAdapter inOnly = new InOnlyJmsAdapter();
		inOnly.setContainer(container);
		OutOnlyJmsAdapter outOnly = new OutOnlyJmsAdapter();
		outOnly.setSendTemplate(new JmsTemplate(factory));
		server = new InOutServerJmsAdapter();
		server.setInOnlyAdapter(inOnly);
		server.setOutOnlyAdapter(outOnly);
		server.afterPropertiesSet();
		// The receiver refers to server, which is already set up here. The in-only adapter is
		// started last, once its receiver is in place.
		inOnly.setMessageReceiver((name, message, body) -> {
			try {
				MessageEnvelope envelope = new MessageEnvelope();
				envelope.setMessageBody(reply.apply(body));
				// TempQueueJmsTemplate picks the reply whose JMSCorrelationID equals the sent
				// JMSMessageID; without this line the client would time out.
				envelope.setCorrelationId(message.getJMSMessageID());
				server.sendResponse(message.getJMSReplyTo(), envelope);
			} catch (JMSException e) {
				// The receiver cannot throw the checked JMSException, so it is wrapped.
				throw new IllegalStateException(e);
			}
		});
		inOnly.afterPropertiesSet();
	}

	private static Object call(String queue, PayloadMarshaller marshaller, String body) throws Exception {
		TempQueueJmsTemplate template = new TempQueueJmsTemplate();
		template.setConnectionFactory(factory);
		InOutClientJmsAdapter client = new InOutClientJmsAdapter();
		client.setTempQTemplate(template);
		client.setSendQ(new ActiveMQQueue(queue));
		// Two seconds caps how long noReplyThrowsTimeout waits before ApplicationTimeoutException.
		client.setReceiveTimeoutSecs(2);
		client.setMarshaller(marshaller);
		client.afterPropertiesSet();
		MessageEnvelope request = new MessageEnvelope();
		request.setMessageBody(body);
		request.setReplyTo("temporary");
		return client.sendAndRecvMsg(request);
	}

	@Test
	public void replyBodyIsReturned() throws Exception {
		serve("rr.text", body -> "reply to " + body);
		assertEquals("reply to hello", call("rr.text", null, "hello"));
	}

	@Test
	public void xmlReplyIsUnmarshalledWhenAMarshallerIsSet() throws Exception {
		PayloadMarshaller marshaller = payloadMarshaller();
		// The replier answers with XML text, and a client given the same marshaller turns it back
		// into an Item.
		serve("rr.xml", body -> marshaller.marshal(new Item("reply to " + body)));
		assertEquals("reply to hello", ((Item) call("rr.xml", marshaller, "hello")).name);
	}

	@Test(expected = ApplicationFaultException.class)
	public void faultReplyThrows() throws Exception {
		// A FaultDetail reply body makes the client throw ApplicationFaultException.
		serve("rr.fault", body -> new FaultDetail());
		call("rr.fault", null, "hello");
	}

	@Test(expected = ApplicationTimeoutException.class)
	public void noReplyThrowsTimeout() throws Exception {
		// No listener exists on rr.nobody, so nothing answers within the two seconds.
		call("rr.nobody", null, "hello");
	}

	@Test
	public void responseGoesToTheGivenDestinationButNeverToTheListenedQueue() throws Exception {
		serve("rr.server", body -> "unused");
		// With the listener stopped, anything sent to rr.server would stay there, so the final
		// null receive shows nothing was sent.
		container.shutdown();
		MessageEnvelope envelope = new MessageEnvelope();
		envelope.setMessageBody("answer");
		server.sendResponse(new ActiveMQQueue("rr.answers"), envelope);
		// The test expects no response to be sent to the queue the in-only adapter listens on.
		server.sendResponse(new ActiveMQQueue("rr.server"), envelope);
		// An in-only adapter may be wired without a listener container.
		server.getInOnlyAdapter().setContainer(null);
		// With no container, sending to rr.answers still works, which is the second message read
		// below.
		server.sendResponse(new ActiveMQQueue("rr.answers"), envelope);

		JmsTemplate receiver = receiveTemplate();
		assertEquals("answer", ((TextMessage) receiver.receive("rr.answers")).getText());
		assertEquals("answer", ((TextMessage) receiver.receive("rr.answers")).getText());
		// A shorter wait is enough here, since no message is expected.
		receiver.setReceiveTimeout(1000);
		assertNull(receiver.receive("rr.server"));
	}
}
