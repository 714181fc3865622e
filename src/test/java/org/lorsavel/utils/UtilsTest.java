/*
 * Checks how ThreadProcess.run turns a ProcessTask's outcome into an error flag and message, and
 * how TU formats and prints lines, adding rank and node name once a TMI is set.
 */
package org.lorsavel.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.lorsavel.TMI;
import org.lorsavel.TMITest;

public class UtilsTest {

	@Test
	public void threadProcessRecordsTheTaskError() {
		final Object[] seen = new Object[1];
		// The first argument reaches doIt as pc; returning false records no error.
		ThreadProcess ok = new ThreadProcess("pc", new ProcessTask() {
			@Override
			public boolean doIt(Object pc) {
				seen[0] = pc;
				return false;
			}
		});
		ok.run();
		assertEquals("pc", seen[0]);
		assertFalse(ok.getError());

		ThreadProcess thrown = new ThreadProcess(null, "t", new ProcessTask() {
			@Override
			public boolean doIt(Object pc) {
				throw new RuntimeException("0: TMI.abort: boom");
			}
		});
		thrown.run();
		assertTrue(thrown.getError());
		assertEquals("0: TMI.abort: boom", thrown.getErrorMessage());

		// A ProcessTask whose doIt is not overridden fails, and so does a null task, each with its
		// own message.
		ThreadProcess plain = new ThreadProcess(null, new ProcessTask());
		plain.run();
		assertTrue(plain.getError());
		assertEquals("ProcessTask.doIt: must be overridden", plain.getErrorMessage());

		ThreadProcess none = new ThreadProcess(null, null);
		none.run();
		assertTrue(none.getError());
		assertEquals("ThreadProcess.task: _task was null", none.getErrorMessage());
	}

	@Test(timeout = 10000)
	public void tuPrefixesRankAndNodeAndPrintsOnlyPlainMessages() {
		// With no TMI there is no rank or node prefix; indent 2 adds two spaces, and an empty
		// function name drops the dot.
		assertEquals("  f.m", TU.string(null, "f", "m", 2));
		assertEquals("m", TU.string(null, "", "m"));

		final String[] strings = new String[2];
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TU.print("", "before setTMI");
			TMITest.run(2, (tmi, rank) -> {
				TU.setTMI(tmi);
				strings[rank] = TU.string(tmi, "f", "m", 1);
				if (rank == 1) {
					TU.print("", "shown");
					TU.print("f", "hidden");
				}
			});
		}
		finally {
			System.setOut(out);
			// TU holds the TMI statically, so it is cleared for the tests that follow.
			TU.setTMI(null);
		}
		String node = TMI.getNodeName();
		assertEquals("0:" + node + ": f.m", strings[0]);
		// The captured output holds only rank 1's message with an empty function name. The call
		// before setTMI and the call named "f" print nothing.
		assertEquals("1:" + node + ":shown" + System.lineSeparator(), printed.toString());

		ByteBuffer b = ByteBuffer.allocate(8);
		b.put((byte) 1).put((byte) 2).flip();
		b.get();
		// debug leaves the buffer's position and limit unchanged.
		TU.debug(b, true);
		assertEquals(1, b.position());
		assertEquals(2, b.limit());
	}
}
