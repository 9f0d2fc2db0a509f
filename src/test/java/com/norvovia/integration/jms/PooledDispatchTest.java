/*
 * Checks MultithreadedMessageReceiver without a broker. After init, each onMessage must reach a
 * receiver made by the factory, running on a daemon thread named from the thread name and a
 * number. Work finishes on other threads, so results are gathered in blocking queues with a
 * five-second wait. The second test attaches a log4j appender to the class's logger to see that an
 * exception thrown by a receiver is logged along with its throwable.
 */
package com.norvovia.integration.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class PooledDispatchTest {

	@Test
	public void eachMessageGoesToAFactoryReceiverOnANamedDaemonThread() throws Exception {
		BlockingQueue<Object[]> handled = new LinkedBlockingQueue<>();
		MultithreadedMessageReceiver pool = new MultithreadedMessageReceiver();
		pool.setThreadName("worker");
		// Each factory call builds a new anonymous receiver, which records itself, its thread, the
		// queue name and the body for the assertions.
		pool.setMessageReceiverFactory(() -> new MessageReceiver() {
			@Override
			public void onMessage(String recvQueue, javax.jms.Message message, Object body) {
				handled.add(new Object[] { this, Thread.currentThread(), recvQueue, body });
			}
		});
		pool.init();
		// A null message is passed because these receivers never read it.
		pool.onMessage("q", null, "one");
		pool.onMessage("q", null, "two");

		Object[] first = handled.poll(5, TimeUnit.SECONDS);
		Object[] second = handled.poll(5, TimeUnit.SECONDS);
		// Two messages must reach two distinct receiver instances.
		assertNotSame(first[0], second[0]);
		for (Object[] call : new Object[][] { first, second }) {
			Thread thread = (Thread) call[1];
			// The expected thread name is the configured name, a dash, then digits, such as
			// worker-1.
			assertTrue(thread.getName(), thread.getName().matches("worker-\\d+"));
			assertTrue(thread.isDaemon());
			assertEquals("q", call[2]);
		}
		// The two messages may finish in either order, so the bodies are compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("one", "two")), new HashSet<>(Arrays.asList(first[3], second[3])));
	}

	@Test
	public void aReceiverFailureIsLogged() throws Exception {
		BlockingQueue<Throwable> logged = new LinkedBlockingQueue<>();
		Logger.getLogger(MultithreadedMessageReceiver.class).addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				// Only events that carry a throwable are kept, so plain log lines are ignored.
				if (event.getThrowableInformation() != null) {
					logged.add(event.getThrowableInformation().getThrowable());
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		MultithreadedMessageReceiver pool = new MultithreadedMessageReceiver();
		pool.setMessageReceiverFactory(() -> (recvQueue, message, body) -> {
			throw new IllegalStateException("cannot handle " + body);
		});
		pool.init();
		pool.onMessage("q", null, "bad");

		Throwable failure = logged.poll(5, TimeUnit.SECONDS);
		// A timeout leaves failure null, so the assertion fails with a message instead of a
		// NullPointerException.
		assertEquals("cannot handle bad", failure == null ? null : failure.getMessage());
	}
}
