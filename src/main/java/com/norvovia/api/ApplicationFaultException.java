package com.norvovia.api;

import com.norvovia.common.messagetypes.fault.FaultDetail;

/**
 * Thrown by InOutClientJmsAdapter when the reply body is a FaultDetail.
 */
public class ApplicationFaultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationFaultException(FaultDetail faultDetail) {
		// The message includes the fault's toString; FaultDetail has no override, so it shows only
		// its class name and hash.
		super("Fault received from the application tier " + faultDetail);
	}
}
