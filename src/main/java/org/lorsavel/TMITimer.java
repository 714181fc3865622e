/*
 * Measures wall-clock milliseconds since construction or the last reset against a fixed timeOut;
 * being Serializable, both fields travel with it.
 */
package org.lorsavel;

import java.io.Serializable;

public class TMITimer implements Serializable
{
    private static final long serialVersionUID = 1L;
	private long timeOut;
     private long startTime;

     public TMITimer(long timeOut)
     {
       this.timeOut = timeOut;
       reset();
     }

     public long getTimeOut()
     {
       return timeOut;
     }

     public long getStartTime()
     {
         return startTime;
     } 

     public void reset()
     {
       startTime = System.currentTimeMillis();
     }
 
     /**
      * Throws instead of returning true, so a normal return is always false.
      */
     public boolean throwExceptionOnTimeOut()
     {
           boolean rc = false;
         
           if((rc = timedOut()) == true)
               throw new RuntimeException("TMITimer.throwExceptionOnTimeOut: timed out");

           return rc;
     }      

     public boolean timedOut()
     {
           // Strictly greater: with timeOut 500 and start t, false at t+500, true from t+501.
           return System.currentTimeMillis() - startTime > timeOut;
     }      
}
