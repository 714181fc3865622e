package org.lorsavel;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

public class TMIBlocker implements Serializable 
{
	
    // Static public members
    // ========================================================================
	private static final long serialVersionUID = 1L;
	
	// Private members
    // ========================================================================
	private TMITimer timer = null;
	private Semaphore semaphore;
	
	// ctor
	// ========================================================================
	public TMIBlocker(TMITimer timer) 
	{
		this.timer = timer;
		// Fair semaphore with one permit: the first block returns at once, and later blocks wait
		// for unblock.
		this.semaphore = new Semaphore(1, true);
	}
	
	// methods
	// ========================================================================
	
	/*
	 * Blocks *this* until someone else invokes unblock below.
	 * Tries to acquire the semaphore until the timeout set in this.timer
	 * expires.
	 */
	public void block() {
		
		boolean acquired = false;
		boolean timeOut = false;
		this.timer.reset();
		
		while ((!acquired) && (!timeOut)) {
			acquired = this.semaphore.tryAcquire();
			if (!acquired) {
				timeOut = this.timer.throwExceptionOnTimeOut();
			}
		} 
	}
	
	/*
	 * Unblocks *this* if it had previously been blocked.
	 */
	public void unblock() {
		// Each call adds a permit even if nobody is blocked, so extra unblocks let later blocks
		// pass without waiting.
		this.semaphore.release();
	}
}
