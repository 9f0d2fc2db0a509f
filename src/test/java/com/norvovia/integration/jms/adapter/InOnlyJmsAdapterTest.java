/*
 * Checks that InOnlyJmsAdapter passes each message to its MessageReceiver as the destination's
 * name plus the extracted body. Messages come either from a listener container on the embedded
 * broker or from direct onMessage calls with in-memory messages. Every call lands in the received
 * queue, which is read with a five-second wait. With a PayloadMarshaller set, XML text arrives as
 * an object, and messages that yield no body never reach the receiver.
 */
package com.norvovia.integration.jms.adapter;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import com.norvovia.integration.jms.JmsTestSupport;
import com.norvovia.integration.jms.PayloadMarshaller;
import com.norvovia.integration.jms.message.InMemoryObjectMessage;
import com.norvovia.integration.jms.message.InMemoryTextMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;

public class InOnlyJmsAdapterTest extends JmsTestSupport {

	/**
	 * JUnit creates a new instance for each test, so calls from other tests never mix into this
	 * queue.
	 */
	private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();

	private InOnlyJmsAdapter adapter(PayloadMarshaller marshaller) {
		InOnlyJmsAdapter adapter = new InOnlyJmsAdapter();
		adapter.setMarshaller(marshaller);
		// Only the destination name and the body are kept; the message argument is ignored.
		adapter.setMessageReceiver((queue, message, body) -> received.add(new Object[] { queue, body }));
		return adapter;
	}

	private void listen(String queue, PayloadMarshaller marshaller) throws Exception {
		// Assigning the inherited field lets JmsTestSupport shut this container down after the
		// test.
		container = container(queue);
		InOnlyJmsAdapter adapter = adapter(marshaller);
		adapter.setContainer(container);
		// Messages are sent only after this call, which hooks the adapter to the container.
		adapter.afterPropertiesSet();
	}

	private Object receivedBody(String expectedName) throws InterruptedException {
		// On timeout, call is null and the test fails on the next line.
		Object[] call = received.poll(5, SECONDS);
		assertEquals(expectedName, call[0]);
		return call[1];
	}

	@Test
	public void textAndObjectBodiesReachTheReceiverWithTheQueueName() throws Exception {
		listen("in.queue", null);
		JmsTemplate sender = new JmsTemplate(factory);
		// convertAndSend turns a String into a TextMessage and a Serializable into an
		// ObjectMessage. Without a marshaller, both bodies arrive unchanged.
		sender.convertAndSend("in.queue", "hello");
		sender.convertAndSend("in.queue", new Item("widget"));

		assertEquals("hello", receivedBody("in.queue"));
		assertEquals("widget", ((Item) receivedBody("in.queue")).name);
	}

	@Test
	public void withAMarshallerXmlArrivesAsObjectAndUnreadableMessagesAreDropped() throws Exception {
		PayloadMarshaller marshaller = payloadMarshaller();
		listen("in.xml", marshaller);
		JmsTemplate sender = new JmsTemplate(factory);
		sender.convertAndSend("in.xml", "not xml");
		// "not xml" is text that cannot be unmarshalled, and the byte array becomes a
		// BytesMessage; both are expected to be dropped.
		sender.convertAndSend("in.xml", new byte[] { 1 });
		sender.convertAndSend("in.xml", marshaller.marshal(new Item("widget")));

		// One consumer takes them in order, so the dropped ones would have come first.
		assertEquals("widget", ((Item) receivedBody("in.xml")).name);
	}

	@Test
	public void inMemoryMessagesReachTheReceiverWithoutABroker() throws Exception {
		InOnlyJmsAdapter adapter = adapter(null);
		InMemoryTextMessage text = new InMemoryTextMessage();
		text.setText("hello");
		text.setJMSDestination(new ActiveMQQueue("mem.queue"));
		InMemoryObjectMessage object = new InMemoryObjectMessage();
		object.setObject(new Item("widget"));
		object.setJMSDestination(new ActiveMQQueue("mem.queue"));
		// A topic destination reaches the receiver by its name too, just as a queue does.
		InMemoryTextMessage news = new InMemoryTextMessage();
		news.setText("news");
		news.setJMSDestination(new ActiveMQTopic("mem.topic"));
		adapter.onMessage(text);
		adapter.onMessage(object);
		adapter.onMessage(news);

		assertEquals("hello", receivedBody("mem.queue"));
		assertEquals("widget", ((Item) receivedBody("mem.queue")).name);
		assertEquals("news", receivedBody("mem.topic"));
	}
}
