/*
 * Detects a stalled thread by timing. The main thread records a check-in time every periodCheckIn
 * ms, and a co-thread checks out every periodCheckOut ms; a gap above twice the matching period
 * sets a flag. Co-thread work is queued as timed Tasks, and checkForExecution runs at most one due
 * Task per pass, re-submitting itself every 50 ms while runQueue is set. A stop moves the state
 * from TERMINATE through TERMINATING to STOPPED as each of the two loops notices it.
 */
package com.albedor.android.girders.security.antidebugging;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/*
 * A SMALL PRACTICAL GUIDE FOR USAGE
 * 
 * 1. Start Anti Debugging by calling "antiDebuggingOn"
 * 2. Stop Anti Debugging by calling "antiDebuggingOff" if necessary
 * 3. At a place of your choice where a debugging check is necessary, use "hasDebuggerOnMainThread" and "hasDebuggerOnCoThread" (only if necessary one of them)
 */
public class AntiDebugging {

	/**
	 * Uses the constructing thread's looper, so main-thread posts reach the main thread only if
	 * this object is built there.
	 */
	private Handler handler = new Handler();
	/**
	 * Created on the first antiDebuggingOn and then kept; executeOnCoThread needs it, so
	 * antiDebuggingOff must come after that first call.
	 */
	private Executor singleThreadExecutor = null;
	private Adb adb = new Adb();
	private boolean debuggerOnMainThread = false;
	private boolean debuggerOnCoThread = false;
	/**
	 * Ordered by executeAfter, so peek returns the earliest-due Task.
	 */
	private Queue<Task> waitingQueue = new PriorityQueue<AntiDebugging.Task>();
	/**
	 * While true, checkForExecution keeps re-submitting itself; handleAdbStop clears it once
	 * STOPPED with nothing queued.
	 */
	private boolean runQueue = false;

