/*
 * Groups the legs of one replication chain: a first remote copy, an optional second remote copy
 * (remoteCopyG), a flash copy and an optional flashCopyG. The type starts as Metro Mirror; setting
 * a second remote copy makes it Metro Global Mirror and setting flashCopyG makes it Global Mirror,
 * so whichever of those two calls runs last decides it. Validity starts true only when the first
 * remote copy is non-null, and any non-zero error code clears it. Most accessors dereference the
 * first remote copy, so a chain needs one.
 */
package com.ibm.hsg.sra.ct.ds;

import java.util.Set;
import java.util.TreeSet;

public class CopyPairChain implements Comparable<CopyPairChain> {
	private RemoteCopy remoteCopy;
	private RemoteCopy remoteCopyG = null;
	private FlashCopy flashCopy;
	private FlashCopy flashCopyG = null;
	private int copyType = CopyPair.COPY_TYPE_MM;
	private boolean valid = false;
	private int session = CopyPair.NO_SESSION;
	private int errorCode = 77777;
	private Set<Integer> warnings = new TreeSet<Integer>();


	/**
	 * The session comes from the first remote copy; with null the chain stays invalid with error
	 * code 77777.
	 */
	public CopyPairChain(RemoteCopy rc) {
		remoteCopy = rc;
		if (remoteCopy != null) {
			valid = true;
			errorCode = 0;
			session = rc.getSession();
		}
	}

	public FlashCopy getFlashCopy() {
		return flashCopy;
	}

	public FlashCopy getFlashCopyG() {
		return flashCopyG;
	}

	/**
	 * A null argument is ignored; otherwise the chain's session is replaced by the second leg's
	 * session.
	 */
	public void setRemoteCopyG(RemoteCopy rc) {
		if (rc != null) {
			copyType = CopyPair.COPY_TYPE_MGM;
			this.remoteCopyG = rc;
			session = rc.getSession();
		}
	}
	
	public RemoteCopy getRemoteCopy() {
		return remoteCopy;
	}

	public RemoteCopy getRemoteCopyG() {
		return remoteCopyG;
	}

	public void setFlashCopy(FlashCopy fc) {
		flashCopy = fc;
	}

	public void setFlashCopyG(FlashCopy fc) {
		// Sets the type even when the argument is null.
		copyType = CopyPair.COPY_TYPE_GM;
		flashCopyG = fc;
	}

	public Lun getRemoteCopyTarget() {
		if (remoteCopyG != null) {
			return remoteCopyG.getTargetLun();
		}
		return remoteCopy.getTargetLun();
	}

	public Lun getFlashCopyTarget() {
		if (flashCopy != null) {
			return flashCopy.getTargetLun();
		}
		return null;
	}

	public Lun getRemoteCopySource() {
		return remoteCopy.getSourceLun();
	}

	public Lun getSource() {
		return remoteCopy.getSourceLun();
	}

	/**
	 * Returns the end of the chain: the flash copy target if set, otherwise the second remote
	 * target, otherwise the first remote target.
	 */
	public Lun getTarget() {
		if (flashCopy != null) {
			return flashCopy.getTargetLun();
		} else if (remoteCopyG != null) {
			return remoteCopyG.getTargetLun();
		} else
			return remoteCopy.getTargetLun();
	}

	public int getSession() {
		return session;
	}

	public int getType() {
		return copyType;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		// Setting 0 only stores the code; it does not make the chain valid again.
		if (errorCode != 0) {
			valid = false;
		}

		this.errorCode = errorCode;
	}

	public Set<Integer> getWarnings() {
		return warnings;
	}

	public void addWarning(int warning) {
		warnings.add(warning);
	}

	public int compareTo(CopyPairChain cpc) {
		int cmp = 0;

		// Each leg compares the other chain's leg against this one's, so chains sort in descending
		// order of their legs.
		cmp = cpc.getRemoteCopy().compareTo(remoteCopy);
		if (cmp != 0)
			return cmp;

		// If either side lacks the leg, the one that has it ranks higher; if both lack it, the
		// comparison moves on to the next part.
		if (remoteCopyG == null || cpc.getRemoteCopyG() == null) {
			if (remoteCopyG != null)
				return 1;
			else if (cpc.getRemoteCopyG() != null)
				return -1;
		} else {
			cmp = cpc.getRemoteCopyG().compareTo(remoteCopyG);
			if (cmp != 0)
				return cmp;
		}

		if (flashCopy == null || cpc.getFlashCopy() == null) {
			if (flashCopy != null)
				return 1;
			else if (cpc.getFlashCopy() != null)
				return -1;
		} else {
			cmp = cpc.getFlashCopy().compareTo(flashCopy);
			if (cmp != 0)
				return cmp;
		}

		if (flashCopyG == null || cpc.getFlashCopyG() == null) {
			if (flashCopyG != null)
				return 1;
			else if (cpc.getFlashCopyG() != null)
				return -1;
		} else
			cmp = cpc.getFlashCopyG().compareTo(flashCopyG);

		return cmp;
	}

	public String toString() {

		String typeName = "";
		// The type name is added only when both remote legs exist; otherwise the prefix is empty
		// and the string starts with a space.
		if (remoteCopy != null && remoteCopyG != null)
			typeName = CopyPair.copyTypeName[CopyPair.COPY_TYPE_MGM];

		StringBuffer sbRet = new StringBuffer(typeName + " ");
		if (remoteCopy != null)
			sbRet.append(remoteCopy.toString());
		if (remoteCopyG != null)
			sbRet.append("-" + remoteCopyG.toString());

		return sbRet.toString();
	}
}
