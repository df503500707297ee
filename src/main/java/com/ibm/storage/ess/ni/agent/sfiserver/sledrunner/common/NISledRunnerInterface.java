package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.ni.exception.NIServerException;

import java.util.HashMap;

/**
 * <font color="#990000">
 * NISledRunnerInterface
 * </font>
 * 
 * <h3>Description</h3> This is a sublayer class that provides an interface
 * for sending requests to the sled runner. This class is extended by:
 * <p>
 * <ul>
 *   <li><font size="-1">NISledRunnerKpipeInterface</font></li>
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
public abstract class NISledRunnerInterface implements NISledRunnerConstants {
  /**
   * Hash Map maintaining instances of the various interface classes. The hash
   * is keyed on the child object's class.
   */
  private static HashMap map = new HashMap();

  /**
   * Constructor.
   */
  protected NISledRunnerInterface() {
  }

  /**
   * Determine if the interface is connected to the sled runner facility. Each
   * of the extended classes should implement this.
   * <p>
   * @return <tt>true</tt> if the interface is connected
   */
  public abstract boolean isConnected();

  /**
   * Implemented by the concrete classes. This method should establish a
   * connection to the sled runner facility.
   * <p>
   * @param force whether to force the connection
   * @return If <tt>true</tt> then the connection attempt was successful.
   */
  public abstract boolean connect(boolean force);

  /**
   * Implemented by the concrete classes. This method should disconnect from the
   * sled runner facility.
   */
  public abstract void disconnect();

  /**
   * Send a binary bulk request to the sled runner.
   * <p>
   * @param requestData A serialized service (bulk) request
   * @return A serialized service (bulk) response
   * @throws NIServerException Is thrown if the request can not be sent or the
   *                           response is invalid.
   */
  public abstract byte[] sendRequest(byte[] requestData)
          throws NIServerException;

  /**
   * Get a SledRunnerInterface for the passed Class.
   * <p>
   * @param classObj The class for which an NISledRunnerInterface server is
   *                 requested.
   * @return The SledRunnerInterface for the passed Class.
   */
  public static synchronized NISledRunnerInterface getSledRunnerInterface(
          Class classObj) {
    // Returns null when no instance has been registered for the class, for example when that class
    // has not been loaded yet.
    return (NISledRunnerInterface)map.get(classObj);
  } // getSledRunnerInterface

  /**
   * Add a concrete SledRunnerInterface to the hash
   * <p>
   * @param classObj The classObj that also serves as the key to the hash
   * @param server the server to store in the hash.
   */
  protected static synchronized void addSledRunnerInterface(Class classObj,
          NISledRunnerInterface server) {
    // A later registration for the same class replaces the earlier one; the map keeps one
    // interface per class.
    map.put(classObj, server);
  } // addSledRunnerInterface

} // NISledRunnerInterface
