/*
 * Sends the reply for a request-response service through the paired OutOnlyJmsAdapter, unless the
 * reply destination is the queue on which the paired InOnlyJmsAdapter's container listens. Both
 * adapters are required and are checked at initialization.
 */
package com.norvovia.integration.jms.adapter;

import com.norvovia.integration.jms.message.MessageEnvelope;

import javax.jms.Destination;

import org.apache.activemq.command.ActiveMQQueue;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * InOutServerJmsAdapter - Provides an InOutServer JmsAdapter Implementation.
 * This is used in the Server side of a RequestResponse Service. 
 * 
 */
@Component
public class InOutServerJmsAdapter extends AbstractJmsAdapter implements InitializingBean {

	private static final Logger log = Logger.getLogger(InOutServerJmsAdapter.class);
	
	private InOnlyJmsAdapter inOnlyAdapter;
	private OutOnlyJmsAdapter outOnlyAdapter;
	
	public InOutServerJmsAdapter() {
	}

	public void sendResponse(Destination destination, MessageEnvelope envelope){
		//Check for Loop condition
		if(!checkForLoop(destination)){
			// The two-argument send goes to the given Destination with pub/sub off and with no
			// marshalling.
			outOnlyAdapter.sendMsg(destination, envelope);
		}
	}
	
	public InOnlyJmsAdapter getInOnlyAdapter() {
		return inOnlyAdapter;
	}

	public void setInOnlyAdapter(InOnlyJmsAdapter inOnlyAdapter) {
		this.inOnlyAdapter = inOnlyAdapter;
	}

	public OutOnlyJmsAdapter getOutOnlyAdapter() {
		return outOnlyAdapter;
	}

	public void setOutOnlyAdapter(OutOnlyJmsAdapter outOnlyAdapter) {
		this.outOnlyAdapter = outOnlyAdapter;
	}

	/**
	 * A loop is reported only when both names are ActiveMQ queue physical names that match
	 * ignoring case. For example, reply ORDERS.REQ against listening orders.req returns true, and
	 * the reply is not sent. A null or non-queue reply destination, or a container with no queue,
	 * never counts as a loop.
	 */
	private boolean checkForLoop(Destination destination){
		boolean isLoop = false;
		
		String replyDestName = null;
		String listeningDestName = null;
		
		if(destination != null){
			if (destination instanceof ActiveMQQueue) {
				replyDestName = ((ActiveMQQueue)destination).getPhysicalName();
			}
		}
		
		if(inOnlyAdapter.getContainer() != null && inOnlyAdapter.getContainer().getDestination() != null){
			if (inOnlyAdapter.getContainer().getDestination() instanceof ActiveMQQueue) {
				listeningDestName = ((ActiveMQQueue)inOnlyAdapter.getContainer().getDestination()).getPhysicalName();
			}		
		}
		
		if((replyDestName != null)&&(listeningDestName != null)) {
			isLoop = replyDestName.equalsIgnoreCase(listeningDestName);
			if(isLoop)log.warn("Jms loop was detected for req/response : replyTo destination ["+replyDestName+"]");
		}
		
		return isLoop;
	}
	
	public void afterPropertiesSet() throws Exception{
		// checkForLoop dereferences inOnlyAdapter without a null check, so these assertions guard
		// every later call.
		Assert.notNull(this.inOnlyAdapter);
		Assert.notNull(this.outOnlyAdapter);
	}
}
