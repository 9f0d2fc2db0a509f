/*
 * Performs a synchronous request/reply: the envelope goes to sendQ through a TempQueueJmsTemplate,
 * and the reply is awaited and converted to an object. Text replies go through the marshaller when
 * one is set; every other reply is read as an ObjectMessage payload. A FaultDetail reply becomes
 * an ApplicationFaultException. The wait time comes from receiveTimeoutSecs, which
 * afterPropertiesSet copies into the template in milliseconds, so the timeout must be set before
 * initialization.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.api.ApplicationFaultException;
import com.norvovia.api.ApplicationTimeoutException;
import com.norvovia.common.messagetypes.fault.FaultDetail;
import com.norvovia.integration.jms.EnvelopeMessageCreator;
import com.norvovia.integration.jms.TempQueueJmsTemplate;
import com.norvovia.integration.jms.message.MessageEnvelope;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.jms.UncategorizedJmsException;
import org.springframework.stereotype.Component;

@Component
// see  AbstractJmsAdapter
public class InOutClientJmsAdapter extends AbstractJmsAdapter implements InitializingBean {

	private final static Logger log = Logger.getLogger(InOutClientJmsAdapter.class);
	
	//injected
	private TempQueueJmsTemplate tempQTemplate;
	private Destination sendQ;
	private TemporaryQueue tempQ = null;
	
	private long receiveTimeoutSecs = 0L;
	
	
	

	public InOutClientJmsAdapter() {
	}
	
	public void setTempQTemplate(TempQueueJmsTemplate tempQTemplate) {
		this.tempQTemplate = tempQTemplate;
	}


	public void setSendQ(final Destination sendQ) {
		this.sendQ = sendQ;
	}
	
	public Object sendAndRecvMsg(MessageEnvelope envelope){
		
		Object respObj = null;
    	
    	try {
    		
			//call the tempQ jmstemplate object to send the message
			EnvelopeMessageCreator msgCreator = new EnvelopeMessageCreator(envelope,this.tempQ);
			
			// A null reply is treated as a timeout and reported as an ApplicationTimeoutException.
			Message respMsg = this.tempQTemplate.sendAndReceiveSelected(this.sendQ, msgCreator);
			if(respMsg == null)
	    		 throw new ApplicationTimeoutException();
			
			//We need to convert Message to Javax Message String or Object
			if(respMsg instanceof TextMessage){
				if(this.marshaller != null){
					 respObj = this.marshaller.unmarshal(((TextMessage)respMsg).getText());	
				} else respObj = ((TextMessage)respMsg).getText();
				
			} else {
				respObj = ((ObjectMessage)respMsg).getObject();	
			}
			
			// Faults are checked after conversion, so a FaultDetail is detected whether it arrived
			// unmarshalled from text or as an object.
			if(respObj instanceof FaultDetail) {
				log.warn("Fault received from the application tier "+respObj.toString());
				throw new ApplicationFaultException((FaultDetail)respObj);
			}
    		
    	} catch (JMSException ex) {
    		log.warn("Internal error getting the text from the TextMessage "+ex.getErrorCode(), ex);
    		// The checked JMSException is rethrown as Spring's unchecked
    		// UncategorizedJmsException, carrying only the message text.
    		throw new UncategorizedJmsException(ex.getMessage());
		} catch (RuntimeException ex) {
			// Runtime exceptions from the send, the conversion or the checks above are logged at
			// info level and rethrown unchanged.
			if (log.isInfoEnabled()) 
			{
				log.info("Communication failure or application error", ex);
			}
			throw ex;
		}
	
    	return respObj;

	}

	public long getReceiveTimeoutSecs() {
		return receiveTimeoutSecs;
	}

	public void setReceiveTimeoutSecs(long receiveTimeoutSecs) {
		this.receiveTimeoutSecs = receiveTimeoutSecs;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		
		if(this.tempQTemplate != null)
			this.tempQTemplate.setReceiveTimeout(this.receiveTimeoutSecs*1000);
	}
	
}
