package org.lorsavel;

import static org.junit.Assert.*;

import org.junit.Test;

public class TMISyncherTest {

	@Test(timeout = 10000)
	public void blockerWaitsForUnblockAndTimesOut() throws Exception {
		final TMIBlocker blocker = new TMIBlocker(new TMITimer(5000));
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
		while (!syncher.isReady()) {
			Thread.yield();
		}
		syncher.await();
		party.join();

		assertEquals("TMISyncher.await: timed out",
				assertThrows(RuntimeException.class, new TMISyncher(2, 100)::await).getMessage());
	}
}
