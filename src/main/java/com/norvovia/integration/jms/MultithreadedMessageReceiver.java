/*
 * Hands each incoming message to a receiver obtained from the factory and runs it on a bounded
 * pool, so the listener thread need not wait. init builds the pool from current settings, so it
 * must follow the setters and precede the first message; calling it again shuts the old pool down
 * first.
 */
package com.norvovia.integration.jms;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Message;

import org.apache.log4j.Logger;

public class MultithreadedMessageReceiver implements MessageReceiver, ThreadFactory{
	
	private int workQueueSize = 1000;
	private int corePoolSize = 10;
	private int maximumPoolSize = 20;
	private long keepAliveMinutes = 10;
	private String threadName = "TopicMessageReceiver";	
	private ThreadPoolExecutor threadPool;
	AtomicInteger threadIndex = new AtomicInteger();
	private MessageReceiverFactory messageReceiverFactory;
	private Logger logger = Logger.getLogger(getClass().getName());
	
	public void init(){
		destroy();
		threadIndex.set(0);
		// Fair queue of workQueueSize tasks; threads beyond corePoolSize start only once it is
		// full. With maximumPoolSize threads busy and a full queue, CallerRunsPolicy runs the task
		// on the sending thread instead of dropping it.
		BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(workQueueSize, true);
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveMinutes, TimeUnit.MINUTES, workQueue, this, new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	/**
	 * Shuts the pool down, as when the context closes; messages already handed to it are still
	 * processed.
	 */
	public void destroy(){
		if (threadPool != null) {
			threadPool.shutdown();
		}
	}
	
	@Override
	public void onMessage(final String recvName,final Message message,final Object body) {
		try{
			// Fetched on the calling thread, one factory call per message.
			final MessageReceiver receiver = messageReceiverFactory.getMessageReceiver();
			if (logger.isDebugEnabled()){
				logger.debug("Submitting message to thread pool for processing:"+body);
			}
			// The returned Future is ignored, so run logs what the receiver throws.
			threadPool.submit(new Runnable(){
	
					@Override
					public void run() {
						if (logger.isDebugEnabled()){
							logger.debug("Pooled thread is processing command:"+body);
						}
						try{
							receiver.onMessage(recvName, message, body);
						}catch(Exception e){
							logger.error("failed to process message:"+body,e);
						}
					}
					
				});
		}catch(Exception e){
			logger.error("failed to process message:"+body.toString(),e);
		}
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r);
		// Names run threadName-0, threadName-1 and so on, restarting at zero after each init;
		// daemon threads do not keep the JVM running.
		t.setName(this.threadName+"-"+threadIndex.getAndIncrement());
		t.setDaemon(true);
		return t;
	}

	/**
	 * Pool settings are read only by init.
	 */
	public void setWorkQueueSize(int workQueueSize) {
		this.workQueueSize = workQueueSize;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public void setKeepAliveMinutes(long keepAliveMinutes) {
		this.keepAliveMinutes = keepAliveMinutes;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public void setMessageReceiverFactory(
			MessageReceiverFactory messageReceiverFactory) {
		this.messageReceiverFactory = messageReceiverFactory;
	}
}
