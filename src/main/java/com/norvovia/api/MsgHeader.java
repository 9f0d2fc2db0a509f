/*
 * Holds a request's response queue name and the property name RESP_Q, under which the message
 * creators store the reply destination. Equality and hash use only respQueue, with null equal to
 * null and hashed like an empty string.
 */
package com.norvovia.api;

	public class MsgHeader {
		public String respQ_property = "RESP_Q";
		public String respQueue = "";
		
		public String getRespQueue() {
			return respQueue;
		}
		public void setRespQueue(String respQueue) {
			this.respQueue = respQueue;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof MsgHeader)) 
				return false;
			MsgHeader that = (MsgHeader) obj;
			if (this.getRespQueue() != null)
				return this.getRespQueue().equals(that.getRespQueue());
			else
				return that.getRespQueue() == null;
		}
		@Override
		public int hashCode() {
			if (respQueue != null)
				return respQueue.hashCode();
			else return "".hashCode();
		}
	}
