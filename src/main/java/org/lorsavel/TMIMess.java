package org.lorsavel;

@SuppressWarnings("unused")
public class TMIMess {
	
	// TMIMess is the TMI's equivalent to a MPI "envelope" for a message
	// =============================================================================
	
    // Private fields
    // ========================================================================
	private int tag = -1;
	private int count = 0;
	private int dest = -1;
	private int pipe = -1;	
	private byte[] bytes = null;
	private short[] shorts = null;
	private int[] ints = null;
	private float[] floats = null;
	private long[] longs = null;
	private double[] doubles = null;
	private Object[] objects = null;
	
	/**
	 * Only the array for this type is filled; the others stay null.
	 */
	private TMI.DT type = TMI.DT.UNK;
	
	
	// methods
	// =============================================================================
	
	/**
	 * Copies <recCount> records of <buf>, starting at <offset>, into this message.
	 * Sets a tag, rank, and pipe for purposes of keeping track of multiple messages from
	 * the same sender, prior to removing it from collection
	 * @return false if the type of <buf> is not supported
	 */
	public <T> boolean set(final int tag,
						   final T buf,
						   final int offset,
						   final int recCount,
						   final int rank, 
						   final int pipe)
	{
		boolean isOK = true;
		
		this.tag = tag;
		this.count = recCount;
		this.dest = rank;
		this.pipe = pipe;
		
		// For an unsupported type the key fields are still set, but nothing is copied and false is
		// returned, so send does not post it.
		this.type = TMIOp.findType(buf);
				
		if (this.type == TMI.DT.BYTE) {
			this.bytes = new byte[this.count];
			// Copies the data, so later writes to the sender's buffer do not change the posted
			// message. For OBJECT, only references are copied.
			System.arraycopy(buf, offset, this.bytes, 0, this.count);
		}
		else if (this.type == TMI.DT.SHORT) {
			this.shorts = new short[this.count];
			System.arraycopy(buf, offset, this.shorts, 0, this.count);
		}
		else if (this.type == TMI.DT.INT) {
			this.ints = new int[this.count];
			System.arraycopy(buf, offset, this.ints, 0, this.count);
		}
		else if (this.type == TMI.DT.FLOAT) {
			this.floats = new float[this.count];
			System.arraycopy(buf, offset, this.floats, 0, this.count);
		}
		else if (this.type == TMI.DT.LONG) {
			this.longs = new long[this.count];
			System.arraycopy(buf, offset, this.longs, 0, this.count);
		}
		else if (this.type == TMI.DT.DOUBLE) {
			this.doubles = new double[this.count];
			System.arraycopy(buf, offset, this.doubles, 0, this.count);
		}
		else if (this.type == TMI.DT.OBJECT) {
			this.objects = new Object[this.count];
			System.arraycopy(buf, offset, this.objects, 0, this.count);
		}
		else {
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Copies the message contents into <buf> at <offset>, at most <recCount> records.
	 * This method is the target of a recv call.
	 * See set for param details
	 * @return false if the key or type does not match, or the message is empty
	 */	
	public <T> boolean get(final int tag,
						   final T buf,
						   final int offset,
						   final int recCount,
						   final int rank,
						   final int pipe)
	{
		boolean isOK = true;
		// Check that neither msg nor input bag are empty 
		// ALSO MUST MAKE SURE THAT REQD MSG KEY MATCHES
		if ((this.type != TMI.DT.UNK) && isPopulated() && matchesKey(tag, rank, pipe) &&
			 TMIOp.findType(buf) == this.type) {
			
			// Copies min(count, recCount), e.g. a 10-record message read with recCount 4 yields 4
			// records. The rest is lost once recv removes the message.
			int actualCount = (this.count < recCount)? this.count : recCount;
			if (this.type == TMI.DT.BYTE) {
				System.arraycopy(this.bytes, 0, buf, offset, actualCount);
			}
			else if (this.type == TMI.DT.SHORT) {
				System.arraycopy(this.shorts, 0, buf, offset, actualCount);
			}
			else if (this.type == TMI.DT.INT) {
				System.arraycopy(this.ints, 0, buf, offset, actualCount);
			}
			else if (this.type == TMI.DT.FLOAT) {
				System.arraycopy(this.floats, 0, buf, offset, actualCount);
			}			
			else if (this.type == TMI.DT.LONG) {
				System.arraycopy(this.longs, 0, buf, offset, actualCount);
			}
			else if (this.type == TMI.DT.DOUBLE) {
				System.arraycopy(this.doubles, 0, buf, offset, actualCount);
			}	
			else if (this.type == TMI.DT.OBJECT) {
				System.arraycopy(this.objects, 0, buf, offset, actualCount);
			}				
			else {
				isOK = false;
			}
		}
		else {
			isOK = false;
		}
		return isOK;
	}
	
    public TMI.DT getType() { return this.type; }
	
	/**
	 * Complex messaging determination method
	 * Finds if current pipe (concept) is already in use.
	 */
	public boolean matchesOnePipe(final int tag, final int cid, final int pipe)
	{
		boolean postingMatch = false;
		// check that the key fields are set
		if (isPopulated()) {
			// if something's already in use, bail out
			postingMatch = matchesKey(tag, cid, pipe);
		}
		return postingMatch;	
	}
	
    /**
	 * Complex messaging determination method
	 * Finds if this message matches tag and dest; if so, stores its pipe in pipe[0].
	 */
	public boolean matches(final int tag, final int cid, int[] pipe)
	{
		boolean posting = false;
		// check that the key fields are set
		if (isPopulated()){
			// see if this is there's a posting-able message here
			if(posting = (tag == this.tag && cid == this.dest)) {
				// finally, which pipe to use?
				pipe[0] = this.pipe;
			}
		}
		return posting;
	}
	
	/**
	 * Writes cids[0] and pipe[0] only on a match, and ignores dest.
	 */
	public boolean matchesAnyRoot(final int tag, int[] cids, int[] pipe)
	{
		boolean posting = false;
		// check that the key fields are set
		if (isPopulated()){
			// see if this is there's a posting-able message here
			if(posting = (tag == this.tag)) {
				cids[0] = this.dest;
				pipe[0] = this.pipe;
			}
		}
		return posting;
	}
	
	// Private method zone
	// ===============================
	private boolean isPopulated()
	{		
		boolean posting = false;
		// check that the key fields are set
		if ((this.tag != -1) && (this.dest != -1) && (this.pipe != -1)) {
			posting = true;
		}
		return posting;
	}
	
	private boolean matchesKey(final int tag, final int cid, final int pipe)
	{
		boolean posting = false;
		if (tag == this.tag && cid == this.dest && pipe == this.pipe) {
			posting = true;
		}	
		return posting;
	}
}
