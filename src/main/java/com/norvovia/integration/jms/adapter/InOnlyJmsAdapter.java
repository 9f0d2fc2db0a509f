/*
 * Receives JMS messages, turns each one into a payload object and passes it to the configured
 * MessageReceiver together with the ActiveMQ destination name and the raw message. Text bodies are
 * unmarshalled through the inherited marshaller when one is set, and are otherwise passed on as
 * the string; object messages pass their object. When a listener container is injected,
 * initialization registers this adapter as the container's listener and starts it. The receiver
 * should therefore be set before initialization, so that it is in place when delivery begins.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.MessageReceiver;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.listener.AbstractMessageListenerContainer;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.stereotype.Component;

@Component
public class InOnlyJmsAdapter extends AbstractJmsAdapter implements MessageListener, InOnlyAdapter, InitializingBean {
	
	private static final Logger log = Logger.getLogger(InOnlyJmsAdapter.class);
	

	//MessageReceivers (Application MDPs) impement this.
	private MessageReceiver messageReceiver;
	/**
	 * Optional; when it is given through setContainer before initialization, afterPropertiesSet
	 * wires this adapter into it and starts it.
	 */
	private AbstractMessageListenerContainer container;
	
	public InOnlyJmsAdapter() {
	}
	
	/**
	 * Implements method from MessaageListener.
	 */
	public void onMessage(Message message) {
    	
    	try {
    		
    		Destination destination = message.getJMSDestination();
    		
    		//We need to convert Message to Javax Message String or Object
    		if (message instanceof TextMessage) {
    			
    			TextMessage tm = (TextMessage) message;
    			String respMsg = tm.getText();
	    		if (log.isDebugEnabled())
					log.debug("Received message: " + respMsg);
    			Object notifObj = null;
	    		
	    		//Unmarshall the message if a marhsaller/unmarshaller is specified.
	    		if(marshaller != null){
	    			try {
	    				// A failed unmarshal is logged, and the method returns normally, so the
	    				// receiver never sees that message.
	    				notifObj = this.marshaller.unmarshal(respMsg);
	    			} catch (UnmarshallingFailureException umarshalExcep){
						log.error(umarshalExcep.getMessage(),umarshalExcep);
						log.error("Failed to unmarshall message: " + message);
						return;
	    			}
	    		} else {
	    			notifObj = respMsg;
	    		}
	    		
	    		//The destination name on which the message was received
	    		String destinationName = null;
	    		// Only ActiveMQ queues and topics yield a name; any other destination type, or no
	    		// destination, reaches the receiver as a null name.
	    		if (destination instanceof ActiveMQQueue) {
	    			destinationName = ((ActiveMQQueue) destination).getPhysicalName();
	    		} else if (destination instanceof ActiveMQTopic) {
	    			destinationName = ((ActiveMQTopic) destination).getPhysicalName();
	    		}	
	    		
	    		// messageReceiver must already be set; if it is null, this call throws a
	    		// NullPointerException.
	    		messageReceiver.onMessage(destinationName, message, notifObj);
    		}
    		else if (message instanceof ObjectMessage) {
    			ObjectMessage om = (ObjectMessage) message;
    			Object notifObj = om.getObject();
	    		if (log.isDebugEnabled())
					log.debug("Received object: " + notifObj);
	    		
	    		//The destination name on which the message was received
	    		String destinationName = null;
	    		if (destination instanceof ActiveMQQueue) {
	    			destinationName = ((ActiveMQQueue) destination).getPhysicalName();
	    		} else if (destination instanceof ActiveMQTopic) {
	    			destinationName = ((ActiveMQTopic) destination).getPhysicalName();
	    		}	
	    		
	    		messageReceiver.onMessage(destinationName, message, notifObj);
			}
			else {
    			// Messages that are neither text nor object messages are logged and ignored
    			// without an exception.
    			log.error("Unsupported Message Type: " + message);
    			return;
			}
		} catch (JMSException e) {
			log.error(e.getMessage(),e);
			// A JMSException raised while reading the message is rethrown unchecked with only its
			// message text, so the failure propagates out of onMessage to its caller.
			throw new RuntimeException("RNI JMS Exception: "+ e.getMessage());
		}
       
    }
	
	/**
	 * Used to set this class's message receiver. This class
	 * in turn calls onMessage() on the receiver when receiver
	 * when a message is available. 
	 * @param messageReceiver
	 */
	public  void setMessageReceiver(MessageReceiver messageReceiver){
		this.messageReceiver = messageReceiver;
	}

	public AbstractMessageListenerContainer getContainer() {
		return container;
	}


	public void setContainer(AbstractMessageListenerContainer container) {
		this.container = container;
	}
	
	public void afterPropertiesSet() throws Exception{
		if(container != null){
			// The listener is registered before start so that the container has it when delivery
			// begins.
			container.setMessageListener(this);
			this.container.start();
		}
	}
}
