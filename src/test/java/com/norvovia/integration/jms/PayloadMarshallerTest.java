/*
 * Round-trips an Item through PayloadMarshaller, expecting indented XML (four spaces after each
 * newline) that reads back to the same name. Malformed XML must surface as Spring's
 * UnmarshallingFailureException.
 */
package com.norvovia.integration.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvovia.integration.jms.JmsTestSupport.Item;

import org.junit.Test;
import org.springframework.oxm.UnmarshallingFailureException;

public class PayloadMarshallerTest {

	@Test
	public void marshalsToFormattedXmlAndBack() throws Exception {
		PayloadMarshaller marshaller = JmsTestSupport.payloadMarshaller();
		String xml = marshaller.marshal(new Item("widget"));
		// Passing the XML as the failure message shows the actual output when the fragment is
		// missing.
		assertTrue(xml, xml.contains("<item>\n    <name>widget</name>\n</item>"));
		assertEquals("widget", ((Item) marshaller.unmarshal(xml)).name);
	}

	@Test(expected = UnmarshallingFailureException.class)
	public void malformedXmlIsRethrown() throws Exception {
		JmsTestSupport.payloadMarshaller().unmarshal("<item><name>");
	}
}
