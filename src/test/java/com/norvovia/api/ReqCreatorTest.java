/*
 * Checks the request message creators and MsgHeader equality. A text creator and an object creator
 * are sent to one queue with a plain JmsTemplate and read back in send order. Each request must
 * carry its body, JMSReplyTo set to the given reply queue, and a RESP_Q string property holding
 * that queue's string form. The second test shows that equals and hashCode depend only on the
 * response queue, with null matching null.
 */
package com.norvovia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.norvovia.integration.jms.JmsTestSupport;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;
import org.springframework.jms.core.JmsTemplate;

public class ReqCreatorTest extends JmsTestSupport {

	@Test
	public void textAndObjectRequestsNameTheirReplyQueue() throws Exception {
		ActiveMQQueue replyQ = new ActiveMQQueue("req.replies");
		ReqMsgCreator text = new ReqMsgCreator();
		text.setReqData(new MsgHeader(), "hello", replyQ);
		ReqObjectCreator object = new ReqObjectCreator();
		object.setReqData(new MsgHeader(), new Item("widget"), replyQ);
		JmsTemplate template = receiveTemplate();
		template.send("req.queue", text);
		template.send("req.queue", object);

		TextMessage textRequest = (TextMessage) template.receive("req.queue");
		ObjectMessage objectRequest = (ObjectMessage) template.receive("req.queue");
		assertEquals("hello", textRequest.getText());
		assertEquals("widget", ((Item) objectRequest.getObject()).name);
		for (Message request : new Message[] { textRequest, objectRequest }) {
			assertEquals(replyQ, request.getJMSReplyTo());
			assertEquals("queue://req.replies", request.getStringProperty("RESP_Q"));
		}
	}

	@Test
	public void headersAreEqualByRespQueueAlone() {
		MsgHeader header = new MsgHeader();
		header.setRespQueue("replies");
		// The two headers differ in respQ_property, yet they must still compare equal.
		header.respQ_property = "OTHER";
		MsgHeader same = new MsgHeader();
		same.setRespQueue("replies");
		assertEquals(header, same);
		assertEquals(header.hashCode(), same.hashCode());
		same.setRespQueue("elsewhere");
		assertNotEquals(header, same);
		header.setRespQueue(null);
		assertNotEquals(header, same);
		same.setRespQueue(null);
		assertEquals(header, same);
	}
}
