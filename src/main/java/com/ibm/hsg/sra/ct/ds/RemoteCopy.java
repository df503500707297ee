/*
 * Holds one remote copy (PPRC) relationship as a CopyPair of source and target Luns, plus its
 * state flags and out-of-sync track count. The static getRemoteCopy factory builds an instance
 * from an ESSNI relationship: it turns the volume IDs into Luns, adds WWN and volume data only for
 * volumes on the connected array, picks the copy type from the extended-distance attribute, and
 * copies the PPRC state into the flags.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCState;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

/**
 * This class represents Remote Copy relationship.
 * 
 */

public class RemoteCopy extends CopyPair {

   private int state;
   private long outOfSyncTracks;
   private boolean isSuspended;
   private boolean isFullDuplex;
   private boolean firstPass;
   private boolean isReversedRemoteCopyWithRW = false;

   @Override
   public boolean equals(final Object o) {
      // Equality rests entirely on CopyPair's compareTo, so two RemoteCopy objects are equal
      // exactly when compareTo returns 0, whatever their state fields hold.
      if (o == null || !(o instanceof RemoteCopy)) { return false; }

      final RemoteCopy rc = (RemoteCopy) o;

      if (this.compareTo(rc) == 0) { return true; }

      return false;
   }

   public int getState() {
      return state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public void setOutOfSyncTracks(long outOfSyncTracks) {
      this.outOfSyncTracks = outOfSyncTracks;
   }

   public long getOutOfSyncTracks() {
      return outOfSyncTracks;
   }

   public boolean isSuspended() {
      return isSuspended;
   }

   public void setSuspended(boolean isSuspended) {
      this.isSuspended = isSuspended;
   }

   public boolean isFullDuplex() {
      return isFullDuplex;
   }

   public void setFullDuplex(boolean isFullDuplex) {
      this.isFullDuplex = isFullDuplex;
   }

   public boolean isFirstPass() {
      return firstPass;
   }

   public void setFirstPass(boolean firstPass) {
      this.firstPass = firstPass;
   }
   
   public boolean isReversedRemoteCopyWithRW() {
   		return this.isReversedRemoteCopyWithRW;	
   }
	   
	public void setReversedRemoteCopyWithRW(boolean isReversedRemoteCopyWithRW) {
		this.isReversedRemoteCopyWithRW = isReversedRemoteCopyWithRW;
	}

   public static RemoteCopy getRemoteCopy(final NIRelationship niRelationship, final DS8KService essniService) {

      if (niRelationship == null) { return null; }

      // The attributes are cast to NIPPRCAttribute, so a relationship carrying another attribute
      // type fails here with a ClassCastException.
      final NIPPRCAttribute rcAttr = (NIPPRCAttribute) niRelationship.getAttributes();
      final NIResourceIDPair ridPair = niRelationship.getResourcePair();

      // determine if the relationship is synchronous or asynchronous
      final boolean isAsync = rcAttr.isExtendedDistance();

      final RemoteCopy rc = new RemoteCopy();

      // Lun IDs use the volume ID text with every slash turned into a dash.
      final Lun srcLun = new Lun(ridPair.getSource().toString().replaceAll("/", "-"));
      srcLun.setNiVolumeID((NIVolumeID) ridPair.getSource());
      rc.setSourceLun(srcLun);

      final Lun tgtLun = new Lun(ridPair.getTarget().toString().replaceAll("/", "-"));
      tgtLun.setNiVolumeID((NIVolumeID) ridPair.getTarget());
      rc.setTargetLun(tgtLun);

      // Only a Lun whose array ID matches the connected storage's ESSID, ignoring case, gets a WWN
      // (prefix plus Lun ID) and its volume data; the other side of the pair is left without them.
      if (srcLun.getArrayId().equalsIgnoreCase(essniService.getESSID().toString())) {
         srcLun.setWWN(essniService.getLunWwnPrefix() + srcLun.getId());
         srcLun.setNIVolume(essniService.getNIVolume((NIVolumeID) ridPair.getSource()));
      }

      if (tgtLun.getArrayId().equalsIgnoreCase(essniService.getESSID().toString())) {
         tgtLun.setWWN(essniService.getLunWwnPrefix() + tgtLun.getId());
         tgtLun.setNIVolume(essniService.getNIVolume((NIVolumeID) ridPair.getTarget()));
      }

      // Extended distance means asynchronous copy type 1, and the service is asked to fill in the
      // session and peer session for this relationship; synchronous pairs get type 0 with no
      // session lookup.
      if (isAsync) {
         rc.setCopyType(1);
         // get GM session and peer GM sessions thru GM Session commands which take
         // LUN as input
         essniService.getSessionId(rc);
         essniService.getPeerSessionId(rc);

      } else {
         rc.setCopyType(0);
      }

      final NIPPRCState pprcState = rcAttr.getState();

      // only a copy-pending relationship that is not suspended is valid
      if (!pprcState.isCopyPending() || pprcState.isSuspended()) {
         // A pair is invalid unless it is copy pending and not suspended, so for example a
         // copy-pending but suspended pair is marked invalid.
         rc.setInvalid(true);
      } else if (pprcState.isCopyPending() && !pprcState.isSuspended()) {
         rc.setInvalid(false);
      }

      rc.setState(pprcState.getStateValue());
      rc.setSuspended(pprcState.isSuspended());
      rc.setFullDuplex(pprcState.isFullDuplex());

      final int firstPassState = rcAttr.getFirstPassState();
      // Any nonzero first-pass state, not just 1, counts as still in first pass.
      if (firstPassState == 0) {
         rc.setFirstPass(false);
      } else {
         rc.setFirstPass(true);
      }

      return rc;
   }

}
