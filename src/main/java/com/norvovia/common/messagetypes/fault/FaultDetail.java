package com.norvovia.common.messagetypes.fault;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The fault that a replier sends back, as an ObjectMessage body or as XML through PayloadMarshaller.
 */
@XmlRootElement
public class FaultDetail implements Serializable {

	private static final long serialVersionUID = 1L;
}
