/*
 * Checks OutOnlyJmsAdapter's sendMsg forms against the embedded broker: a plain send, a send that
 * marshals the body first, and a topic send. Each envelope carries a correlation id, group id,
 * group sequence and a custom header. These are read back as the JMS correlation id and the
 * JMSXGroupID, JMSXGroupSeq and customer properties. The last test makes a queue send run in the
 * middle of a topic send, to show that each keeps its own destination type.
 */
package com.norvovia.integration.jms.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvovia.integration.jms.JmsTestSupport;
import com.norvovia.integration.jms.message.MessageEnvelope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;

public class OutOnlyJmsAdapterTest extends JmsTestSupport {

	private static OutOnlyJmsAdapter adapter() throws Exception {
		OutOnlyJmsAdapter adapter = new OutOnlyJmsAdapter();
		adapter.setSendTemplate(new JmsTemplate(factory));
		// The marshaller is bound to Item, so only Item bodies can be turned into XML.
		adapter.setMarshaller(payloadMarshaller());
		return adapter;
	}

	private static MessageEnvelope envelope(Serializable body) {
		MessageEnvelope envelope = new MessageEnvelope();
		envelope.setMessageBody(body);
		envelope.setCorrelationId("corr-1");
		envelope.setGroupId("group-1");
		envelope.setGroupSeqId(3);
		// Entries of the header map are expected to arrive as string properties of the same name.
		envelope.getHeaders().put("customer", "acme");
		return envelope;
	}

	@Test
	public void textAndObjectBodiesArriveWithTheirHeaders() throws Exception {
		OutOnlyJmsAdapter adapter = adapter();
		// A String body must arrive as a TextMessage and a list as an ObjectMessage. A null body
		// must arrive as an ObjectMessage whose object is null.
		adapter.sendMsg("out.queue", envelope("hello"));
		adapter.sendMsg("out.queue", envelope(new ArrayList<>(Arrays.asList(1, 2))));
		adapter.sendMsg("out.queue", envelope(null));

		JmsTemplate receiver = receiveTemplate();
		// All three went to one queue, so they are read in send order.
		TextMessage text = (TextMessage) receiver.receive("out.queue");
		ObjectMessage object = (ObjectMessage) receiver.receive("out.queue");
		ObjectMessage empty = (ObjectMessage) receiver.receive("out.queue");
		assertEquals("hello", text.getText());
		assertEquals(Arrays.asList(1, 2), object.getObject());
		assertNull(empty.getObject());
		for (Message message : new Message[] { text, object, empty }) {
			assertEquals("corr-1", message.getJMSCorrelationID());
			assertEquals("group-1", message.getStringProperty("JMSXGroupID"));
			assertEquals(3, message.getIntProperty("JMSXGroupSeq"));
			assertEquals("acme", message.getStringProperty("customer"));
		}
	}

	@Test
	public void marshallingBeforeSendingSendsObjectsAsXmlText() throws Exception {
		OutOnlyJmsAdapter adapter = adapter();
		// The third argument asks for marshalling, so Item travels as XML text that unmarshals
		// back. The String "plain" arrives as the same text.
		adapter.sendMsg("out.xml", envelope(new Item("widget")), true);
		adapter.sendMsg("out.xml", envelope("plain"), true);

		JmsTemplate receiver = receiveTemplate();
		String xml = ((TextMessage) receiver.receive("out.xml")).getText();
		assertEquals("widget", ((Item) payloadMarshaller().unmarshal(xml)).name);
		assertEquals("plain", ((TextMessage) receiver.receive("out.xml")).getText());
	}

	/** Publishes "news" to the topic through the adapter's topic form; returns what a subscriber got. */
	private static TextMessage published(OutOnlyJmsAdapter adapter, String topic) throws Exception {
		Connection connection = factory.createConnection();
		try {
			// The connection must be started, or the subscriber receives nothing.
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A non-durable subscriber only sees what is published after it exists, so it is
			// created before the send.
			MessageConsumer subscriber = session.createConsumer(new ActiveMQTopic(topic));
			// The fourth argument picks the topic form; the third, false, skips marshalling.
			adapter.sendMsg(topic, envelope("news"), false, true);
			// Nothing arriving within five seconds yields null, and the caller's getText then
			// fails the test.
			return (TextMessage) subscriber.receive(5000);
		} finally {
			connection.close();
		}
	}

	@Test
	public void topicFormPublishesToTheNamedTopic() throws Exception {
		assertEquals("news", published(adapter(), "out.topic").getText());
	}

	@Test
	public void aQueueSendDuringATopicSendLeavesTheTopicSendOnTheTopic() throws Exception {
		OutOnlyJmsAdapter adapter = new OutOnlyJmsAdapter();
		AtomicBoolean interleaved = new AtomicBoolean();
		// The queue send runs while the topic send opens its connection, as another thread's could.
		adapter.setSendTemplate(new JmsTemplate(new ActiveMQConnectionFactory(factory.getBrokerURL()) {
			@Override
			public Connection createConnection() throws JMSException {
				// Only the first createConnection call sends to the queue. The nested send's own
				// connection call finds the flag already true and just connects, so the hook
				// cannot recurse.
				if (interleaved.compareAndSet(false, true)) {
					adapter.sendMsg("race.queue", envelope("queued"));
				}
				return super.createConnection();
			}
		}));
		// Both messages must reach their intended destinations: the topic send stays on the topic,
		// and the interleaved queue send lands on race.queue.
		assertEquals("news", published(adapter, "race.topic").getText());
		assertEquals("queued", ((TextMessage) receiveTemplate().receive("race.queue")).getText());
	}
}
