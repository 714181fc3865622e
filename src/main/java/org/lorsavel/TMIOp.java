package org.lorsavel;

/**
 * TMIOp.java
 * 
 * This class defines a set of operations supported by TMI, e.g., sum, min, max.
 */
public class TMIOp 
{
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

    public static synchronized<T> T genArr(T src, int sz)
    {
        T arr = null;

        byte[] ps1 = null;
        short[] ps2 = null;
        int[] ps3 = null;
        float[] ps4 = null;
        long[] ps5 = null;
        double[] ps6 = null;
        Object[] ps7 = null;

	TMI.DT dt = null;

	if((dt = findType(src)) == TMI.DT.BYTE) {
           ps1 = new byte[sz]; arr = (T) ps1;
        }
	else if(dt == TMI.DT.SHORT) {
           ps2 = new short[sz]; arr = (T) ps2;
        }
	else if(dt == TMI.DT.INT) {
           ps3 = new int[sz]; arr = (T) ps3;
        }
	else if(dt == TMI.DT.FLOAT) {
	   ps4 = new float[sz]; arr = (T) ps4;
        }
	else if(dt == TMI.DT.LONG) {
           ps5 = new long[sz]; arr = (T) ps5;
        }
	else if(dt == TMI.DT.DOUBLE) {
           ps6 = new double[sz]; arr = (T) ps6;
        }
	else if(dt == TMI.DT.OBJECT) {
           ps7 = new Object[sz]; arr = (T) ps7;
	}
	else throw new RuntimeException("TMIOp.getArr: invalid TMI.DT data type");

	return arr;
    }

    public static synchronized<T> String toStr(T src, int i)
    {
	String rs = null;

	byte x1 = 0; short x2 = 0;
	int x3 = 0; float x4 = 0.0f;
	long x5 = 0; double x6 = 0.0d;

        TMI.DT dt = null;
        if((dt = findType(src)) == TMI.DT.BYTE) {
           x1 = ((byte[]) src)[i]; rs = (new Byte(x1)).toString();
        }    
        else if(dt == TMI.DT.SHORT) {
             x2 = ((short[]) src)[i]; rs = (new Short(x2)).toString();
        }    
        else if(dt == TMI.DT.INT) {
             x3 = ((int[]) src)[i]; rs = (new Integer(x3)).toString();
        }    
        else if(dt == TMI.DT.FLOAT) {
             x4 = ((float[]) src)[i]; rs = (new Float(x4)).toString();
        }    
        else if(dt == TMI.DT.LONG) {
             x5 = ((long[]) src)[i]; rs = (new Long(x5)).toString();
        }
        else if(dt == TMI.DT.DOUBLE) {
             x6 = ((double[]) src)[i]; rs = (new Double(x6)).toString();
        }
	else if(dt == TMI.DT.OBJECT) {
             Object y = ((Object[]) src)[i]; rs = y.toString();
	}
        else throw new RuntimeException("TMIOp.toStr: invalud TMI.DT data type");

	return rs;
    }

    // combine two element based buffers
    public static synchronized<T> void combine(T arr1, int p, T arr2, int q,
			int sz, TMI.OP op)
    {
	if(op == TMI.OP.SUM) {

	   T arg1 = arr1, arg2 = arr2;	
	   int  b1 = p, b2 = q, sz1 = sz;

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

	   T arg1 = arr1, arg2 = arr2;	
	   int  b1 = p, b2 = q, sz1 = sz;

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

	   T arg1 = arr1, arg2 = arr2;	
	   int  b1 = p, b2 = q, sz1 = sz;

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
