import java.util.Arrays;

import org.lorsavel.TMI;
import org.lorsavel.utils.ProcessTask;
import org.lorsavel.utils.TU;
import org.lorsavel.utils.ThreadProcess;

/**
 * TMIExample.java
 * 
 * The caller's part: N tasks (4 when none is given) pass an int round a ring,
 * then share a broadcast and the sum, min and max of their ranks.
 * Run after the build: java -cp target/classes examples/TMIExample.java 4
 */
public class TMIExample {

	/**
	 * Every RingTask reads this one static instance, so main must assign it before doIt starts the
	 * tasks.
	 */
	private static TMI tmi = null;

	// one task: the same steps on every rank
	// =============================================================================
	static class RingTask extends ProcessTask {
		@Override
		public boolean doIt(Object pc) {
			int rank = tmi.rank();
			int size = tmi.size();
			TU.print("", "name " + tmi.getName());

			// ring: send my rank to the right, receive from the left
			int[] ring = { rank };
			// (rank + 1) % size wraps the last rank to 0; with 4 tasks rank 3 sends to rank 0.
			tmi.send(1, ring, 0, 1, (rank + 1) % size);
			// Takes the tag-1 message addressed to this rank, which the left neighbour sent; with
			// 4 tasks rank 0 gets 3.
			tmi.recv(1, ring, 0, 1, rank);
			TU.print("", "received " + ring[0] + " from the left");

			tmi.barrier();
			long[] bcastBuf = new long[2];
			// Only the root fills the buffer and bcast overwrites the others; with 4 tasks all
			// print [3, 4000].
			if (rank == size - 1) {
				bcastBuf[0] = rank;
				bcastBuf[1] = 1000L * size;
			}
			tmi.bcast(100, bcastBuf, 0, 2, size - 1);
			TU.print("", "broadcast " + Arrays.toString(bcastBuf));

			double[] mine = { rank, rank * 0.5 };
			double[] sum = new double[2], min = new double[2], max = new double[2];
			// With 4 tasks sum is [6.0, 3.0], min [0.0, 0.0] and max [3.0, 1.5].
			tmi.allReduce(mine, 0, sum, 0, 2, TMI.OP.SUM);
			tmi.allReduce(mine, 0, min, 0, 2, TMI.OP.MIN);
			tmi.allReduce(mine, 0, max, 0, 2, TMI.OP.MAX);
			TU.print("", "sum " + Arrays.toString(sum) + " min " + Arrays.toString(min)
					+ " max " + Arrays.toString(max));
			return _error;
		}
	}

	// main: make the tasks, hand them to TMI, run them and read their errors
	// =============================================================================
	public static void main(String[] args) {
		// A non-numeric first argument makes parseInt throw before any task starts.
		int n = (args.length > 0) ? Integer.parseInt(args[0]) : 4;
		ThreadProcess[] tasks = new ThreadProcess[n];
		for (int i = 0; i < n; i++) {
			tasks[i] = new ThreadProcess(null, "task" + i, new RingTask());
		}
		tmi = new TMI(new Thread[n], tasks);
		// Once set, TU.print prefixes each line with the rank and node name.
		TU.setTMI(tmi);
		tmi.doIt();

		// get returns the same array handed to the constructor, so every element is a
		// ThreadProcess.
		for (Runnable r : tmi.get()) {
			ThreadProcess tp = (ThreadProcess) r;
			System.out.println(tp.getName() + ": error " + tp.getError() + " " + tp.getErrorMessage());
		}
	}
}
