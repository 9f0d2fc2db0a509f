/*
 * Spring MessageCreator that builds a JMS text message from data stored by setReqData, which must
 * run before the send; afterwards the created message stays available from getMessage.
 */
package com.norvovia.api;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.springframework.jms.core.MessageCreator;

public class ReqMsgCreator implements MessageCreator {
		MsgHeader header = null;
		String reqData = null;
		Destination respQ = null;
		TextMessage message = null;

		public ReqMsgCreator() {
			super();
		}

		public void setReqData(MsgHeader msgHeader, String reqDataStr, Destination responseQ) {
			header = msgHeader;
			reqData = reqDataStr;
			respQ = responseQ;
		}
		@Override
		public Message createMessage(Session session) throws JMSException {
			message = session.createTextMessage(reqData);
			message.setJMSReplyTo(respQ);
			// The reply destination's string form is also copied to the header's respQ_property,
			// so header must be set whenever a response queue is.
			if (respQ != null)
				message.setStringProperty(header.respQ_property, respQ.toString());
			return message;
		}
		
		public TextMessage getMessage() {
			return message;
		}
	}
