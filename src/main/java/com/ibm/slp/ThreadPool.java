package com.ibm.slp;

import java.util.Vector;

/**
 * A fixed set of worker threads that run the tasks handed to the pool, in
 * the order they came.
 */
class ThreadPool {

    private static final int WORKERS = 8;

    private static ThreadPool instance = null;

    private Vector tasks = new Vector();

    private ThreadPool() {
	for (int i = 0; i < WORKERS; i++) {
	    Thread worker = new Thread("SLP worker " + i) {
		    public void run() {
			while (true)
			    nextTask().run();
		    }
		};
	    worker.setDaemon(true);
	    worker.start();
	}
    }

    static synchronized ThreadPool getInstance() {
	if (instance == null)
	    instance = new ThreadPool();
	return instance;
    }

    synchronized void execute(Runnable task) {
	tasks.addElement(task);
	notify();
    }

    private synchronized Runnable nextTask() {
	while (tasks.isEmpty()) {
	    try {
		wait();
	    } catch (InterruptedException e) {
	    }
	}
	return (Runnable)tasks.remove(0);
    }
}
