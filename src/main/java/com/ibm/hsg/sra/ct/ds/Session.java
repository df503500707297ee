/*
 * Wraps one Global Mirror session, identified by its number and optionally backed by the
 * NIXDCSessionInfo it was read from. Volume and status lookups need that info object, so a Session
 * built only from a number throws SRAException with code NO_FOUND_SESSION_NUMBER until
 * setNiXDCSessionInfo is called.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionInfo;
import com.ibm.storage.ess.ni.application.results.NIXDCSessionVolumeInfo;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Session {

   public static final int XDC_NORMAL_STATE = 0x00;
   public static final int XDC_INCR_PENDING = 0x01;
   public static final int XDC_CG_IN_PROGRESS = 0x02;
   public static final int NO_FOUND_SESSION_NUMBER = 9999;

   private static final Logger log = new Logger("Session");

   private int sessionId;
   private NIXDCSessionInfo niXDCSessionInfo;

   public Session(final int sessionId) {
      this.sessionId = sessionId;
   }

   /**
    * The session number is copied out of the info only here, so a later setNiXDCSessionInfo does
    * not change sessionId.
    */
   public Session(final NIXDCSessionInfo niXDCSessionInfo) {
      this.niXDCSessionInfo = niXDCSessionInfo;
      sessionId = niXDCSessionInfo.getSessionID().getSessionNumber();
   }

   public int getSessionId() {
      return sessionId;
   }

   public void setSessionId(int sessionId) {
      this.sessionId = sessionId;
   }

   /**
    * A new NISessionID is built on every call; if the library rejects the parameters, the error is
    * logged and null is returned, so callers must handle null.
    */
   public NISessionID getNISessionID() {
      NISessionID niSessionID = null;
      try {
         niSessionID = new NISessionID(64, sessionId);
      } catch (NIParameterInvalidServerException e) {
         log.printError(e.getMessage());
      }

      return niSessionID;
   }

   public List<Lun> getLuns() throws SRAException {
      if (niXDCSessionInfo == null) { throw new SRAException("No NiXDCSessionInfo", NO_FOUND_SESSION_NUMBER); }
      final List<Lun> luns = new ArrayList<Lun>();

      final Enumeration<NIXDCSessionVolumeInfo> sessionVolumes = niXDCSessionInfo.getXDCSessionVolumeInfoEnumeration();

      while (sessionVolumes.hasMoreElements()) {
         final NIXDCSessionVolumeInfo sessionVolume = sessionVolumes.nextElement();
         // Each session volume becomes a Lun whose ID is the volume ID text with slashes replaced
         // by dashes, kept in enumeration order.
         final Lun lun = new Lun(sessionVolume.getVolume().toString().replaceAll("/", "-"));
         luns.add(lun);
      }
      return luns;
   }

   public int getSessionStatus() throws SRAException {
      if (niXDCSessionInfo == null) { throw new SRAException("No NiXDCSessionInfo", NO_FOUND_SESSION_NUMBER); }

      final int sessionStatus = niXDCSessionInfo.getSessionStatus();

      return sessionStatus;
   }

   public NIXDCSessionInfo getNiXDCSessionInfo() {
      return niXDCSessionInfo;
   }

   public void setNiXDCSessionInfo(final NIXDCSessionInfo niXDCSessionInfo) {
      this.niXDCSessionInfo = niXDCSessionInfo;
   }
}
