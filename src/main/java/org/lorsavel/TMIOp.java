/*
 * Static helpers that treat a generic T as one of six primitive array kinds or Object[]: findType
 * tags the array with a TMI.DT value, and genArr, toStr and combine branch on that tag to allocate
 * a same-kind array, format one element, or fold one buffer into another element by element with
 * SUM, MIN or MAX. Every method except findType is static synchronized, so calls to them from
 * different threads run one at a time on the TMIOp class lock.
 */
package org.lorsavel;

/**
 * TMIOp.java
 * 
 * This class defines a set of operations supported by TMI, e.g., sum, min, max.
 */
public class TMIOp 
{
    /**
     * Tests the runtime class of arr against each array kind in turn and returns the first match;
     * a null argument or any non-array value fails every instanceof test and yields UNK. Primitive
     * arrays are not Object[], so int[] maps to INT while String[] or Integer[] falls to OBJECT.
     */
    public static<T> TMI.DT findType(T arr)
    {
        TMI.DT x = TMI.DT.UNK;

        if(arr instanceof byte[]) {
           x = TMI.DT.BYTE;
        }
        else if(arr instanceof short[]) {
             x = TMI.DT.SHORT;
        }
        else if(arr instanceof int[]) {
             x = TMI.DT.INT;
        }
        else if(arr instanceof float[]) {
             x = TMI.DT.FLOAT;
        }
        else if(arr instanceof long[]) {
             x = TMI.DT.LONG;
        }
        else if(arr instanceof double[]) {
             x = TMI.DT.DOUBLE;
        }
	else if(arr instanceof Object[]) {
             x = TMI.DT.OBJECT;
        }

        return x;
    }

    /**
     * Allocates a fresh default-filled array of the same kind as src with length sz, e.g. an int[]
     * src and sz 4 give new int[4] of zeros; src supplies only its type, not its length or
     * contents. An UNK type, including a null src, throws RuntimeException, and a negative sz
     * raises NegativeArraySizeException.
     */
    public static synchronized<T> T genArr(T src, int sz)
    {
        T arr = null;

	TMI.DT dt = null;

	if((dt = findType(src)) == TMI.DT.BYTE) {
           arr = (T) new byte[sz];
        }
	else if(dt == TMI.DT.SHORT) {
           arr = (T) new short[sz];
        }
	else if(dt == TMI.DT.INT) {
           arr = (T) new int[sz];
        }
	else if(dt == TMI.DT.FLOAT) {
	   arr = (T) new float[sz];
        }
	else if(dt == TMI.DT.LONG) {
           arr = (T) new long[sz];
        }
	else if(dt == TMI.DT.DOUBLE) {
           arr = (T) new double[sz];
        }
	else if(dt == TMI.DT.OBJECT) {
           arr = (T) new Object[sz];
	}
	else throw new RuntimeException("TMIOp.getArr: invalid TMI.DT data type");

	return arr;
    }

    /**
     * Formats element i of src with the boxed type's toString, so a float 1.5f becomes "1.5"; i
     * must lie within the array bounds, and an UNK type throws RuntimeException.
     */
    public static synchronized<T> String toStr(T src, int i)
    {
	String rs = null;

        TMI.DT dt = null;
        if((dt = findType(src)) == TMI.DT.BYTE) {
           rs = Byte.toString(((byte[]) src)[i]);
        }    
        else if(dt == TMI.DT.SHORT) {
             rs = Short.toString(((short[]) src)[i]);
        }    
        else if(dt == TMI.DT.INT) {
             rs = Integer.toString(((int[]) src)[i]);
        }    
        else if(dt == TMI.DT.FLOAT) {
             rs = Float.toString(((float[]) src)[i]);
        }    
        else if(dt == TMI.DT.LONG) {
             rs = Long.toString(((long[]) src)[i]);
        }
        else if(dt == TMI.DT.DOUBLE) {
             rs = Double.toString(((double[]) src)[i]);
        }
	else if(dt == TMI.DT.OBJECT) {
             // A null element here raises NullPointerException rather than giving "null".
             rs = ((Object[]) src)[i].toString();
	}
        else throw new RuntimeException("TMIOp.toStr: invalud TMI.DT data type");

	return rs;
    }

