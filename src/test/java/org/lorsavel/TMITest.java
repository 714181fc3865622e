/*
 * Drives TMI end to end with real threads. run builds one ThreadProcess per rank, all sharing a
 * one-element holder that is filled with the TMI before doIt starts them, and each task calls a
 * Body with that TMI and its rank. Tests then read arrays the tasks wrote and each ThreadProcess's
 * recorded error, covering naming, tagged send and recv, barrier, bcast, allReduce and the aborts
 * and time-outs TMI raises.
 */
package org.lorsavel;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.lorsavel.utils.ProcessTask;
import org.lorsavel.utils.ThreadProcess;

public class TMITest {

	// helpers: run n tasks as a caller does, ThreadProcesses over one TMI
	// =============================================================================
	public interface Body {
		void run(TMI tmi, int rank);
	}

	/**
	 * TMI takes the task array when it is built, so the tasks reach it through the holder passed
	 * as pc; callers read the tasks' results right after doIt returns.
	 */
	public static ThreadProcess[] run(int n, final Body body) {
		TMI[] tmi = new TMI[1];
		ThreadProcess[] tasks = new ThreadProcess[n];
		for (int i = 0; i < n; i++) {
			tasks[i] = new ThreadProcess(tmi, new ProcessTask() {
				@Override
				public boolean doIt(Object pc) {
					TMI t = ((TMI[]) pc)[0];
					body.run(t, t.rank());
					return false;
				}
			});
		}
		tmi[0] = new TMI(new Thread[n], tasks);
		tmi[0].doIt();
		return tasks;
	}

	private static void assertNoError(ThreadProcess[] tasks) {
		for (ThreadProcess tp : tasks) {
			assertFalse(tp.getErrorMessage(), tp.getError());
		}
	}

	// running tasks and naming them
	// =============================================================================
	@Test(timeout = 10000)
	public void doItRunsEachTaskWithItsRankAndSize() {
		final TMI[] tmi = new TMI[1];
		final int[] seen = new int[3];
		Runnable[] tasks = new Runnable[3];
		for (int i = 0; i < tasks.length; i++) {
			// Each rank adds 10 * size + 1 = 31 to its own slot, so a rank that runs twice, is
			// skipped or sees the wrong size changes the result.
			tasks[i] = () -> seen[tmi[0].rank()] += 10 * tmi[0].size() + 1;
		}
		tmi[0] = new TMI(new Thread[3], tasks);
		tmi[0].doIt();
		assertArrayEquals(new int[] { 31, 31, 31 }, seen);
		assertSame(tasks, tmi[0].get());
	}

	@Test(timeout = 10000)
	public void namesJoinNodeAndRankAndAnInvalidRankAborts() {
		final String[] names = new String[2];
		ThreadProcess[] tasks = run(2, (tmi, rank) -> {
			names[rank] = tmi.getName() + "," + tmi.getName(1 - rank);
			// -1 and size each fall just outside 0..size-1; the abort message starts with the rank
			// that was passed.
			tmi.getName(rank == 0 ? -1 : tmi.size());
		});
		String node = TMI.getNodeName();
		assertEquals(node + "0," + node + "1", names[0]);
		assertEquals(node + "1," + node + "0", names[1]);
		assertEquals("-1: TMI.abort: Invalid rank", tasks[0].getErrorMessage());
		assertEquals("2: TMI.abort: Invalid rank", tasks[1].getErrorMessage());
	}

	// point-to-point
	// =============================================================================
	@Test(timeout = 10000)
	public void sendAndRecvEachArrayTypeWithOffsets() {
		final Object[] sent = { new byte[] { 1, 2, 3 }, new short[] { 1, 2, 3 }, new int[] { 1, 2, 3 },
				new float[] { 1, 2, 3 }, new long[] { 1, 2, 3 }, new double[] { 1, 2, 3 },
				new Object[] { "a", "b", "c" } };
		final Object[] got = new Object[sent.length];
		ThreadProcess[] tasks = run(2, (tmi, rank) -> {
			for (int i = 0; i < sent.length; i++) {
				// even tags go to rank 1; odd ones to rank 0, taken by rank 1 as the first with that tag
				if (rank == 0) {
					// Two elements go from offset 1. The last argument of send is the destination
					// rank, and the last argument of recv is the receiver's own rank.
					tmi.send(i, sent[i], 1, 2, (i % 2 == 0) ? 1 : 0);
				}
				else {
					got[i] = TMIOp.genArr(sent[i], 3);
					if (i % 2 == 0) {
						// Only one element is taken, into offset 2, so got[i][2] must equal
						// sent[i][1].
						tmi.recv(i, got[i], 2, 1, rank);
					}
					else {
						tmi.recv(i, got[i], 2, 1);
					}
				}
				// The barrier keeps at most one message waiting at a time.
				tmi.barrier();
			}
		});
		assertNoError(tasks);
		for (int i = 0; i < sent.length; i++) {
			assertEquals(TMIOp.toStr(sent[i], 1), TMIOp.toStr(got[i], 2));
		}
	}

	@Test(timeout = 10000)
	public void sendPastSizeWaitingMessagesAborts() {
		ThreadProcess[] tasks = run(2, (tmi, rank) -> {
			// Rank 1 never receives, so the sends pile up; with two tasks the third finds both
			// pipes in use and rank 0 aborts, while rank 1 ends cleanly.
			for (int i = 0; rank == 0 && i < 3; i++) {
				tmi.send(i, new int[1], 0, 1, 1);
			}
		});
		assertTrue(tasks[0].getErrorMessage(), tasks[0].getErrorMessage().contains("all of the 2 pipes are in use"));
		assertFalse(tasks[1].getError());
	}

