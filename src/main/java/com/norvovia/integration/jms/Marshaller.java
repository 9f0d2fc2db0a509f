/*
 * Converts serializable bodies to strings and strings back to objects.
 */
package com.norvovia.integration.jms;

import java.io.Serializable;

public interface Marshaller {
	String marshal(Serializable body);
	Object unmarshal(String body);
}
