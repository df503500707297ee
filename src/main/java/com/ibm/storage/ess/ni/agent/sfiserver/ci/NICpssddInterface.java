package com.ibm.storage.ess.ni.agent.sfiserver.ci;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.da.NIDaResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIClientInt;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.jni.ci.NICIStatus;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * This object makes IOCTL calls to the CPSSDD through CI.
 */
public class NICpssddInterface extends NICIClientInt {

  // configurable options for this code
  //    tracing for components in CI
  private final static int COMPONENT_DA = 1;
  private final static int COMPONENT_PA = 3;
  private final static int COMPONENT_FB = 5;

  // indicates a test run
  private boolean NITest = false;

  // Table where we place the synchronized completed DA, FB, PA requests
  private NIOutstandingRequestTable ort;

  // max number of pathing commands the Agent may have outstanding at any time
  private final int MAX_NUM_OF_PATHING_COMMANDS = 224;

  // defining diagnostic MOF constants
  private final String DIAGNOSTIC_CONTROL_WARMSTART = "14";

  // The number of seconds we are willing to wait for an open pathing command spot on the outgoing
  //      request queue for the pathing driver
  public int MAX_REQUEST_WAIT_TIME = 900;

  // Flag to indicate that we want to send or receive an a request from PA
  private final boolean SEND_REQUEST = true;
  private final boolean RECEIVE_REQUEST = false;

  // The spacing for warmstart requests
  private final int FIVEMINUTES = 300000;

  // keeps track of the buffers that are coming back, this is only needed for test,
  //   a value of 0 turns this off
  private static long outputBufferCounter = 0;
  private static final Logger logger = NILoggerFactory.getLogger(NICpssddInterface.class);

  // There is only one instance of this Java Object per CS
  private static NICpssddInterface ci = null;

  // want to control the number of commands going out to pathing because it will fail
  //        if we exceed a certain number that we can't find out from pathing
  private static int numberOfCommandsSent = 0;

  // controls access to the counter
  private static byte[] counterLock = new byte[0];

  // tells us if we should make a warmstart request
  private static long currentRequestedWarmstartTime = 0;
  private static long lastSuccessfulWarmstartTime = 0;

  // Boolean to enable a warmstart
  public boolean timeoutWarmstartEnabled;

  /**
   * returns a reference to the singleton CPSSDD interface object
   */
  public synchronized static NICpssddInterface getInstance() {

    // create a CI client instance
    if (null == ci) {

      logger.debug_general("Initializing CPSSDD interface, called by " + new Exception().getStackTrace()[1]);

      ci = new NICpssddInterface();
      numberOfCommandsSent = 0;
      lastSuccessfulWarmstartTime = currentRequestedWarmstartTime = 0;

      // set the ort
      ci.setOrt(NIOutstandingRequestTable.getInstance());

      logger.debug_general("Initializing CPSSDD interface done");
    }
    return ci;
  }

  /**
   * constructor
   */
  private NICpssddInterface() {
    // A failed open is only logged. The instance is still built and handed out, and later sends
    // then report through the CI exceptions.
    try {
      // open the CI connection
      logger.debug_general("Calling niCIOpen() ...");
      niCIOpen();
      timeoutWarmstartEnabled = false;
      logger.debug_general("Calling niCIOpen() done");
    } catch (NICIException e) {
      logger.throwable(e);
    }
  }

