/*
 * Spring MessageCreator that builds a JMS object message carrying the Serializable stored by
 * setReqData, which must run before the send; getMessage then returns the created message.
 */
package com.norvovia.api;

import java.io.Serializable;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.springframework.jms.core.MessageCreator;

public class ReqObjectCreator implements MessageCreator {
		MsgHeader header = null;
		Serializable reqObject = null;
		Destination respQ = null;
		ObjectMessage message = null;

		public ReqObjectCreator() {
			super();
		}

		public void setReqData(MsgHeader msgHeader, Serializable reqDataObj, Destination responseQ) {
			header = msgHeader;
			reqObject = reqDataObj;
			respQ = responseQ;
		}
		@Override
		public Message createMessage(Session session) throws JMSException {
			message = session.createObjectMessage(reqObject);
			message.setJMSReplyTo(respQ);
			// With a reply queue, its string form is also written under the header's
			// respQ_property, so header must not be null then.
			if (respQ != null)
				message.setStringProperty(header.respQ_property, respQ.toString());
			return message;
		}
		
		public ObjectMessage getMessage() {
			return message;
		}
	}
