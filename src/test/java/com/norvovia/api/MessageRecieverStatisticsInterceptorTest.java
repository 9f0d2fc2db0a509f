/*
 * Checks the receiver statistics two ways: through JMX, after exporting a subclass with Spring's
 * annotation exporter, and by calling its adders and getters directly. The first test feeds four
 * timings, reads the totals, average, extremes and rate as MBean attributes, then invokes the
 * clearStatistics operation. The second test shows how minimum and maximum treat zero and negative
 * times, and what disabling and re-enabling do to the figures.
 */
package com.norvovia.api;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter;

public class MessageRecieverStatisticsInterceptorTest {

	/**
	 * The empty afterPropertiesSet lets the tests use the interceptor without running its own
	 * initialisation step.
	 */
	static class ReceiverStatistics extends MessageRecieverStatisticsInterceptor {
		@Override
		public void afterPropertiesSet() {
		}
	}

	@Test
	public void figuresAreReadAndClearedOverJmx() throws Exception {
		ReceiverStatistics statistics = new ReceiverStatistics();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		AnnotationMBeanExporter exporter = new AnnotationMBeanExporter();
		exporter.setServer(server);
		exporter.setAutodetect(false);
		// With autodetect off and an explicit bean map, only this one object is exported. Without
		// a Spring context, the test calls afterSingletonsInstantiated itself before any attribute
		// is read.
		exporter.setBeans(Collections.singletonMap("statistics", statistics));
		exporter.afterPropertiesSet();
		exporter.afterSingletonsInstantiated();
		try {
			for (long millis : new long[] { 100, 200, 300, 400 }) {
				statistics.addMessageProcessed();
				statistics.addProcessTimeMillis(millis);
			}
			ObjectName name = new ObjectName("spring:name=MessageRecieverStatisticsInterceptor");
			assertEquals(4L, server.getAttribute(name, "TotalMessagesProcessed"));
			assertEquals(1000L, server.getAttribute(name, "TotalProcessTimeMillis"));
			// The times 100 + 200 + 300 + 400 = 1000 over 4 messages give an average of 250, which
			// is read back as a float. The extremes are 100 and 400.
			assertEquals(250f, server.getAttribute(name, "AverageProcessedTimeMillis"));
			assertEquals(100L, server.getAttribute(name, "MinProcessTimeMillis"));
			assertEquals(400L, server.getAttribute(name, "MaxProcessTimeMillis"));
			assertEquals(4L, server.getAttribute(name, "MessagesProcessedPerSecond"));

			server.invoke(name, "clearStatistics", null, null);
			assertEquals(0L, server.getAttribute(name, "TotalMessagesProcessed"));
			// After clearing, the minimum and maximum read -1, the same empty value the second
			// test sees after re-enabling.
			assertEquals(-1L, server.getAttribute(name, "MinProcessTimeMillis"));
			assertEquals(-1L, server.getAttribute(name, "MaxProcessTimeMillis"));
		} finally {
			exporter.destroy();
		}
	}

	@Test
	public void minMaxRulesAndDisabling() {
		ReceiverStatistics statistics = new ReceiverStatistics();
		statistics.addProcessTimeMillis(50);
		assertEquals(50, statistics.getMinProcessTimeMillis());
		assertEquals(50, statistics.getMaxProcessTimeMillis());
		// A zero or negative time does not become the new minimum, but it still counts toward the
		// total: 50 + 0 - 5 + 20 + 90 = 155, as asserted below.
		statistics.addProcessTimeMillis(0);
		statistics.addProcessTimeMillis(-5);
		assertEquals(50, statistics.getMinProcessTimeMillis());
		statistics.addProcessTimeMillis(20);
		statistics.addProcessTimeMillis(90);
		assertEquals(20, statistics.getMinProcessTimeMillis());
		assertEquals(90, statistics.getMaxProcessTimeMillis());

		// While disabled, the count stays 0 and the 500 ms time is ignored, so the total stays 155
		// and the maximum stays 90.
		statistics.setStatisticsEnabled(false);
		statistics.addMessageProcessed();
		statistics.addProcessTimeMillis(500);
		assertEquals(0, statistics.getTotalMessagesProcessed());
		assertEquals(155, statistics.getTotalProcessTimeMillis());
		assertEquals(90, statistics.getMaxProcessTimeMillis());

		// Re-enabling resets the figures: the total drops to 0 and the minimum back to -1.
		statistics.setStatisticsEnabled(true);
		assertEquals(0, statistics.getTotalProcessTimeMillis());
		assertEquals(-1, statistics.getMinProcessTimeMillis());
	}
}
