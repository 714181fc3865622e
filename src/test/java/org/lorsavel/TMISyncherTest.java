/*
 * Exercises the blocking primitives under real threads. TMIBlocker waits in block() until
 * unblock() or its TMITimer runs out, and TMISyncher holds a set number of parties in await()
 * until all arrive, also bounded by a time-out.
 */
package org.lorsavel;

import static org.junit.Assert.*;

import org.junit.Test;

public class TMISyncherTest {

	@Test(timeout = 10000)
	public void blockerWaitsForUnblockAndTimesOut() throws Exception {
		final TMIBlocker blocker = new TMIBlocker(new TMITimer(5000));
		// This first block() returns without waiting; the next one waits for unblock().
		blocker.block();
		Thread unblocker = new Thread(() -> {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
			}
			blocker.unblock();
		});
		long start = System.currentTimeMillis();
		unblocker.start();
		blocker.block();
		// The helper sleeps 100 ms before unblocking; 90 leaves slack for clock granularity.
		assertTrue(System.currentTimeMillis() - start >= 90);

		TMIBlocker never = new TMIBlocker(new TMITimer(100));
		never.block();
		assertEquals("TMITimer.throwExceptionOnTimeOut: timed out",
				assertThrows(RuntimeException.class, never::block).getMessage());
	}

	@Test(timeout = 10000)
	public void awaitReleasesThePartiesTogetherAndTimesOut() throws Exception {
		final TMISyncher syncher = new TMISyncher(2, 5000);
		Thread party = new Thread(syncher::await);
		assertFalse(syncher.isReady());
		party.start();
		// Spin until the helper is inside await(), so the main thread's await() is the second
		// arrival and releases both.
		while (!syncher.isReady()) {
			Thread.yield();
		}
		syncher.await();
		party.join();

		assertEquals("TMISyncher.await: timed out",
				assertThrows(RuntimeException.class, new TMISyncher(2, 100)::await).getMessage());
	}

	@Test(timeout = 20000)
	public void awaitRoundAfterRoundNeverBreaks() throws Exception {
		final TMISyncher syncher = new TMISyncher(2, 10000);
		final int[] rounds = new int[2];
		Thread[] parties = new Thread[2];
		for (int p = 0; p < 2; p++) {
			final int party = p;
			parties[p] = new Thread(() -> {
				for (int i = 0; i < 100000; i++) {
					syncher.await();
					rounds[party]++;
				}
			});
			parties[p].start();
		}
		for (Thread party : parties) {
			party.join();
		}
		assertArrayEquals(new int[] { 100000, 100000 }, rounds);
	}
}