  /**
   * this method utilizes java synchronous IOCTL calls to the CI
   */
  public void sendSyncRequest(byte[] bytes) {
    // The request bytes are parsed once so the command, tag ID and request count are available for
    // logging, for reserving room and for error reporting.
    NICIOptions i = new NICIOptions();
    NIResponseData responseData = new NIResponseData(bytes);
    responseData.getNextResponse();
    String command = responseData.getCommand();
    Integer pdid = new Integer(responseData.getPaIoctlTagID());


    try {
      // Send this request to the PA device driver via CI
      i.setOption(i.Component, COMPONENT_PA);
      i.setOption(i.Command, 0); // Command 0 is specific to PA
      NICIBuffer requestBuffer = new NICIBuffer();

      int secondsWaited = 0;
      boolean reserved = false;

      // this code, makes sure that we don't send more than a certain number of commands
      //    that cause pathing to fail from the hardware this will cause sense data and we don't
      //    want to get top sticky with sending commands that won't succeed

      while (!(reserved = setCommandCounter(responseData.getNumberOfRequest(), SEND_REQUEST)) && secondsWaited < MAX_REQUEST_WAIT_TIME) {
        try {
          logger.debug_general(
                  ">>> " + command + " Reached PA Max, need to wait a second.  Total seconds elapsed: " + secondsWaited);
          // An interrupted sleep still counts as one second of waiting, so interrupts cannot
          // extend the loop past the limit.
          secondsWaited++;
          // wait for 1 second and then look to see if we can send it
          Thread.sleep(1000);
        } catch (java.lang.InterruptedException e) {
          logger.warning(
                  ">>> Update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
          logger.throwable(e);
        }
      }

      // a request sent after the wait ran out still counts as outstanding until its response
      if (!reserved) {
        addCommandCounter(responseData.getNumberOfRequest());
      }

      //issue a warmstart if we waited too long and have enabled the warmstart via configuration
      if (secondsWaited == MAX_REQUEST_WAIT_TIME) {

        if (timeoutWarmstartEnabled) {

          try {
            logger.debug_general(">>> " + command + " Timed out in the CPSSDDInterface and issuing a warmstart!!");

            // The warmstart goes synchronously through the same PA options, and its returned
            // buffer is not passed to responseHandler. Its completion therefore does not touch the
            // counter or the ORT.
            int TID = niCISendSyncRequest(getIoctlWarmstartCCW(), i, requestBuffer);

            logger.debug_general("CPSSDD >>>> Warmstart " + " -- CI TagID: " + TID);

            // sleep and let the warmstart happen
            Thread.sleep(15000);
            // The warmstart fires at most once per enabling. The flag must be set to true again
            // before another timeout can trigger one.
            timeoutWarmstartEnabled = false;
          } catch (java.lang.InterruptedException e) {
            logger.warning(
                    ">>> Update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
            logger.throwable(e);
          }

        } else {
          logger.debug_general(
                  ">>> " + command + " Timed out in the CPSSDDInterface and not issuing a warmstart!!");
        }

      }

      // now send the actual request
      int TID = niCISendSyncRequest(bytes, i, requestBuffer);
      logger.debug_general("CPSSDD >>>> " + command + " -- CI TagID: " + TID + " -- ORT Command TagID: " + pdid);

      // Only the synchronous path handles the response inline. For the asynchronous sendRequest,
      // the response comes back through other means.
      responseHandler(requestBuffer);

    } catch (NICIConnectionException e) {
      logger.throwable(e);

      // we must update the ort.  The only time we really
      //    have to do this is here when we could not reach the CI
      responseData.setErrorCode(255);
      Integer pid = new Integer(responseData.getPaIoctlTagID());
      logger.debug_general(
              "CS >>>> " + command + " CI connection exception.  Error code: " + e.getType() + " Size of Request: " +
              bytes.length + " TagID: " + pid);

      // must decrement the command counter so that requests don't get hung up
      setCommandCounter(responseData.getNumberOfRequest(), RECEIVE_REQUEST);
      ort.updateRequest(pid, responseData);

    } catch (NICIOptionException e) {
      logger.throwable(e);
    }
  }

  /**
   * this method takes in fully formed byte[] of PA commands,
   * and sends the commands to the hardware.  This method is asynchronous
   * i.e. - the method returns as soon as the commands going to ni haver no immediate errors
   */
  public void sendRequest(byte[] bytes) {
    NIResponseData responseData = new NIResponseData(bytes);
    responseData.getNextResponse();
    String command = responseData.getCommand();
    Integer pdid = new Integer(responseData.getPaIoctlTagID());

    // Send this request to the PA device driver via CI

    try {


      // this code, makes sure that we don't send more than a certain number of commands
      //    that cause pathing to fail from the hardware this will cause sense data and we don't
      //    want to get top sticky with sending commands that won't succeed

      int secondsWaited = 0;
      boolean reserved = false;
      while (!(reserved = setCommandCounter(responseData.getNumberOfRequest(), SEND_REQUEST)) && secondsWaited < MAX_REQUEST_WAIT_TIME) {
        // instead of wait, sleep for a second

        try {
          logger.debug_general(
                  ">>> " + command + " Reached PA Max, need to wait a second.  Total seconds elapsed: " + secondsWaited);
          secondsWaited++;

          // wait for 1 second and then look to see if we can send it
          Thread.sleep(1000);
        } catch (java.lang.InterruptedException e) {
          logger.warning(
                  ">>> update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
          logger.throwable(e);
        }
      }

      // a request sent after the wait ran out still counts as outstanding until its response
      if (!reserved) {
        addCommandCounter(responseData.getNumberOfRequest());
      }

      NICIOptions i = new NICIOptions();
      i.setOption(i.Component, COMPONENT_PA);

      // command 0 is specific to PA
      i.setOption(i.Command, 0);

      // now that we have an opening, lets issue the command
      // if we waited too long, then we should do a warmstart
      if (secondsWaited == MAX_REQUEST_WAIT_TIME) {

        if (timeoutWarmstartEnabled) {

          try {
            NICIBuffer requestBuffer2 = new NICIBuffer();

            logger.debug_general(">>> " + command + " Timed out in the CPSSDDInterface and issuing a warmstart!!");
            int TID = niCISendSyncRequest(getIoctlWarmstartCCW(), i, requestBuffer2);

            logger.debug_general("CPSSDD >>>> Warmstart " + " -- CI TagID: " + TID);

            // sleep for time that warmstart takes
            Thread.sleep(15000);
            timeoutWarmstartEnabled = false;
          } catch (java.lang.InterruptedException e) {
            logger.warning(
                    ">>> Update retry interrupted.  Not a big deal, just good to know.  Trying looping again...");
            logger.throwable(e);
          }
        } else {
          logger.debug_general(
                  ">>> " + command + " Timed out in the CPSSDDInterface and not issuing a warmstart!!");
        }

      }

      // Asynchronous send: this returns after CI accepts the request, and the reservation stays
      // held until the response is handled.
      int TID = niCISendRequest(bytes, i);
      logger.debug_general("CPSSDD >>>> " + command + " -- CI TagID: " + TID + " -- ORT Command TagID: " + pdid);

    } catch (NICIConnectionException e) {
      logger.throwable(e);

      // we must update the ort.  The only time we really
      //    have to do this is here when we could not reach the CI
      responseData.setErrorCode(255);

      logger.debug_general(
              "CPSSDD >>>> " + command + " CI connection exception.  Error code: " + e.getType() + " Size of Request: " +
              bytes.length + " TagID: " + pdid);

      // must decrement the command counter so that requests don't get hung up
      setCommandCounter(responseData.getNumberOfRequest(), RECEIVE_REQUEST);
      ort.updateRequest(pdid, responseData);

    } catch (NICIOptionException e) {
      logger.throwable(e);
    }
  }

  /**
   * this method gets the buffer that came back from ci after the PA
   * request is handled,  { this is a java IOCTL call }
   */
  public void responseHandler(NICIBuffer buffer) {

    // CI status of the request
    NICIStatus s = buffer.getRequestStatus();


    // extracts the response data fom the returned buffer, this will be
    //    added to in the pathing IOCTL call to make a complete response
    NIResponseData response = new NIResponseData(buffer.getRequest());

    // if this is true that means we got nothing back in the CI bytes[]
    if (response.getRawData().length == 0) {
      logger.debug_general("CPSSDD >>> ***** No Data returned by CI *****");
      // With no data there is no tag ID, so neither the ORT nor the command counter is updated for
      // this request.
      return;
    }

    response.getNextResponse();
    String command = response.getCommand();

    Integer pdid = new Integer(response.getPaIoctlTagID());
    int retError = response.getPaIoctlReturnCode();

    try {
      String retval = "";

      // Spit out what PA returned for this request
      if (!s.isSuccessful()) {
        // set the error code so that we get this reported back to CS via EKM
        int errorCodeReturned = s.getCode();
        response.setErrorCode(errorCodeReturned);
        logger.error(
                "CPSSDD >>> " + command + ": TagID: " + pdid + " LSS: 0x: " +
                Integer.toHexString(0xff & response.getLss()) + " Device: 0x: " +
                Integer.toHexString(0xff & response.getDevice()) +
                " Request failed at CI, reason code = " + s.getCode() + " Set Error Code to: 0x: " +
                Integer.toHexString(0xffffffff & response.getErrorCode()));

      } else if (retError != 0) {
        String ccSense = Integer.toHexString(0xffff & response.getErrorCode());

        // A return code of 1024 means sense data is present; only then are 32 sense bytes dumped.
        // Any other nonzero code is logged without sense data.
        if (1024 == retError) {
          retval = NIByteArrayServices.getHexString(response.getSenseData(32), 32, command);
        } else {
          retval = ">>> " + command + ": No Sense.  Failed by Pathing ";
        }
        logger.error("CPSSDD >>> " + command + ": TagID: " + pdid + " LSS: 0x: " +
                     Integer.toHexString(0xff & response.getLss()) + " Device: 0x: " +
                     Integer.toHexString(0xff & response.getDevice())
                     + " Failed at Pathing with return code:  0x: " + Integer.toHexString(0xffff & retError) +
                     "\n\t\t\t\t>>> " + command + ": Sense Data: 0x: " + "\n\t\t\t\t" + retval);
        if (DIAGNOSTIC_CONTROL_WARMSTART.equals(command)) {
          // A failed warmstart restores the requested time to the last successful one, so
          // isWarmStartAllowed measures the next five-minute window from the last warmstart that
          // worked.
          currentRequestedWarmstartTime = lastSuccessfulWarmstartTime;
        }

      } else {
        logger.debug_general("CPSSDD >>> " + command + ": Successful Command for  TagID: " + pdid +
                             " LSS: 0x: " + Integer.toHexString(0xff & response.getLss()) + " Device: 0x: " +
                             Integer.toHexString(0xff & response.getDevice()) + " Size of request: " +
                             buffer.getRequest().length + " Byte Count: " + response.getByteCount());
        if (DIAGNOSTIC_CONTROL_WARMSTART.equals(command)) {
          // Only a successful warmstart moves the success mark forward to the time that was
          // requested for it.
          lastSuccessfulWarmstartTime = currentRequestedWarmstartTime;
        }
      }

      // Test aid: while the count is positive, each response is dumped in hex and the count goes
      // down by one. Zero turns this off.
      if (outputBufferCounter > 0) {
        outputBufferCounter--;
        logger.error(
                ">>> " + command + ": There are " + outputBufferCounter + "buffers left.");
        byte[] b = response.getRawData();
        retval = NIByteArrayServices.getHexString(b, b.length, command);
        logger.error("CPSSDD buffer >>>> " + command + ": " +
                     "\n\t\t\t\t" + retval);
      }

      // must decrement the command counter so that requests don't get hung up
      setCommandCounter(response.getNumberOfRequest(), RECEIVE_REQUEST);
      ort.updateRequest(pdid, response);


    } catch (Exception e) {
      logger.throwable(e);

      NIServerException se =
              new NIServerException(0, "CPSSDD interface exception");
      ort.updateRequest(pdid, se);
    }
  }

  /**
   * Handles an FB reply. An empty reply is only logged, so its ORT entry is not updated here. On a
   * CI failure, the CI status code replaces the error code before the ORT update.
   */
  private void handleFBResponse(NICIBuffer buffer) {
    // Check status
    byte[] fbBytes = buffer.getRequest();
    if (fbBytes.length <= 0) {
      logger.error("0 bytes returned from CI for FB request");
      NICIStatus status = buffer.getRequestStatus();
      logger.error("CI code: " + status.getCode());
      return;
    }
    NIFbResponseData data = new NIFbResponseData(fbBytes);
    NICIStatus s = buffer.getRequestStatus();

    Integer id = new Integer(data.getFBILH().essniTagID);
    if (!s.isSuccessful()) {
      // set the error code so that we get this reported back to CS via EKM
      int errorCodeReturned = s.getCode();
      data.setErrorCode(errorCodeReturned);
      logger.error(
              "CPSSDD >>> FB HARD request: TagID: " + id + " LSS: 0x: " +
              Integer.toHexString(0xff & data.getLss()) + " Device: 0x: " +
              Integer.toHexString(0xff & data.getDevice()) +
              " Request failed at CI, reason code = " + errorCodeReturned +
              " Set Error Code to: 0x: " + Integer.toHexString(0xffffffff & data.getErrorCode()));
    }
    // Send response to ORT
    ort.updateRequest(id, data);
  }

  /**
   * Same pattern as handleFBResponse for DA replies. The tag ID comes from the EKM response inside
   * the reply.
   */
  private void handleDAResponse(NICIBuffer buffer) {
    // Check status
    byte[] daBytes = buffer.getRequest();
    if (daBytes.length <= 0) {
      logger.error("0 bytes returned from CI for DA request");
      NICIStatus status = buffer.getRequestStatus();
      logger.error("CI code: " + status.getCode());
      return;
    }
    logger.debug_general("DA Response received...");
    logger.debug_general("response: " + NIByteArrayServices.getHexString(daBytes));
    NIDaResponseData data = new NIDaResponseData(daBytes);
    NICIStatus s = buffer.getRequestStatus();

    Integer id = new Integer(data.getEKMResponse().essniTag);
    if (!s.isSuccessful()) {
      // set the error code so that we get this reported back to CS via EKM
      int errorCodeReturned = s.getCode();
      data.setErrorCode(errorCodeReturned);
      logger.error("CPSSDD >>> DA request: TagID: " + id +
                   " Request failed at CI, reason code = " + errorCodeReturned +
                   " Set Error Code to: 0x: " + Integer.toHexString(0xffffffff & data.getErrorCode()));
    }
    // Send response to ORT
    ort.updateRequest(id, data);
  }

  /**
   * sets the outstanding request table
   */
  public void setOrt(NIOutstandingRequestTable ort) {
    this.ort = ort;
  }

  /**
   * indicates if we are running the test suite
   */
  public boolean isTestSet() {
    return NITest;
  }

  public void setBufferOutputCount(long outputBufferCount) {
    outputBufferCounter = outputBufferCount;
  }

  public long getBufferOutputCount() {
    return outputBufferCounter;
  }

  /**
   * Returns false only when an increase would go over the limit. A decrease always succeeds.
   */
  public boolean setCommandCounter(int numberOfCommands, boolean increase) {
    // makes sure write ahead is set only when we haven't exceeded the threshold
    // the answer is true if we want to increase and we haven't hit the threshold
    synchronized (counterLock) {

      if (increase) {
        // Admits a batch only while the total stays at or below 224. With 220 outstanding, a batch
        // of 4 is admitted (224) and a batch of 5 is refused (225). A single batch larger than 224
        // can never be admitted, so callers fall through to the timeout path.
        if (MAX_NUM_OF_PATHING_COMMANDS < (numberOfCommands + numberOfCommandsSent)) {
          return false;
        } else {
          numberOfCommandsSent += numberOfCommands;
          logger.debug_general(
                  ">>> Number of commands outstanding (sending): " + numberOfCommandsSent);
          return true;
        }
      } else {
        // A release larger than the current count clamps to zero instead of going negative. This
        // keeps a duplicate or over-sized release from letting more than the limit through later.
        if (numberOfCommandsSent < numberOfCommands) {
          numberOfCommandsSent = 0;
        } else {
          numberOfCommandsSent -= numberOfCommands;
        }
        logger.debug_general(
                ">>> Number of commands outstanding (receiving): " + numberOfCommandsSent);
        return true;
      }
    }
  }

  /**
   * Adds to the outstanding count without the limit check, for a request sent after the wait ran out.
   */
  private void addCommandCounter(int numberOfCommands) {
    synchronized (counterLock) {
      numberOfCommandsSent += numberOfCommands;
      logger.debug_general(
              ">>> Number of commands outstanding (sending): " + numberOfCommandsSent);
    }
  }

  public synchronized boolean isWarmStartAllowed(long newWT) {
    // Requests closer than 300000 ms (five minutes) to the last requested time are refused. For
    // example, with the last request at 1000000, a request at 1200000 is refused and one at
    // 1300000 is allowed.
    if ((newWT - currentRequestedWarmstartTime) < FIVEMINUTES) {
      return false;
    }
    // Recording the time here means the next five-minute window starts from this request, even if
    // the warmstart later fails. On a pathing failure, responseHandler rolls this back to the last
    // successful time.
    currentRequestedWarmstartTime = newWT;
    return true;

  }

  /**
   * Builds the PA pathing command buffer for a warmstart
   */
  public byte[] getIoctlWarmstartCCW() {

    byte pad1 = 0; // just a value for a pad byte
    int hostAdaptorNumber = 0; // Host adaptor numbers start at zero

    byte pathingID = (byte) 0;
    // This buffer is passed to NIPabsByteOS, which fills it in.
    byte[] pabiOS = new byte[16]; //arbitrary size, will be filled in by the PABIOS class
    byte[] diagnostics = new byte[20];

    // set the CCW file byte array
    diagnostics[0] = (byte) 20;
    diagnostics[1] = (byte) 11;
    diagnostics[3] = (byte) 16;

    NIPabsByteOS os = new NIPabsByteOS(0xf3, pad1);
    os.addPabiArray(diagnostics, 1, diagnostics.length, hostAdaptorNumber, pathingID, pabiOS);

    os.closeOS();


    return os.toByteArray();
  }

  /**
   * Sends a fully formed FB request synchronously via CI and hands the response to the ORT
   */
  public void sendSyncRequest(int type, NIFbIoctlLunHard fbData) {
    byte[] bytes = fbData.toByteArray();
    try {
      // Send this request to the FB component via CI
      NICIOptions i = new NICIOptions();
      i.setOption(i.Component, COMPONENT_FB);

      // command is FB Type
      i.setOption(i.Command, type);
      int[] io = i.getOptions();

      // Index 0 of the option array holds the component and index 3 holds the command, as logged
      // here.
      logger.debug_general("component: " + io[0] + ", command: " + io[3]);
      logger.debug_general("fbCommand: " + type);
      logger.debug_general("request: " + NIByteArrayServices.getHexString(bytes));

      NICIBuffer requestBuffer = new NICIBuffer();

      // now send the actual request
      int TID = niCISendSyncRequest(bytes, i, requestBuffer);
      logger.debug_general("CPSSDD >>>> CI TagID: " + TID);

      handleFBResponse(requestBuffer);
    } catch (NICIConnectionException e) {
      logger.throwable(e);

      // we must update the ort.  The only time we really
      //    have to do this is here when we could not reach the CI
      NIFbResponseData data = new NIFbResponseData(bytes);
      data.setErrorCode(255);
      Integer id = new Integer(fbData.essniTagID);
      logger.debug_general(
              "CPSSDD >>>> CI connection exception.  Error code: " + e.getType() + " Size of Request: " +
              bytes.length + "TagID: " + id);
      ort.updateRequest(id, data);
    } catch (NICIOptionException e) {
      logger.throwable(e);
    }
  }

  /**
   * Sends a fully formed DA request synchronously via CI and hands the response to the ORT
   */
  public void sendSyncRequest(NIEKMResponse daIoctl) {
    byte[] bytes = daIoctl.toByteArray();
    try {
      // Send this request to the DA component via CI
      NICIOptions i = new NICIOptions();
      i.setOption(i.Component, COMPONENT_DA);

      // command is ignored for DA Type
      i.setOption(i.Command, 0);
      int[] io = i.getOptions();

      logger.debug_general("component: " + io[0] + ", command: " + io[3]);
      logger.debug_general("daCommand: " + daIoctl);
      logger.debug_general("request: " + NIByteArrayServices.getHexString(bytes));

      NICIBuffer requestBuffer = new NICIBuffer();

      // now send the actual request
      int TID = niCISendSyncRequest(bytes, i, requestBuffer);
      logger.debug_general("CPSSDD >>>> CI TagID: " + TID);

      handleDAResponse(requestBuffer);
    } catch (NICIConnectionException e) {
      logger.throwable(e);

      // we must update the ort.  The only time we really
      //    have to do this is here when we could not reach the CI
      NIDaResponseData data = new NIDaResponseData(bytes);
      data.setErrorCode(255);
      Integer id = new Integer(daIoctl.essniTag);
      logger.debug_general(
              "CPSSDD >>>> CI connection exception.  Error code: " + e.getType() + " Size of Request: " +
              bytes.length + "TagID: " + id);
      ort.updateRequest(id, data);
    } catch (NICIOptionException e) {
      logger.throwable(e);
    }
  }
}
