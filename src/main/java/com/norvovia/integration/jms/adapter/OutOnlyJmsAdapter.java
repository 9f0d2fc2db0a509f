package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.EnvelopeMessageCreator;
import com.norvovia.integration.jms.message.MessageEnvelope;

import javax.jms.Destination;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.log4j.Logger;
import org.springframework.jms.JmsException;
import org.springframework.jms.UncategorizedJmsException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Component;

/**
 * OutOnlyJmsAdapter - Provides an OutOnly JmsAdapter Implementation.
 * 
 */
@Component
public class OutOnlyJmsAdapter extends AbstractJmsAdapter implements OutOnlyAdapter {
	
	private static final Logger log = Logger.getLogger(OutOnlyJmsAdapter.class);
	
	/**
	 * Shared by every send; its pub/sub flag is overwritten on each call.
	 */
	private JmsTemplate sendTemplate;
    
	/**
	 * Constructor.
	 */
	public OutOnlyJmsAdapter(){
		
	}
	
	public void setSendTemplate(JmsTemplate sendTemplate) {
		this.sendTemplate = sendTemplate;
	}

	@Override
	public void sendMsg(Destination destination, MessageEnvelope envelope, boolean isTopic) {
		internalSendMsg(destination, envelope, false, false);
	}
	
	
	/**
	 * Sends to the given destination without marshalling.
	 */
	public void sendMsg(Destination destination, MessageEnvelope envelope) {
		internalSendMsg(destination, envelope, false, false);
	}

	/* (non-Javadoc)
	 * @see com.norvovia.integration.jms.adapter.OutOnlyAdapter#sendMsg(java.lang.String, com.norvovia.integration.jms.message.MessageEnvelope)
	 */
	public void sendMsg(String destinationName, MessageEnvelope envelope) {
		// The name is resolved as a queue, with no marshalling.
		internalSendMsg( destinationName, envelope, false, false);
	}

	/* (non-Javadoc)
	 * @see com.norvovia.integration.jms.adapter.OutOnlyAdapter#sendMsg(java.lang.String, com.norvovia.integration.jms.message.MessageEnvelope, boolean, boolean)
	 */
	public void sendMsg(String destinationName, MessageEnvelope envelope, boolean doMarshalBeforeSending, boolean isTopic) {
		internalSendMsg( destinationName, envelope,doMarshalBeforeSending, isTopic);
	}

	@Override
	public void sendMsg(String destinationName, MessageEnvelope envelope, boolean doMarshalBeforeSending) {
		// The name is resolved as a queue.
		internalSendMsg( destinationName, envelope,doMarshalBeforeSending,false);
	}
	
	/**
	 * @see com.norvovia.integration.jms.adapter.OutOnlyAdapter#sendMsg(java.lang.String, com.norvovia.integration.jms.message.MessageEnvelope)
	 * 
	 * @param destinationName
	 * @param envelope
	 * @param isTopic
	 */
	private void internalSendMsg(String destinationName,MessageEnvelope envelope, boolean doMarshalBeforeSending, boolean isTopic) {
		
		//Marshall the object being sent if it 
		//is not in unmarshalled form and if 
		//the marshaler unmarshalled are set
    	
    	try {
    		
			//call the jmstemplate object to send the message
			EnvelopeMessageCreator messageCreator = new EnvelopeMessageCreator(envelope);
			
			if(doMarshalBeforeSending)
			{
				//if true then marshal
				if((!envelope.isTextMessage())){
					String xml = this.marshaller.marshal(envelope.getMessageBody());
					// The XML is logged only when both the logger and the envelope have debug
					// enabled.
					if (log.isDebugEnabled() && envelope.isDebugEnabled()) {
	                    log.debug(xml);
					}
					// A null marshal result leaves the original body in place.
					if(xml != null) 
						envelope.setMessageBody(xml);
				}
			}
			
			// The template's pub/sub flag is set to match the destination type before sending.
			this.sendTemplate.setPubSubDomain(isTopic);
			
			// The name becomes an ActiveMQ topic or queue; "orders" with isTopic false is sent to
			// queue "orders".
			this.sendTemplate.send(isTopic ? new ActiveMQTopic(destinationName) : new ActiveMQQueue(destinationName), messageCreator);
    		
			if (log.isDebugEnabled()) {
                log.debug("Sending message: " + envelope.toString());
            }
    		
    	} catch (JmsException ex) {
    		// The Spring JmsException is rethrown as UncategorizedJmsException, carrying its
    		// message text.
    		log.warn("Internal error getting the text from the TextMessage "+ex.getErrorCode(), ex);
    		throw new UncategorizedJmsException(ex.getMessage());
		} catch (RuntimeException ex) {
			// Other runtime failures are logged at info and rethrown unchanged.
			if (log.isInfoEnabled()) {
                log.info("Communication failure or application error", ex);
            }//if
			throw ex;
		}//catch
	
	}
	
	/**
	 * @see com.norvovia.integration.jms.adapter.OutOnlyAdapter#sendMsg(javax.jms.Destination, com.norvovia.integration.jms.message.MessageEnvelope)
	 * 
	 * @param destination
	 * @param envelope
	 * @param isTopic
	 */
	private void internalSendMsg(Destination destination,MessageEnvelope envelope, boolean doMarshalBeforeSending, boolean isTopic) {
		
		//Marshall the object being sent if it 
		//is not in unmarshalled form and if 
		//the marshaler unmarshalled are set
    	
    	try {
    		
			//call the jmstemplate object to send the message
			EnvelopeMessageCreator messageCreator = new EnvelopeMessageCreator(envelope);
			
			if(doMarshalBeforeSending)
			{
				//if true then marshal
				if((!envelope.isTextMessage())){
					// Same marshalling rule as the by-name variant, without the XML debug log.
					String xml = this.marshaller.marshal(envelope.getMessageBody());
					if(xml != null) 
						envelope.setMessageBody(xml);
				}
			}
			
			this.sendTemplate.setPubSubDomain(isTopic);
			
			// The destination is used as given; isTopic only sets the template's flag.
			this.sendTemplate.send(destination, messageCreator);
    		
			if (log.isDebugEnabled()) {
                log.debug("Sending message: " + envelope.toString());
            }
    		
    	} catch (JmsException ex) {
    		log.warn("Internal error getting the text from the TextMessage "+ex.getErrorCode(), ex);
    		throw new UncategorizedJmsException(ex.getMessage());
		} catch (RuntimeException ex) {
			if (log.isInfoEnabled()) {
                log.info("Communication failure or application error", ex);
            }//if
			throw ex;
		}//catch
	
	}

	public JmsTemplate getSendTemplate() {
		return sendTemplate;
	}
}
