package elvolio.jpattern.common.servlet;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the start-up tasks on a background daemon thread at a fixed rate.
 */
public class ThreadPool {

	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "jaf-scheduler");
			t.setDaemon(true);
			return t;
		}
	});

	private ThreadPool() {
	}

	/**
	 * Runs task after initialDelay, then every period; both in milliseconds.
	 */
	public static void scheduleAtFixedRate(Runnable task, long initialDelay, long period) {
		SCHEDULER.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS);
	}
}
