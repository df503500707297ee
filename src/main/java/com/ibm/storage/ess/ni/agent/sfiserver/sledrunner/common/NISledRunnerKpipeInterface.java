package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * <font color="#990000">
 * NISledRunnerKpipeInterface
 * </font>
 * 
 * <h3>Description</h3> This is a sublayer class that sends requests to the
 * sled runner through the CI send message process. This mechanism is
 * referred to as "Kpipe". 
 * <p>
 * <h3>Dependencies</h3> This class is dependent upon the following:
 * <p>
 * <ul>
 *   <li><font size="-1">NISledRunnerInterface</font></li>
 * </ul>
 * <p>
 * <h3>Methods of Interest</h3>
 * <p>
 * <ul>
 *   <li><font size="-1">connect</font></li>
 *   <li><font size="-1">disconnect</font></li>
 *   <li><font size="-1">sendRequest</font></li>
 * </ul>
 */
public class NISledRunnerKpipeInterface extends NISledRunnerInterface {
  private static final Logger logger = NILoggerFactory.getLogger(
          NISledRunnerKpipeInterface.class);

  private NICpssddInterface ci;

  private boolean isConnected = false;

  static {
    // register the single instance, keyed on this class
    NISledRunnerInterface.addSledRunnerInterface(
            NISledRunnerKpipeInterface.class,
            new NISledRunnerKpipeInterface());
  } // static block

  /**
   *  Constructor.
   */
  private NISledRunnerKpipeInterface() {
    super();
  }

  /**
   * @see
   * com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface#connect(boolean)
   */
  public boolean connect(boolean force) {
    if (!isConnected) {
      try {
        ci = NICpssddInterface.getInstance();
        isConnected = true;
      } catch (Throwable ex) {
        // Any Throwable, Errors included, is logged and reported through the false return instead
        // of being thrown.
        logger.throwable(ex);
      }
    }
    return isConnected;
  }

  /**
   * @see
   * com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface#disconnect()
   */
  public void disconnect() {
    if (isConnected) {
      // Dropping the reference is the whole of the disconnect; no call is made on the CI object.
      ci = null;
      isConnected = false;
    }
  }

  /**
   * @see
   * com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface#isConnected()
   */
  public boolean isConnected() {
    return isConnected;
  }

  /**
   * @see com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface#sendRequest(byte[])
   */
  public synchronized byte[] sendRequest(byte[] requestData)
          throws NIServerException {
    // Calling this before connect, or after disconnect, leaves ci null, which would fail at the
    // synchronized block, so the call is refused up front.
    if (!isConnected()) {
      String errorMsg = "Kpipe channel to SledRunner isn't established.";
      throw new NIServerException(2,
              errorMsg);
    }

    int tagId = 0;
    byte[] responseData = null;

    try {
      // Prepare variables needed for the NI CI call
      NICIBuffer buffer = new NICIBuffer();
      NICIOptions options = new NICIOptions();
      // Option ids and values follow the debug text below, component 0 and command 1.
      options.setOption(0, 0);
      options.setOption(3, 1);

      logger.debug_general("ComponentId: 0, CommandID: 1");
      logger.debug_general("Request data [" +
              requestData.length + " bytes]:" +
              NIByteArrayServices.getHexString(
              requestData, requestData.length));

      // CIInterface should not be used cross threads unsynchronously.
      // Otherwise, error maybe occurs.
      synchronized (ci) {
        tagId = ci.niCISendSyncRequest(requestData, options, buffer);
      }
      logger.debug_general("CPSSDD >>>> CI TagID: " + tagId);

      responseData = buffer.getRequest();

      logger.debug_general("Response data [" +
              responseData.length + " bytes]:" +
              NIByteArrayServices.getHexString(responseData,
              responseData.length));

      // A response shorter than the request is treated as invalid; equal or longer responses are
      // accepted without any further check.
      if (responseData.length < requestData.length) {
        String errorMsg =
                "Response data is less than request data. INVALID!";
        logger.error(errorMsg);
        throw new NIServerException(2, errorMsg);
      }
    } catch (NICIConnectionException niciError) {
      logger.error("CPSSDD >>>> CI connection exception.  Error code: " +
              niciError.getType() + " Size of Request: " +
              requestData.length);
      logger.throwable(niciError);
      throw new NIServerException(2,
              "NICIConnectionException occurs while " +
              "sending request.");
    } catch (NICIOptionException niciError) {
      logger.error("CPSSDD >>>> CI option exception.  Error code: " +
              niciError.getType() + " Size of Request: " +
              requestData.length);
      logger.throwable(niciError);
      throw new NIServerException(2,
              "NICIOptionException occurs while " +
              "sending request");
    }
    return responseData;
  } // sendRequest
} // NISledRunnerKpipeInterface
