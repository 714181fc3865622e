/*
 * TMI runs each Runnable task on its own thread and gives the tasks MPI-style messaging:
 * point-to-point send and recv go through one shared TMIComm, and barrier, bcast and allReduce are
 * built from those calls plus TMISyncher phasing. A task's rank is found by matching the current
 * thread against the threads array, so rank-based calls only work from threads that doIt started.
 * Any failure goes through abort, which stores a message, sets the volatile aborted flag that the
 * collective loops check, and throws.
 */
package org.lorsavel;

import java.net.InetAddress;
import java.net.UnknownHostException;

@SuppressWarnings("unused")
public class TMI {

	// constants, enums, and their ilk
	// =============================================================================
    // message tags for Ops and AllReduce
    public enum OP {
    	/**
    	 * Collective tags are offset by rank, so with SUM and rank 3 the message tag is 404043.
    	 */
    	UNK(-1),	   
		SUM(404040),
		MIN(505050),
		MAX(606060);  
        
        private final int tagValue;
  
        private OP(int tagValue) {
            this.tagValue = tagValue;
        }
  
        public final int tag() {
            return this.tagValue;
        }
    }
    
    // Java primitive counterparts
    public enum DT {
		UNK, BYTE, SHORT, INT, FLOAT, LONG, DOUBLE, OBJECT
	};

	// fields
	// =============================================================================
	private Thread[] threads = null;
	private Runnable[] tasks = null;
	private TMIComm comm = null;
	private TMISyncher barrierSyncher = null; 
	private TMISyncher bcastSyncher = null;
	private TMISyncher reduceSyncher = null;
	private TMITimer timer = null;
	private volatile boolean aborted = false;
	private volatile String abortMessage = "";
	
	// def ctor
	// =============================================================================
	public TMI(Thread[] threads, Runnable[] tasks) {
		assert(threads != null && tasks != null);
		assert(tasks.length <= threads.length);
		this.threads = threads;
		this.tasks = tasks;
		this.comm = new TMIComm(this);
		for (int i = 0; i < this.tasks.length; i++) {
			// Only the first tasks.length slots of the caller's array are replaced, and each gets
			// a new thread for the matching task.
			this.threads[i] = new Thread(this.tasks[i]);
		}
		// set up sync and timer: five minutes per task
		long blockTimeoutMSecs = 300000L*this.tasks.length;
		// The timeout grows with the task count: 4 tasks give 1,200,000 ms.
		this.barrierSyncher = new TMISyncher(this.tasks.length, blockTimeoutMSecs);
		this.bcastSyncher = new TMISyncher(this.tasks.length, blockTimeoutMSecs);
		this.reduceSyncher = new TMISyncher(this.tasks.length, blockTimeoutMSecs);
		this.timer = new TMITimer(blockTimeoutMSecs);
	}
	/**
	 * All threads are started before any join, because tasks block on each other's messages. A
	 * failed join aborts, which throws, so later threads are not joined.
	 */
	public void doIt() {
		// run the show
		for (int i = 0; i < this.tasks.length; i++) {
			this.threads[i].start();
		}
		for (int i = 0; i < this.tasks.length; i++) {
			try {
				this.threads[i].join();
			}
			catch(Exception e) {
				abort(i, e.getMessage());
			}
		}
	}		
	
    // get methods
	// =============================================================================
	public int rank() {
		// This is a linear scan by thread identity. A thread that is not a task falls through to
		// -1.
		Thread ct = Thread.currentThread();
		for (int i = 0; i < this.tasks.length; i++) {
			if (ct == this.threads[i]) {
				return i;
			}
		}	
		assert(false);
		return -1;
	}
    public int size() {
    	return this.tasks.length;
    }	
    public Runnable[] get() {
    	return this.tasks;
    }
    // comm (pt-2-pt) methods
    // =============================================================================
 	public <T> void send(int tag, T buf, int offset, int length, int rank) {
		try {
			this.comm.send(tag, buf, offset, length, rank);
		} catch (Exception e) {
			e.printStackTrace();
			abort(rank, e.getMessage());
		}
	}		    
    /**
     * This busy-polls TMIComm, with no sleep, until a message with this tag turns up or the timer
     * expires. source[0] gets the rank stored in the matched message and is used only in the abort
     * text.
     */
    public <T> void recv(int tag, T buf, int offset, int length) {
		int[] source = new int[1];
    	try {
    		boolean found = false;
    		boolean timedOut = false;
    		this.timer.reset();
    		while((!found) && (!timedOut)) {
    			found = this.comm.recv(tag, buf, offset, length, source);
    			if (!found) {
    				timedOut = this.timer.timedOut();
    			}
    		}
    		if (!found) {
    			throw new RuntimeException("TMI.recv: timed out");
    		}
		} catch (Exception e) {
			e.printStackTrace();
			abort(source[0], e.getMessage());
		}
	}
    /**
     * rank is compared with the rank the sender addressed the message to, not with the sender's
     * own rank.
     */
    public <T> void recv(int tag, T buf, int offset, int length, int rank) {
    	try {
    		boolean found = false;
    		boolean timedOut = false;
    		this.timer.reset();
    		while((!found) && (!timedOut)) {
    			found = this.comm.recv(tag, buf, offset, length, rank);
    			if (!found) {
    				timedOut = this.timer.timedOut();
    			}
    		}
    		if (!found) {
    			throw new RuntimeException("TMI.recv: timed out");
    		}
 		} catch (Exception e) {
			e.printStackTrace();
			abort(rank, e.getMessage());
		}
	}    
	// recvRoot is a convenience recv used by the allReduce fan-in
	private <T> boolean recvRoot(int tag, T buf, int offset, int length, int root) {
		boolean doneReceiving = false;
		try {
			doneReceiving = this.comm.recv(tag, buf, 0, length, 0);
		} catch (Exception e) {
			e.printStackTrace();
			abort(0, e.getMessage());
		}
		return doneReceiving;
	}
    // collectives
    // =============================================================================
	
