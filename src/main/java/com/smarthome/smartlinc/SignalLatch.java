/*
 * Lets one thread block on a monitor until another calls signal; await clears the flag before
 * returning, so the latch can be reused.
 */
package com.smarthome.smartlinc;

public final class SignalLatch
{
	private final Object lock = new Object();
	private volatile boolean signaled = false;

	public SignalLatch()
	{
		signaled = false;
	}

	public final void signal()
	{
		synchronized (lock)
		{
			signaled = true;
			lock.notify();
		}
	}

	public final void await(final long timeout)
	{
		synchronized (lock)
		{
			while (!signaled)
			{
				try
				{
					// Any timeout of 0 or more goes to wait(timeout), and Object.wait(0) has no
					// time limit, the same as -1.
					if (timeout > -1)
					{
						lock.wait(timeout);
					}
					else
					{
						lock.wait();
					}
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}

				// a single wait ends the loop, also on timeout or interrupt
				signaled = true;
			}

			signaled = false;
		}
	}
}
