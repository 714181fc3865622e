package org.lorsavel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import org.lorsavel.utils.TU;

/**
 * Shared mailbox for all tasks. Send copies data into a TMIMess and posts it; a matching recv
 * copies it out and removes it. Set access goes through lock.
 */
public class TMIComm
{
    // Private members
    // ========================================================================
	// messages == posted messages, each keyed by (tag, dest, pipe)
	// pipes == "conceptual" pipe slots, one per task;
	//		    the pipe # is used later by each corresponding recv's data
	//			extraction ("receive")
	private HashSet<TMIMess> messages = new HashSet<TMIMess>();
	// ref to major class
	private TMI tmi = null;
	// kinda like a traffic cop with a green and red light...
	private Semaphore lock = null;
	// *this* will eventually abort if it cannot acquire the lock within a
	// defined timeout period, based on number of tasks and timeout value
	private TMITimer timer = null;
	// pipe slots, created on first use; 1 marks a pipe in use
	private int[] pipes = null;
	
	// ctor
	// ========================================================================
	public TMIComm(TMI tc) {
		this.tmi = tc;
		// single ref used to lock out other readers while reading,
		// or all while a write is taking place
		this.lock = new Semaphore(1, true);
	}
	
	// methods
	// ========================================================================
    public <T> boolean send( final int tag,
    				   		 final T buf,
    				   		 final int offset,
    				   		 final int length,
    				   		 final int rank)
    {
		// serve a pipe and create a msg.
		TMIMess msg = null;
		boolean sent = false;
		// A pipe is held until a recv removes the message, so at most size() messages can be
		// posted at once. Beyond that, getPipe throws.
		int pipePos = getPipe();
		
		// must ensure that current op + pipe hasn't been used
		if(isKeyUnused(tag, rank, pipePos)) {
			msg = new TMIMess();
			sent = msg.set(tag, buf, offset, length, rank, pipePos);
			// should be one writer to map at any given time
			if (sent) {
				acquireLock(tag);
				// TMIMess does not override equals or hashCode, so the set holds messages by
				// identity.
				sent = this.messages.add(msg);
				this.lock.release();
			}
		}
		else {
			throw new RuntimeException
			(TU.string(this.tmi,
					   "",
					   "TMIComm.send: attempted to use a message key (tag, dest, pipe) = (" + tag + ", "
					   + rank + ", "
					   + pipePos + ") redundantly"));
		}
		
		return sent;
    }
	
    /**
     * One non-blocking attempt. Among several matching messages, HashSet iteration order decides
     * which one is taken, with no FIFO.
     */
    public <T> boolean recv(final int tag,
            				final T buf,
            				final int offset,
            				final int length,
            				final int rank)
    {
	    boolean recved = false;
		// see if there's a msg with corresponding tag and dest;
		// if there is, remove it from the set
		acquireLock(tag);
		Iterator<TMIMess> it = this.messages.iterator();
		int[] pipe = new int[1];
	    boolean foundMsg = false;
	    while(!foundMsg && it.hasNext()) {
	    	TMIMess msg = it.next();
	    	// A match ends the scan even if get then fails, e.g. on a buffer type mismatch; the
	    	// message stays posted.
	    	foundMsg = msg.matches(tag, rank, pipe);
			if (foundMsg) {
				// read-out buffer into selected rcvRef and remove msg from the set
				recved = msg.get(tag, buf, offset, length, rank, pipe[0]);
				if (recved) {
					recved = this.messages.remove(msg);
					// return this resource to global scheduler: this.pipes
					returnPipe(pipe[0]);
				}
			}
	    }
	    this.lock.release();
	    return recved;
    }    
    
    // version for receiving from any source: grabs whichever matching
    // message comes first and stores its dest in sources[0]
    public <T> boolean recv(final int tag,
			        		final T buf,
			        		final int offset,
			        		final int length,
			        		final int sources[])
	{
    	boolean recved = false;
	    // see if there's a msg with corresponding tag;
	    // if there is, remove it from the set
		acquireLock(tag);
		Iterator<TMIMess> it = this.messages.iterator();
		int[] pipe = new int[1];
	    boolean foundMsg = false;
	    while(!foundMsg && it.hasNext()) {
	    	TMIMess msg = it.next();
	    	foundMsg = msg.matchesAnyRoot(tag, sources, pipe);
			if (foundMsg) {
				// read-out buffer into selected rcvRef and remove msg from the set
				recved = msg.get(tag, buf, offset, length, sources[0], pipe[0]);
				if (recved) {
					recved = this.messages.remove(msg);
					// return this resource to global scheduler: this.pipes
					returnPipe(pipe[0]);
				}
			}
	    }
	    this.lock.release();
    	return recved;
    }
    
    // Private methods
    // ========================================================================
    
    private boolean isKeyUnused(int myTag, int myCID, int myPipe) {
		boolean unused = true;
		acquireLock(myTag);
		Iterator<TMIMess> it = this.messages.iterator();
		while(unused && it.hasNext()) {
			unused = (!it.next().matchesOnePipe(myTag, myCID, myPipe));
		}
		this.lock.release();
		return unused;
	}
    
    /**
     * Spins on tryAcquire for up to one minute per task, e.g. 8 tasks give 480,000 ms. It returns
     * holding the lock, so every caller must release it.
     */
    private void acquireLock(int tag) {
    	boolean acquired = false;
		if (this.timer == null) {
			// one minute per task
			this.timer = new TMITimer
			                (60000L * this.tmi.size());
		}
		this.timer.reset();
		do {
			if (!acquired) {
				acquired = this.lock.tryAcquire();
			}			
			else {
				// Reached on the pass after a successful tryAcquire.
				return;
			}
		} while(!this.timer.timedOut());
			
		throw new RuntimeException
			(TU.string(this.tmi,
					   "TMIComm",
					   "block: timed out on message " + tag));
    }
    /**
     * Does nothing if no pipe was ever handed out; an index outside the pipe array throws.
     */
    private void returnPipe(int usedPipe) {
		if (this.pipes != null) {
			if((usedPipe > -1) && (usedPipe < this.pipes.length)) {
				this.pipes[usedPipe] = 0;
			}
			else {
				throw new RuntimeException
				(TU.string(this.tmi,
						   "TMIComm",
						   "freePipe: invalid pipe " + usedPipe));
			}
		}
	}
    
    /**
     * Hands out the lowest free pipe index. The array is sized to the task count on first use.
     */
    private int getPipe() {
    	int pipe = -1;
    	boolean found = false;
    	if (this.pipes == null) {
    		this.pipes = new int[this.tmi.size()];
    		for (int i = 0; i < this.pipes.length; i++) {
    			this.pipes[i] = 0;
    		}
    	}
		for (int i = 0; (!found) && i < this.pipes.length; i++) {
			if (this.pipes[i] == 0) {
				this.pipes[i] = 1;
				pipe = i;
				found = true;
			}
		}
		
		if (pipe < 0) {
			throw new RuntimeException
			   (TU.string(this.tmi,
							 "TMIComm", 
							 "getPipe: all of the " 
							 + this.pipes.length 
							 + " pipes are in use"));
		}   
		return pipe;
    }

}
