/*
 * Lists the three exchange patterns a message flow can use.
 */
package com.norvovia.integration.jms;

public enum ExchangePattern {
	IN_ONLY, OUT_ONLY, IN_OUT
}