	public void antiDebuggingOn(final long periodCheckIn, final long periodCheckOut, final int hSize) {
		// Re-posted so the executor setup and the first submission happen on the main thread.
		if (!isMainThread()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					antiDebuggingOn(periodCheckIn, periodCheckOut, hSize);
				}
			});
			return;
		}
		if (this.singleThreadExecutor == null) {
			this.singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		this.runQueue = true;
		this.singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				checkForExecution();
			}
		});
		this.executeOnCoThread(new Runnable() {
			@Override
			public void run() {
				start(periodCheckIn, periodCheckOut, hSize);
			}
		}, 0);
	}

	public void antiDebuggingOff() {
		this.executeOnCoThread(new Runnable() {
			@Override
			public void run() {
				AntiDebugging.this.adb.setState(AdbState.TERMINATE);
				Arrays.fill(AntiDebugging.this.adb.getHistory(), 0);
			}
		}, 0);
	}

	/**
	 * Runs only as a queued Task. While a previous run is still winding down, it retries every
	 * periodCheckOut ms until the state reaches STOPPED.
	 */
	private void start(final long periodCheckIn, final long periodCheckOut, final int hSize) {
		if (this.isMainThread()) {
			throw new RuntimeException("Must not be done on main thread");
		}
		if (this.adb.getState() == AdbState.RUNNING) {
			// Already started
			return;
		}
		if (this.adb.getState() == AdbState.TERMINATE || this.adb.getState() == AdbState.TERMINATING) {
			this.executeOnCoThread(new Runnable() {
				@Override
				public void run() {
					// Sets runQueue again and calls checkForExecution directly, which re-submits
					// itself, before retrying start.
					if (AntiDebugging.this.adb.getState() == AdbState.STOPPED) {
						// Make sure, that the queue is running again
						AntiDebugging.this.runQueue = true;
						AntiDebugging.this.checkForExecution();
					}
					start(periodCheckIn, periodCheckOut, hSize);
				}
			}, periodCheckOut);
			// Terminating data, try again later
			return;
		}
		// The flags are cleared only here; once set, they stay set for the rest of the run, even
		// after antiDebuggingOff.
		debuggerOnCoThread = false;
		debuggerOnMainThread = false;
		this.adb.setState(AdbState.RUNNING);
		this.adb.setPeriodCheckIn(periodCheckIn);
		this.adb.setPeriodCheckOut(periodCheckOut);
		this.adb.setLastCheckOut(now());
		this.adb.setHistory(hSize);
		// Filling every slot with the start time keeps the first check from measuring against
		// zeros; for example, a zero slot next to 100000 would flag at once.
		for (int i = 0; i < this.adb.getHistory().length; i++) {
			this.adb.getHistory()[i] = now();
		}
		this.executeOnMainThread(new Runnable() {
			@Override
			public void run() {
				checkin();
			}
		}, 0);
		this.checkout();
	}

	/**
	 * The time is read on the main thread, so a stall there delays the reading; the shift into
	 * history happens later, on the co-thread.
	 */
	private void checkin() {
		if (!this.isMainThread()) {
			throw new RuntimeException("Checkin must be done on main thread");
		}
		final long now = now();
		this.executeOnCoThread(new Runnable() {
			@Override
			public void run() {
				if (AntiDebugging.this.adb.getState() != AdbState.RUNNING) {
					// Stop, flush
					handleAdbStop();
					return;
				}
				// Moves each entry one slot older and drops the oldest; for example, [30,25,20]
				// with now 35 becomes [35,30,25].
				for (int i = AntiDebugging.this.adb.getHistory().length - 1; i > 0; i--) {
					AntiDebugging.this.adb.getHistory()[i] = AntiDebugging.this.adb.getHistory()[i - 1];
				}
				AntiDebugging.this.adb.getHistory()[0] = now;
				// The next check-in is scheduled only after this one is recorded, so the
				// main-thread loop ends once it sees a non-RUNNING state.
				AntiDebugging.this.executeOnMainThread(new Runnable() {
					@Override
					public void run() {
						checkin();
					}
				}, AntiDebugging.this.adb.getPeriodCheckIn());
			}
		}, 0);
	}

	private void checkout() {
		if (this.isMainThread()) {
			throw new RuntimeException("Checkout must not be done on main thread");
		}
		if (this.adb.getState() != AdbState.RUNNING) {
			// Stop, flush
			handleAdbStop();
			return;
		}
		final long now = now();
		// Example: with periodCheckOut 1, a last check-out at 1000 and now at 1003, the gap is 3,
		// which is more than 2, so the co-thread is flagged.
		if (now - adb.getLastCheckOut() > adb.getPeriodCheckOut() * 2) {
			debuggerOnCoThread = true;
		}
		for (int i = this.adb.getHistory().length - 1; i > 0; i--) {
			// Compares each newer entry with the older one after it; with periodCheckIn 5, entries
			// 120 then 108 give 12, which is more than 10, so the main thread is flagged.
			if (this.adb.getHistory()[i - 1] - this.adb.getHistory()[i] > this.adb.getPeriodCheckIn() * 2) {
				debuggerOnMainThread = true;
				break;
			}
		}
		this.adb.setLastCheckOut(now);
		this.executeOnCoThread(new Runnable() {
			@Override
			public void run() {
				checkout();
			}
		}, this.adb.getPeriodCheckOut());
	}

	private void handleAdbStop() {
		// Advances one step per call; each loop calls this once when it stops, taking TERMINATE
		// through TERMINATING to STOPPED.
		this.adb.setState(AdbState.findNextState(this.adb.getState()));
		// the queue keeps running while a task waits in it, such as a start waiting for this stop
		if (adb.getState() == AdbState.STOPPED && waitingQueue.isEmpty()) {
			runQueue = false;
		}
	}

	private boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	private long now() {
		// Uptime does not advance during deep sleep, so device sleep does not count as a stall.
		return SystemClock.uptimeMillis();
	}

	/**
	 * The enqueue itself runs on the executor, so only that thread touches waitingQueue; the delay
	 * counts from when the enqueue runs.
	 */
	protected void executeOnCoThread(final Runnable runnable, final long delayInMillis) {
		// This has to be executed on the queue, too -> Otherwise problems with multithreading
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitingQueue.offer(new Task(runnable, delayInMillis + now()));
			}
		});
	}

	protected void executeOnMainThread(final Runnable runnable, final long delayInMillis) {
		if (delayInMillis == 0) {
			handler.post(runnable);
			return;
		}
		handler.postDelayed(runnable, delayInMillis);
	}

	private void checkForExecution() {
		if (isMainThread()) {
			throw new RuntimeException("Check for execution must not be done on main thread");
		}
		Task task = waitingQueue.peek();
		// Requires a due time strictly below now, and runs one Task per pass; for example, a Task
		// due at 500 and checked at 500 waits for the next pass.
		if (task != null && task.executeAfter < now()) {
			waitingQueue.poll();
			task.runnable.run();
		}
		if (runQueue) {
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The sleep occupies the single executor thread, so enqueues from
						// executeOnCoThread wait behind it.
						Thread.sleep(50);
					} catch (InterruptedException e) {}
					checkForExecution();
				}
			});
		}
	}

	public boolean hasDebuggerOnCoThread() {
		return debuggerOnCoThread;
	}

	public boolean hasDebuggerOnMainThread() {
		return debuggerOnMainThread;
	}

	static class Task implements Comparable<Task> {

		private Runnable runnable;
		private long executeAfter;

		public Task(Runnable runnable, long executeAfter) {
			this.runnable = runnable;
			this.executeAfter = executeAfter;
		}

		@Override
		public int compareTo(Task other) {
			// An earlier executeAfter sorts first; for example, 1000 against 1050 gives -50.
			return (int) (this.executeAfter - other.executeAfter);
		}

		@Override
		public int hashCode() {
			// Equal tasks share executeAfter, so they always hash alike.
			return (int) this.executeAfter;
		}

		@Override
		public boolean equals(Object obj) {
			// Tasks are equal only for the identical runnable and execution time
			return obj instanceof Task && this.runnable == ((Task) obj).runnable && this.executeAfter == ((Task) obj).executeAfter;
		}
	}

}
