/*
 * Shared setup for the broker-backed tests: one in-VM, non-persistent broker behind a static
 * factory. It also offers helpers for a receiving template, an initialised listener container and
 * a PayloadMarshaller bound to Item. A subclass that starts listening assigns the container field
 * so that the @After hook shuts it down. The class-level connection opens before the first test of
 * a class and closes after the last.
 */
package com.norvovia.integration.jms;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

/**
 * Test base: the embedded broker, kept alive by one open connection for each test class, and a
 * small JAXB payload.
 */
public abstract class JmsTestSupport {

	protected static final ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
	/**
	 * An in-VM broker stops once its last connection closes. This connection stays open for the
	 * whole class, so the broker and its queues last between tests.
	 */
	private static Connection keepAlive;
	/** The listener container a test starts, shut down after it. */
	protected DefaultMessageListenerContainer container;

	static {
		// ObjectMessage bodies of test classes such as Item can only be read back from packages
		// the factory allows; this setting allows every package.
		factory.setTrustAllPackages(true);
	}

	@BeforeClass
	public static void startBroker() throws JMSException {
		keepAlive = factory.createConnection();
	}

	@AfterClass
	public static void stopBroker() throws JMSException {
		keepAlive.close();
	}

	@After
	public void stopListening() {
		// Tests that never listen leave the field null.
		if (container != null) {
			container.shutdown();
		}
	}

	protected static JmsTemplate receiveTemplate() {
		JmsTemplate template = new JmsTemplate(factory);
		// After five seconds, receive returns null instead of blocking, so a missing message fails
		// the test.
		template.setReceiveTimeout(5000);
		return template;
	}

	/** An initialized listener container on the queue, as a Spring context leaves it before start. */
	protected static DefaultMessageListenerContainer container(String queue) {
		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(factory);
		container.setDestination(new ActiveMQQueue(queue));
		container.afterPropertiesSet();
		return container;
	}

	public static PayloadMarshaller payloadMarshaller() throws Exception {
		Jaxb2Marshaller jaxb = new Jaxb2Marshaller();
		// Only Item is bound, so Item is the only type this marshaller can write or read.
		jaxb.setClassesToBeBound(Item.class);
		jaxb.afterPropertiesSet();
		PayloadMarshaller marshaller = new PayloadMarshaller();
		marshaller.setDataMarshaller(jaxb);
		marshaller.afterPropertiesSet();
		return marshaller;
	}

	/**
	 * JAXB fills the object through the public no-argument constructor and the public field. Being
	 * Serializable lets it also travel as an ObjectMessage body.
	 */
	@XmlRootElement
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;

		public Item() {
		}

		public Item(String name) {
			this.name = name;
		}
	}
}