	@Test(timeout = 10000)
	public void recvWithNoMessageAbortsWhenItTimesOut() {
		ThreadProcess[] tasks = run(2, (tmi, rank) -> {
			if (rank == 0) {
				try {
					// timer is private. The TMI is shared, so a 100 ms TMITimer shortens every
					// rank's receive wait, and the barrier below makes both ranks receive only
					// after the swap.
					Field timer = TMI.class.getDeclaredField("timer");
					timer.setAccessible(true);
					timer.set(tmi, new TMITimer(100));
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
			tmi.barrier();
			if (rank == 0) {
				tmi.recv(1, new int[1], 0, 1, rank);
			}
			else {
				tmi.recv(1, new int[1], 0, 1);
			}
		});
		for (ThreadProcess tp : tasks) {
			assertTrue(tp.getErrorMessage(), tp.getErrorMessage().contains("TMI.recv: timed out"));
		}
	}

	// collectives
	// =============================================================================
	@Test(timeout = 10000)
	public void barrierHoldsEachTaskUntilAllArrive() {
		final AtomicInteger arrived = new AtomicInteger();
		final int[] seen = new int[3];
		ThreadProcess[] tasks = run(3, (tmi, rank) -> {
			// Rank r arrives 50 ms * r late; a task that left the barrier early would read a count
			// below 3.
			LockSupport.parkNanos(50000000L * rank);
			arrived.incrementAndGet();
			tmi.barrier();
			seen[rank] = arrived.get();
		});
		assertNoError(tasks);
		assertArrayEquals(new int[] { 3, 3, 3 }, seen);
	}

	@Test(timeout = 10000)
	public void bcastFromEachRootWithTheSameTag() {
		final String[][] got = new String[3][3];
		ThreadProcess[] tasks = run(3, (tmi, rank) -> {
			for (int root = 0; root < 3; root++) {
				// Slot 0 lies outside the slice at offset 1 and stays 0. The root changes each
				// round while the tag stays 5.
				long[] buf = (rank == root) ? new long[] { 0, root + 1, root + 2 } : new long[3];
				tmi.bcast(5, buf, 1, 2, root);
				got[rank][root] = Arrays.toString(buf);
			}
		});
		assertNoError(tasks);
		for (String[] g : got) {
			assertArrayEquals(new String[] { "[0, 1, 2]", "[0, 2, 3]", "[0, 3, 4]" }, g);
		}
	}

	@Test(timeout = 10000)
	public void allReduceSumMinMaxWithOffsets() {
		final String[][] got = new String[3][3];
		ThreadProcess[] tasks = run(3, (tmi, rank) -> {
			TMI.OP[] ops = { TMI.OP.SUM, TMI.OP.MIN, TMI.OP.MAX };
			for (int i = 0; i < ops.length; i++) {
				// At offset 1 the ranks give (0, 2), (1, 0) and (2, -2): SUM is (3, 0), MIN (0,
				// -2) and MAX (2, 2). Slot 0 of the result stays 0.
				int[] mine = { -1, rank, 2 - 2 * rank }, result = new int[3];
				tmi.allReduce(mine, 1, result, 1, 2, ops[i]);
				got[rank][i] = Arrays.toString(result);
			}
		});
		assertNoError(tasks);
		for (String[] g : got) {
			assertArrayEquals(new String[] { "[0, 3, 0]", "[0, 0, -2]", "[0, 2, 2]" }, g);
		}
	}

	@Test(timeout = 20000)
	public void allReduceThenBcastRoundAfterRound() {
		final int[] wrong = new int[4];
		ThreadProcess[] tasks = run(4, (tmi, rank) -> {
			for (int round = 0; round < 20; round++) {
				double[] sum = new double[1];
				// Each rank adds round, so the sum is 0+1+2+3 + 4*round = 6 + 4*round. Mismatches
				// are counted, and the counts must all stay zero.
				tmi.allReduce(new double[] { rank + round }, 0, sum, 0, 1, TMI.OP.SUM);
				int[] buf = { (rank == 0) ? round : -1 };
				tmi.bcast(9, buf, 0, 1, 0);
				if (sum[0] != 6 + 4 * round || buf[0] != round) {
					wrong[rank]++;
				}
			}
		});
		assertNoError(tasks);
		assertArrayEquals(new int[4], wrong);
	}

	@Test(timeout = 10000)
	public void allReduceWithOneTaskGivesItsOwnValue() {
		final long[] got = new long[1];
		assertNoError(run(1, (tmi, rank) -> tmi.allReduce(new long[] { 42 }, 0, got, 0, 1, TMI.OP.SUM)));
		assertEquals(42, got[0]);
	}

	@Test(timeout = 10000)
	public void allReduceOfObjectsAborts() {
		final Thread[] waiting = new Thread[1];
		ThreadProcess[] tasks = run(2, (tmi, rank) -> {
			if (rank == 1) {
				waiting[0] = Thread.currentThread();
			}
			try {
				tmi.allReduce(new Object[] { "a" }, 0, new Object[1], 0, 1, TMI.OP.SUM);
			}
			finally {
				// the root aborts: free the other task rather than wait out its time-out
				if (rank == 0) {
					waiting[0].interrupt();
				}
			}
		});
		assertEquals("0: TMI.abort: TMIOp.sum: invalid TMI.DT data type(s)", tasks[0].getErrorMessage());
	}
}
