/*
 * Provides a javax.jms.Message that lives wholly in memory. Properties of every type share one map
 * keyed by name: setters store boxed values, and typed getters cast them back, returning false,
 * zero or null when the name is absent. The destination is the only JMS header that is stored. The
 * other header setters discard their arguments, and their getters return fixed defaults.
 * Subclasses add the message body.
 */
package com.norvovia.integration.jms.message;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

class InMemoryMessage implements Message {

	/**
	 * Holds every value set through the set*Property methods. A later set under the same name
	 * replaces the earlier value, whatever its type.
	 */
	Map<String, Object> headers = new HashMap<String, Object>();
	private Destination destination;

	@Override
	public void acknowledge() throws JMSException {
	}

	@Override
	public void clearBody() throws JMSException {
	}

	@Override
	public void clearProperties() throws JMSException {
		// Only properties are removed; the destination field keeps its value.
		headers.clear();
	}

	@Override
	public boolean getBooleanProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		// A missing name and a name stored with a null value both fall through to the default
		// here. The other typed getters follow the same pattern, returning zero or null.
		if (obj != null) {
			// The cast does not convert: a String "true" stored under this name throws
			// ClassCastException instead of being parsed.
			return (Boolean) obj;
		}
		return false;
	}

	@Override
	public byte getByteProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			return (Byte) obj;
		}
		return 0;
	}

	@Override
	public double getDoubleProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			return (Double) obj;
		}
		return 0;
	}

	@Override
	public float getFloatProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			return (Float) obj;
		}
		return 0;
	}

	@Override
	public int getIntProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			return (Integer) obj;
		}
		return 0;
	}

	@Override
	public String getJMSCorrelationID() throws JMSException {
		return null;
	}

	@Override
	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		return null;
	}

	@Override
	public int getJMSDeliveryMode() throws JMSException {
		return 0;
	}

	@Override
	public Destination getJMSDestination() throws JMSException {
		return destination;
	}

	@Override
	public long getJMSExpiration() throws JMSException {
		return 0;
	}

	@Override
	public String getJMSMessageID() throws JMSException {
		return null;
	}

	@Override
	public int getJMSPriority() throws JMSException {
		return 0;
	}

	@Override
	public boolean getJMSRedelivered() throws JMSException {
		return false;
	}

	@Override
	public Destination getJMSReplyTo() throws JMSException {
		return null;
	}

	@Override
	public long getJMSTimestamp() throws JMSException {
		return 0;
	}

	@Override
	public String getJMSType() throws JMSException {
		return null;
	}

	@Override
	public long getLongProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			// Only a Long matches. After setIntProperty("n", 5), the map holds Integer 5, so this
			// cast throws ClassCastException rather than widening it to 5L.
			return (Long) obj;
		}
		return 0;
	}

	@Override
	public Object getObjectProperty(String name) throws JMSException {
		// Returns the stored boxed object as it is, or null when absent, with no type check.
		return headers.get(name);
	}

	@Override
	public Enumeration getPropertyNames() throws JMSException {
		return null;
	}

	@Override
	public short getShortProperty(String name) throws JMSException {

		Object obj = headers.get(name);
		if (obj != null) {
			return (Short) obj;
		}
		return 0;
	}

	@Override
	public String getStringProperty(String name) throws JMSException {
		Object obj = headers.get(name);
		if (obj != null) {
			return (String) obj;
		}
		return null;
	}

	@Override
	public boolean propertyExists(String name) throws JMSException {
		// True for any stored key, including one whose value is null; the typed getters still
		// return their defaults for such a key.
		return headers.containsKey(name);
	}

	@Override
	public void setBooleanProperty(String name, boolean value) throws JMSException {
		// Autoboxing stores a Boolean, the type getBooleanProperty casts to. Each typed setter
		// pairs with its getter in this way.
		headers.put(name, value);
	}

	@Override
	public void setByteProperty(String name, byte value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setDoubleProperty(String name, double value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setFloatProperty(String name, float value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setIntProperty(String name, int value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setJMSCorrelationID(String correlationId) throws JMSException {
	}

	@Override
	public void setJMSCorrelationIDAsBytes(byte[] correlationId) throws JMSException {
	}

	@Override
	public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
	}

	@Override
	public void setJMSDestination(Destination destination) throws JMSException {
		// Kept in its own field rather than in headers, so getJMSDestination returns it even after
		// clearProperties.
		this.destination = destination;
	}

	@Override
	public void setJMSExpiration(long expiration) throws JMSException {
	}

	@Override
	public void setJMSMessageID(String id) throws JMSException {
	}

	@Override
	public void setJMSPriority(int priority) throws JMSException {
	}

	@Override
	public void setJMSRedelivered(boolean redelivered) throws JMSException {
	}

	@Override
	public void setJMSReplyTo(Destination replyTo) throws JMSException {
	}

	@Override
	public void setJMSTimestamp(long timestamp) throws JMSException {
	}

	@Override
	public void setJMSType(String type) throws JMSException {
	}

	@Override
	public void setLongProperty(String name, long value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setObjectProperty(String name, Object value) throws JMSException {
		// Any object is accepted, so a later typed getter throws ClassCastException unless the
		// stored object matches that getter's type.
		headers.put(name, value);
	}

	@Override
	public void setShortProperty(String name, short value) throws JMSException {
		headers.put(name, value);
	}

	@Override
	public void setStringProperty(String name, String value) throws JMSException {
		headers.put(name, value);
	}

}
