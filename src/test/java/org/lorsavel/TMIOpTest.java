/*
 * Checks TMIOp's element-wise helpers on primitive arrays. findType maps an array to its TMI.DT,
 * genArr makes a same-typed array of a given length, combine folds one slice into another in
 * place, and toStr renders one element; the helpers' refusals and messages are checked too.
 */
package org.lorsavel;

import static org.junit.Assert.*;

import org.junit.Test;

public class TMIOpTest {

	@Test
	public void combineEachNumericTypeBySumMinMax() {
		Object[][] pairs = { { new byte[] { 1, 5 }, new byte[] { 3, 2 } },
				{ new short[] { 1, 5 }, new short[] { 3, 2 } }, { new int[] { 1, 5 }, new int[] { 3, 2 } },
				{ new float[] { 1, 5 }, new float[] { 3, 2 } }, { new long[] { 1, 5 }, new long[] { 3, 2 } },
				{ new double[] { 1, 5 }, new double[] { 3, 2 } } };
		TMI.DT[] types = { TMI.DT.BYTE, TMI.DT.SHORT, TMI.DT.INT, TMI.DT.FLOAT, TMI.DT.LONG, TMI.DT.DOUBLE };
		TMI.OP[] ops = { TMI.OP.SUM, TMI.OP.MIN, TMI.OP.MAX };
		String[] expected = { "4 7", "1 2", "3 5" };
		for (int t = 0; t < pairs.length; t++) {
			assertEquals(types[t], TMIOp.findType(pairs[t][0]));
			for (int o = 0; o < ops.length; o++) {
				// combine into the last two of three records
				Object x = TMIOp.genArr(pairs[t][0], 3);
				System.arraycopy(pairs[t][0], 0, x, 1, 2);
				TMIOp.combine(x, 1, pairs[t][1], 0, 2, ops[o]);
				// Here x is [0, 1, 5] and the other slice is [3, 2], so SUM gives 4 7, MIN 1 2 and
				// MAX 3 5. Float and double print as 4.0, so parsing as double and casting to long
				// lets one expected text serve all six types.
				assertEquals(types[t] + " " + ops[o], expected[o],
						(long) Double.parseDouble(TMIOp.toStr(x, 1)) + " " + (long) Double.parseDouble(TMIOp.toStr(x, 2)));
			}
		}
	}

	@Test
	public void unsupportedOrMixedTypesAreRefused() {
		assertEquals(TMI.DT.OBJECT, TMIOp.findType(new String[1]));
		assertEquals(TMI.DT.UNK, TMIOp.findType("x"));
		assertEquals("TMIOp.getArr: invalid TMI.DT data type",
				assertThrows(RuntimeException.class, () -> TMIOp.genArr("x", 1)).getMessage());
		assertThrows(RuntimeException.class, () -> TMIOp.toStr("x", 0));
		assertEquals("TMIOp.min: invalid TMI.DT data type(s)", assertThrows(RuntimeException.class,
				() -> TMIOp.combine(new int[1], 0, new double[1], 0, 1, TMI.OP.MIN)).getMessage());
		assertEquals("TMIOp.combine: invalid operation", assertThrows(RuntimeException.class,
				() -> TMIOp.combine(new int[1], 0, new int[1], 0, 1, TMI.OP.UNK)).getMessage());
	}
}
