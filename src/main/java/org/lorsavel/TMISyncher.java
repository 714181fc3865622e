/*
 * Wraps a CyclicBarrier for a fixed party count with a per-wait millisecond timeout from a
 * TMITimer, turning its checked failures into RuntimeExceptions. An armed flag is set when a party
 * enters await and cleared when a party leaves with none waiting; the flag and barrier queries run
 * only between blocker.block() and unblock().
 */
package org.lorsavel;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TMISyncher
{
     private TMITimer timer = null;
     private CyclicBarrier barrier;
     private TMIBlocker blocker;
     private boolean armed = false;

     public TMISyncher(int parties, long timeOut)
     {
	    timer = new TMITimer(timeOut);
            barrier = new CyclicBarrier(parties);
            blocker = new TMIBlocker(timer);
     }

    public boolean isReady()
    {
        boolean rc = false;

        blocker.block();
        // True when every party but one is waiting, e.g. 3 of 4, so the next await trips the
        // barrier.
        rc = (barrier.getNumberWaiting() == (barrier.getParties()-1));
        blocker.unblock();

        return rc;
    }

    public void await()
    {

	try {
	    blocker.block();	
	    if(armed == false) {
	       armed = true;
	    }
            blocker.unblock();

	    // The blocker is released before this wait. A timeout here also breaks the barrier, so
	    // other waiting parties fail with the broken-barrier error.
	    barrier.await(timer.getTimeOut(), TimeUnit.MILLISECONDS);

	} catch(InterruptedException e) {
	      throw new RuntimeException("TMISyncher.await: interrupted");
	  } catch(BrokenBarrierException e) {
	      throw new RuntimeException("TMISyncher.await: barrier broken");
	    } catch(TimeoutException e) {
		  throw new RuntimeException("TMISyncher.await: timed out");
	      }

	blocker.block();
	if((armed == true) && (barrier.getNumberWaiting() == 0)) {
	    armed = false;
	}
        blocker.unblock();
    }

}