	public void barrier() {
    	try {
			this.barrierSyncher.await();
		} catch (Exception e) {
			e.printStackTrace();
			// No single task is to blame, so -1 is passed.
			abort(-1, e.getMessage());
		}
    }
    
    /**
     * The root sends a separate copy per destination, with the tag offset by that rank. With tag
     * 100, root 0 and three tasks, it sends tags 101 and 102, and each receiver waits on tag plus
     * its own rank.
     */
    public <T> void bcast(int tag, T buf, int offset, int length, int root) {
		int myRank = rank();
    	try {
			if (myRank == root) {
				for (int dest = 0; !this.aborted && dest < this.tasks.length; dest++) {
					if (dest != myRank) {
						send((tag + dest), buf, offset, length, dest);
					}
				}
			}
			else {
				recv((tag + myRank), buf, offset, length);
			}
			// phasing so successive broadcasts below can have the same tag
			// w/o confusion as to msg timeline
			this.bcastSyncher.await();
		} catch (Exception e) {
			e.printStackTrace();
			abort(myRank, e.getMessage());
		}
    }
    // allreduce in 3 parts: fan-in, reduce, fan-out
    public <T> void allReduce(T sendBuf, int sendOffset, T recvBuf, int recvOffset, int length, OP op) {
		int myRank = rank();
    	try {
    		if (myRank == 0) {
    			// This is scratch space that holds each incoming chunk before it is combined into
    			// recvBuf.
    			Object recvChunk = TMIOp.genArr(sendBuf, length);
    			System.arraycopy(sendBuf, sendOffset, recvBuf, recvOffset, length);
    			int numRecved = 0;
    			// With one task the fan-in is skipped, so the result is just the copy of sendBuf.
    			boolean fanInDone = (this.tasks.length == 1);
    			
				while(! this.aborted && !fanInDone) {
					// Every source is polled on each pass, including ones already received, until
					// enough chunks arrive.
					for (int src = 1; ! this.aborted && src < this.tasks.length; src++) {	
						boolean msgRecved = recvRoot((op.tag() + src), recvChunk, 0, length, 0);
						if (msgRecved) {
							TMIOp.combine(recvBuf, recvOffset, recvChunk, 0, length, op);
							numRecved++;
							// With 4 tasks, the fan-in ends after 3 chunks.
							fanInDone = (numRecved == (this.tasks.length-1));
						}
					}
				}
				// after the fan in, wait for all target and send back to all
				this.reduceSyncher.await();
				for (int dest = 1; ! this.aborted && dest < this.tasks.length; dest++) {
					send((op.tag() + dest), recvBuf, recvOffset, length, dest);
				}
			}
			else {
				send((op.tag() + myRank), sendBuf, sendOffset, length, 0);
			}
    		// The first reduceSyncher await makes sure the root has consumed every fan-in message
    		// before the fan-out reuses the same tags. Without it, a non-root's recv on
    		// op.tag()+myRank could match its own outgoing chunk.
    		if (myRank != 0) {
    			// for non-root targets:
    			// first, wait until the root has finished the fan-in
    			this.reduceSyncher.await();
				// finish reduction by receiving the results of the combinations on the root
    			recv((op.tag() + myRank), recvBuf, recvOffset, length);
    		}
    		// phasing, as in bcast: every task has its result before the next collective
    		this.reduceSyncher.await();
		} catch (Exception e) {
			e.printStackTrace();
			abort(myRank, e.getMessage());
		}	
    }
    
    // name string methods
    // =============================================================================
    public String getName() {
    	return getName(rank());
    }
    public String getName(int rank) {
    	String s = "";
    	 if (rank > -1 && rank < this.tasks.length) {
    		 // For example, rank 2 on host nodeA gives "nodeA2".
    		 s = getNodeName() + rank;
    	 }
    	 else {
    		 abort(rank, "Invalid rank");
    	 }
    	 return s;    	 
    }
	public static String getNodeName() {
    	String s = null;
    	try {
    		// use DNS
    		s = InetAddress.getLocalHost().getHostName();		
    	}
    	catch (UnknownHostException e) {
    		// deal with it by assuming a local node
    		s = System.getenv("HOST");						
    	}
    	return s;
    }

	// util methods
	// =============================================================================
    private void abort(int rank, String msgStr) {
    	// The message is stored before the flag is set. Because send and recv call abort from
    	// their own catch blocks, a failure inside a collective passes through abort twice, and
    	// the stored message ends up prefixed with the collective caller's rank.
    	this.abortMessage = rank + ": TMI.abort: " + msgStr;
    	this.aborted = true;
    	throw new RuntimeException(this.abortMessage);
    }
}
