/*
 * Runs submitted tasks on one shared pool of five threads; when all five are busy, further tasks
 * wait in its queue.
 */
package com.sellalor.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/********************************************************************
 Module: 线程池管理，所有联网请求在这里的线程中执行
 ********************************************************************/
public class xianchengchiguanli {
	/**
	 * Created when the class loads and kept for the life of the process; no shutdown is offered.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
