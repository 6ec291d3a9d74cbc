package com.allero.hymnapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition that background work brings about holds. */
final class Idle
{
	static void until(BooleanSupplier condition)
	{
		// At most 200 rounds of 25 ms, about 5 s of real time for background threads.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// Checked right after idling, so a condition that is now met skips the sleep.
			if (condition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(25);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
