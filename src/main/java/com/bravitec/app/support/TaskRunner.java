/*
 * Runs tasks on one shared cached thread pool, created on the first submit. shutdown interrupts
 * running tasks and keeps the stopped pool, so later submits are rejected.
 */
package com.bravitec.app.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskRunner {
	private static ExecutorService executor;
	
	public static Future<?> submit(Runnable task){
		if (executor == null) 
			executor = Executors.newCachedThreadPool();
		return executor.submit(task);
	}
	
	public static void shutdown() {
		if (executor != null) executor.shutdownNow();
	}
}