    // combine two element based buffers
    public static synchronized<T> void combine(T arg1, int b1, T arg2, int b2,
			int sz1, TMI.OP op)
    {
	// Writes the result into arg1 in place: for each i from 0 to sz1-1, arg1[b1+i] becomes
	// op(arg1[b1+i], arg2[b2+i]), and arg2 is only read. Both arrays must be the same numeric
	// kind; Object[] or mixed kinds throw before any element changes, and sz1 of zero or less
	// changes nothing. An out-of-range index throws partway through, leaving earlier elements
	// already updated.
	if(op == TMI.OP.SUM) {

	   byte[] X1 = null; byte[] Y1 = null;
	   short[] X2 = null; short[] Y2 = null;
	   int[] X3 = null; int[] Y3 = null;
	   float[] X4 = null; float[] Y4 = null;
	   long[] X5 = null; long[] Y5 = null;
	   double[] X6 = null; double[] Y6 = null;

	   TMI.DT dt1 = null, dt2 = null;

	   dt1 = findType(arg1); dt2 = findType(arg2);
	   if((dt1 == TMI.DT.BYTE) && (dt2 == TMI.DT.BYTE)) {
  	      X1 = (byte[]) arg1; Y1 = (byte[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  // The int sum is narrowed back to byte and wraps, e.g. 100 + 100 = 200 stores
                  // -56; the short branch wraps the same way, and int and long wrap by normal Java
                  // overflow.
                  X1[b1+i] = (byte) (X1[b1+i] + Y1[b2+i]);
              }
	   }
	   else if((dt1 == TMI.DT.SHORT) && (dt2 == TMI.DT.SHORT)) {
  	      X2 = (short[]) arg1; Y2 = (short[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  X2[b1+i] = (short) (X2[b1+i] + Y2[b2+i]);
              }
	   }
	   else if((dt1 == TMI.DT.INT) && (dt2 == TMI.DT.INT)) {
  	      X3 = (int[]) arg1; Y3 = (int[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  X3[b1+i] = (X3[b1+i] + Y3[b2+i]);
              }
	   }
	   else if((dt1 == TMI.DT.FLOAT) && (dt2 == TMI.DT.FLOAT)) {
  	      X4 = (float[]) arg1; Y4 = (float[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  // Float and double sums follow IEEE rules, so NaN stays NaN and overflow gives
                  // infinity.
                  X4[b1+i] = (X4[b1+i] + Y4[b2+i]);
              }
	   }
	   else if((dt1 == TMI.DT.LONG) && (dt2 == TMI.DT.LONG)) {
  	      X5 = (long[]) arg1; Y5 = (long[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  X5[b1+i] = (X5[b1+i] + Y5[b2+i]);
              }
	   }
	   else if((dt1 == TMI.DT.DOUBLE) && (dt2 == TMI.DT.DOUBLE)) {
  	      X6 = (double[]) arg1; Y6 = (double[]) arg2;
              for(int i = 0; i < sz1; i++) {
                  X6[b1+i] = (X6[b1+i] + Y6[b2+i]);
              }
	   }
	   else throw new RuntimeException("TMIOp.sum: invalid TMI.DT data type(s)");

        }
	else if(op == TMI.OP.MIN) {

	   byte[] X1 = null; byte[] Y1 = null;
	   short[] X2 = null; short[] Y2 = null;
	   int[] X3 = null; int[] Y3 = null;
	   float[] X4 = null; float[] Y4 = null;
	   long[] X5 = null; long[] Y5 = null;
	   double[] X6 = null; double[] Y6 = null;

	   TMI.DT dt1 = null, dt2 = null;

	   dt1 = findType(arg1); dt2 = findType(arg2);
	   if((dt1 == TMI.DT.BYTE) && (dt2 == TMI.DT.BYTE)) {
  	      X1 = (byte[]) arg1; Y1 = (byte[]) arg2;
              // A tie stores the arg2 value, which equals the arg1 value for integer kinds.
              for(int i = 0; i < sz1; i++) 
                  X1[b1+i] = X1[b1+i] < Y1[b2+i] ? X1[b1+i] : Y1[b2+i];
	   }
	   else if((dt1 == TMI.DT.SHORT) && (dt2 == TMI.DT.SHORT)) {
  	      X2 = (short[]) arg1; Y2 = (short[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X2[b1+i] = X2[b1+i] < Y2[b2+i] ? X2[b1+i] : Y2[b2+i];
	   }
           else if((dt1 == TMI.DT.INT) && (dt2 == TMI.DT.INT)) {
  	      X3 = (int[]) arg1; Y3 = (int[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X3[b1+i] = X3[b1+i] < Y3[b2+i] ? X3[b1+i] : Y3[b2+i];
	   }
	   else if((dt1 == TMI.DT.FLOAT) && (dt2 == TMI.DT.FLOAT)) {
  	      X4 = (float[]) arg1; Y4 = (float[]) arg2;
              // Any comparison with NaN is false, so the arg2 value is stored: a NaN in arg1 is
              // replaced, a NaN in arg2 is copied in.
              for(int i = 0; i < sz1; i++) 
                  X4[b1+i] = X4[b1+i] < Y4[b2+i] ? X4[b1+i] : Y4[b2+i];
	   }
	   else if((dt1 == TMI.DT.LONG) && (dt2 == TMI.DT.LONG)) {
  	      X5 = (long[]) arg1; Y5 = (long[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X5[b1+i] = X5[b1+i] < Y5[b2+i] ? X5[b1+i] : Y5[b2+i];
	   }
	   else if((dt1 == TMI.DT.DOUBLE) && (dt2 == TMI.DT.DOUBLE)) {
  	      X6 = (double[]) arg1; Y6 = (double[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X6[b1+i] = X6[b1+i] < Y6[b2+i] ? X6[b1+i] : Y6[b2+i];
	   }
	   else throw new RuntimeException("TMIOp.min: invalid TMI.DT data type(s)");

        }
	else if(op == TMI.OP.MAX) {

	   byte[] X1 = null; byte[] Y1 = null;
	   short[] X2 = null; short[] Y2 = null;
	   int[] X3 = null; int[] Y3 = null;
	   float[] X4 = null; float[] Y4 = null;
	   long[] X5 = null; long[] Y5 = null;
	   double[] X6 = null; double[] Y6 = null;

	   TMI.DT dt1 = null, dt2 = null;

	   dt1 = findType(arg1); dt2 = findType(arg2);
	   // MAX mirrors MIN with > in place of <, keeping the larger of each pair.
	   if((dt1 == TMI.DT.BYTE) && (dt2 == TMI.DT.BYTE)) {
  	      X1 = (byte[]) arg1; Y1 = (byte[]) arg2;
              for(int i = 0; i < sz1; i++) 
                  X1[b1+i] = X1[b1+i] > Y1[b2+i] ? X1[b1+i] : Y1[b2+i];
	   }
	   else if((dt1 == TMI.DT.SHORT) && (dt2 == TMI.DT.SHORT)) {
  	      X2 = (short[]) arg1; Y2 = (short[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X2[b1+i] = X2[b1+i] > Y2[b2+i] ? X2[b1+i] : Y2[b2+i];
	   }
           else if((dt1 == TMI.DT.INT) && (dt2 == TMI.DT.INT)) {
  	      X3 = (int[]) arg1; Y3 = (int[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X3[b1+i] =  X3[b1+i] > Y3[b2+i] ? X3[b1+i] : Y3[b2+i];
	   }
	   else if((dt1 == TMI.DT.FLOAT) && (dt2 == TMI.DT.FLOAT)) {
  	      X4 = (float[]) arg1; Y4 = (float[]) arg2;
              // As in MIN, a NaN on either side makes the test false and stores the arg2 value.
              for(int i = 0; i < sz1; i++)
                  X4[b1+i] = X4[b1+i] > Y4[b2+i] ? X4[b1+i] : Y4[b2+i];
	   }
	   else if((dt1 == TMI.DT.LONG) && (dt2 == TMI.DT.LONG)) {
  	      X5 = (long[]) arg1; Y5 = (long[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X5[b1+i] = X5[b1+i] > Y5[b2+i] ? X5[b1+i] : Y5[b2+i];
	   }
	   else if((dt1 == TMI.DT.DOUBLE) && (dt2 == TMI.DT.DOUBLE)) {
  	      X6 = (double[]) arg1; Y6 = (double[]) arg2;
              for(int i = 0; i < sz1; i++)
                  X6[b1+i] = X6[b1+i] > Y6[b2+i] ? X6[b1+i] : Y6[b2+i];
	   }
	   else throw new RuntimeException("TMIOp.max: invalid TMI.DT data type(s)");
        }
	else throw new RuntimeException("TMIOp.combine: invalid operation");
    }
}
