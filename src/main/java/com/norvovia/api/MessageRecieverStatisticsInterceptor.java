/*
 * Collects message processing statistics in atomic fields (count plus total, minimum and maximum
 * time) and publishes them, with a derived average and rate, as JMX attributes and operations.
 * Callers report each message through addMessageProcessed and its duration through
 * addProcessTimeMillis; both return at once while statistics are disabled. The average divides
 * total time by message count, so it means time per message only when each message reports both.
 * Subclasses supply afterPropertiesSet, which InitializingBean requires.
 */
package com.norvovia.api;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "spring:name=MessageRecieverStatisticsInterceptor", description = "MessageRecieverStatisticsInterceptor JMX Bean")
public abstract class MessageRecieverStatisticsInterceptor implements
		InitializingBean {
	/**
	 * Marks minimum and maximum as having no sample yet; clearStatistics restores this value.
	 */
	private final static int MIN_MAX_DEFAULT_VALUE = -1;

	private final AtomicBoolean statisticsEnabled = new AtomicBoolean(true);
	private final AtomicLong totalMessagesProcessed = new AtomicLong();
	private final AtomicLong totalProcessTimeMillis = new AtomicLong();
	private final AtomicLong minProcessTimeMillis = new AtomicLong(
			MIN_MAX_DEFAULT_VALUE);
	private final AtomicLong maxProcessTimeMillis = new AtomicLong(
			MIN_MAX_DEFAULT_VALUE);

	public void addMessageProcessed() {
		if (!statisticsEnabled.get()) {
			return;
		}
		totalMessagesProcessed.addAndGet(1);
	}

	public void addProcessTimeMillis(final long millis) {
		if (!statisticsEnabled.get()) {
			return;
		}
		totalProcessTimeMillis.addAndGet(millis);

		// The first sample after a reset sets both minimum and maximum whatever its value; later
		// samples replace them only when positive. Samples 5, 0 and 3 give minimum 3 and maximum
		// 5.
		if (minProcessTimeMillis.get() == MIN_MAX_DEFAULT_VALUE
				|| (millis < minProcessTimeMillis.get() && millis > 0)) {
			minProcessTimeMillis.set(millis);
		}
		if (maxProcessTimeMillis.get() == MIN_MAX_DEFAULT_VALUE
				|| (millis > maxProcessTimeMillis.get() && millis > 0)) {
			maxProcessTimeMillis.set(millis);
		}
	}

	@ManagedOperation(description = "Clear Statistics")
	public void clearStatistics() {
		totalMessagesProcessed.set(0);
		totalProcessTimeMillis.set(0);
		minProcessTimeMillis.set(MIN_MAX_DEFAULT_VALUE);
		maxProcessTimeMillis.set(MIN_MAX_DEFAULT_VALUE);
	}

	@ManagedAttribute(description = "Is Statistics Enabled")
	public boolean isStatisticsEnabled() {
		return statisticsEnabled.get();
	}

	@ManagedOperation(description = "Enabled or Disable Statistics")
	@ManagedOperationParameters({ @ManagedOperationParameter(name = "enableStatistics", description = "Enable/Disable Statistics") })
	public void setStatisticsEnabled(final boolean enableStatistics) {
		// Enabling always resets first, even when already enabled, so counting resumes from zero;
		// disabling keeps the last values readable.
		if (enableStatistics) {
			clearStatistics();
		}
		this.statisticsEnabled.set(enableStatistics);
	}

	@ManagedAttribute(description = "Total time taken to process messages from Queue")
	public long getTotalProcessTimeMillis() {
		return totalProcessTimeMillis.get();
	}

	@ManagedAttribute(description = "Average time taken to process messages from Queue")
	public float getAverageProcessedTimeMillis() {
		final long messagesProcessed = getTotalMessagesProcessed();
		// With no messages the average is 0 rather than a division by zero; 3 messages over 10 ms
		// give about 3.33.
		if (messagesProcessed == 0) {
			return 0f;
		}
		return (float) totalProcessTimeMillis.get() / messagesProcessed;
	}

	@ManagedAttribute(description = "Total meter reads processed")
	public long getTotalMessagesProcessed() {
		return totalMessagesProcessed.get();
	}

	@ManagedAttribute(description = "Meter reads processed per second")
	public long getMessagesProcessedPerSecond() {
		// The division is on longs, so time counts in whole seconds: 2500 ms gives 2, and 10
		// messages report 5 per second. Under 1000 ms the divisor is 0 and the plain count is
		// returned.
		float totalTimeInSeconds = getTotalProcessTimeMillis() / 1000;
		if (totalTimeInSeconds == 0) {
			return getTotalMessagesProcessed();
		}
		return (long) (getTotalMessagesProcessed() / totalTimeInSeconds);
	}

	@ManagedAttribute(description = "Max time spent processing the message")
	public long getMaxProcessTimeMillis() {
		return maxProcessTimeMillis.get();
	}

	@ManagedAttribute(description = "Min time spent processing the message")
	public long getMinProcessTimeMillis() {
		return minProcessTimeMillis.get();
	}

}
