// Stand-in for the engine's thread object: runs tasks on the UI (OS) thread and waits for them.
package com.ideaworks3d.marmalade;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LoaderThread
{
	public void runOnOSThread(final Runnable task)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					done.countDown();
				}
			}
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
