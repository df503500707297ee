package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeCopyServices;
import com.ibm.storage.ess.ni.resource.NIVirtualRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageVRResultImpl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that can extract information from and obtain information into {@link com.ibm.rsct.rmcjni.McAttribute}'s
 * for the {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank} resource.
 */
public class NIVirtualRankConverter
        implements NIResourceConverter,
                   NIResourceQueryActionConverter

{

  private static final Logger logger = NILoggerFactory.getLogger(NIVirtualRankConverter.class);


/**
 * Pulls the information literal into this format from {@link com.ibm.rsct.rmcjni.McAttribute}'s.
 *
 * @param  attributes the array of attributes obtained when the resource was queried in order to extract
 *                    the information from
 * @return            the resource with the information from the attributes
 * @throws NIServerException
 *                    thrown if there is an error due to invalid data type casting or
 *                    any of the return data is <code>null</code>
 */
  public NIResource toResource(McAttribute[] attributes) throws NIServerException
  {
    if (attributes == null)
    {
      logger.error("Attributes were null while querying the NIVirtualRank.");
      throw new NIServerException(1,
                                  "Attributes were null while querying the NIVirtualRank.");
    }

    // Attributes are keyed by name, so if a name repeats, the last value wins. A missing attribute
    // yields null from the table, which is then handed to the converter.
    Hashtable hash = new Hashtable();

    for (int i = 0; i < attributes.length; i++)
    {
      // Every attribute is stored, including ones this method never reads, such as the creation
      // date.
      hash.put(attributes[i].getName(), attributes[i].getValue());
    }

    // copy over properties
    NIESSID essID = new NIESSID(NIfromMcConverter.toString((CtDataType)
                                                           hash.get(
                                                               Constants.Attr.SFI_MTMS)));
    // Both the rank ID and the extent pool ID are built on the same storage image ID, so they
    // always refer to the same image.
    NIVirtualRankID virtualRankID = new NIVirtualRankID(essID, NIfromMcConverter.toInteger((CtDataType)
                                                                                           hash.get(
                                                                                               Constants.Attr.VIRTUAL_RANK)));
    NIExtentType extentType = NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger((CtDataType)
                                                                                            hash.get(
                                                                                                Constants.Attr.EXTENT_TYPE)));
    NIExtentPoolID extentPoolID = new NIExtentPoolID(essID,
                                                     NIfromMcConverter.toInteger((CtDataType)
                                                                                 hash.get(Constants.Attr.EXTENT_POOL)));
    // The auxiliary volume number comes as a hex string, while the rank, pool and group numbers
    // are plain integers.
    NIAuxVolumeID auxVolumeID = new NIAuxVolumeID(essID,
                                                  NIfromMcConverter.toIntfromHexString((CtDataType)hash.get(Constants.Attr.AUX_VOLUME_NUMBER)));
    int rankGroup = NIfromMcConverter.toInteger((CtDataType)
                                                hash.get(Constants.Attr.RANK_GROUP));
    long trackSize = NIfromMcConverter.toLong((CtDataType)
                                              hash.get(Constants.Attr.TRACK_SIZE));
    long segmentSize = NIfromMcConverter.toLong((CtDataType)
                                                hash.get(Constants.Attr.SEGMENT_SIZE));
    int dataState = NIfromMcConverter.toInteger((CtDataType)
                                                hash.get(Constants.Attr.DATA_STATE));
    int configurationState = NIfromMcConverter.toInteger((CtDataType)
                                                         hash.get(Constants.Attr.CONFIGURATION_STATE));
    // The error code is also a hex string and is read as a long. It is set after construction
    // because the constructor takes no error code.
    long errorCode = NIfromMcConverter.toLongfromHexString((CtDataType)
                                                         hash.get(Constants.Attr.ERROR_CODE));
    long numberVirtualSegments = NIfromMcConverter.toLong((CtDataType)
                                                          hash.get(Constants.Attr.NUMBER_VIRTUAL_SEGMENTS));

    NIVirtualRankImpl virtualRank = new
                                    NIVirtualRankImpl(virtualRankID,
                                      extentType,
                                      extentPoolID,
                                      rankGroup,
                                      trackSize,
                                      segmentSize,
                                      dataState,
                                      configurationState,
                                      numberVirtualSegments,
                                      auxVolumeID
                                      );
    virtualRank.setErrorCode(errorCode);
    return virtualRank;
  }

/**
 * Pulls the {@link com.ibm.storage.ess.ni.identifiers.NIResourceID}
 * information literal into this format from {@link com.ibm.rsct.rmcjni.McAttribute}'s.
 * Used for group query type operations.
 * Will identify a {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank}.
 *
 * @param  attributes the array of attributes obtained when the resource was queried in order to extract
 *                    the information from
 * @return            the resource ID with the information from the attributes
 * @throws NIServerException
 *                    thrown if there is an error due to invalid data type casting or
 *                    any of the return data is <code>null</code>
 */
  public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException
  {
    // Unlike toResource, there is no null check here; a null array throws NullPointerException on
    // its length.
    Hashtable hash = new Hashtable();

    for (int i = 0; i < attributes.length; i++)
    {
      hash.put(attributes[i].getName(), attributes[i].getValue());
    }

    // copy over properties
    NIESSID essID = new NIESSID(NIfromMcConverter.toString((CtDataType)
                                                           hash.get(
                                                               Constants.Attr.SFI_MTMS)));
     // Only the storage image and rank number are read; all other attributes are ignored.
     NIVirtualRankID virtualRankID = new NIVirtualRankID(essID, NIfromMcConverter.toInteger((CtDataType)
                                                                                           hash.get(
                                                                                               Constants.Attr.VIRTUAL_RANK)));
    return virtualRankID;
  }

/**
 * Obtains a query String that can be used to identify a
 * {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank} that matches the
 * {@link com.ibm.storage.ess.ni.identifiers.NIVirtualRankID} given. 
 *
 * @param  resourceID the virtual rank to query on
 * @return            the String to use on the query on a
 *                    {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank} that matches
 *                    the {@link com.ibm.storage.ess.ni.identifiers.NIVirtualRankID} given
 * @throws NIServerException
 *                    thrown if there is an error due to invalid data type casting
 */
  public String toSelectString(NIResourceID resourceID) throws NIServerException
  {
    StringBuffer queryString = new StringBuffer();

    queryString.append(Constants.Attr.VIRTUAL_RANK);
    queryString.append("==");
    // Select string example: rank number 5 gives "virtualRank==5". The cast throws
    // ClassCastException for any ID other than a virtual rank ID.
    queryString.append(((NIVirtualRankID)resourceID).getRankNumber());
    
    return queryString.toString();
  }

/**
 * Structured data for the query extent usage action; none is built.
 *
 * @return always <code>null</code>
 */
  public CtStructuredData toQueryExtentUsageAction() {

    return null;
  }

/**
 * Structured data for the query volumes action; none is built.
 *
 * @return always <code>null</code>
 */
  public CtStructuredData toQueryVolumesAction() {

    return null;
  }


  /**
   * Any action name other than the two known query actions gives a null result. A null action name
   * throws NullPointerException.
   */
  public NIResult convertQueryAction(String actionString,
                                     McActionRsp[] actionRspn,
                                     NIESSID essID) throws NIServerException
  {
    NIResult result = null;

    if (actionString.equals(Constants.RsrcAct.QUERY_EXTENT_USAGE))
    {
      result = fromQueryExtentUsageAction(actionRspn, essID);
    }
    else if(actionString.equals(Constants.RsrcAct.QUERY_LOGICAL_VOLUMES))
    {
      result = fromQueryVolumesAction(actionRspn, essID);
    }
    return result;
  }
  
  private NIExtentUsageVRResult fromQueryExtentUsageAction(McActionRsp[] mcObject, NIESSID essID) throws NIServerException 
  {
    // Counts whose elements are missing from a short response stay 0, and the IDs stay null.
    int numFreeExtentsCluster0 = 0;
    int numFreeExtentsCluster1 = 0;
    int numTotalExtentsCluster0 = 0;
    int numTotalExtentsCluster1 = 0;
    NIExtentPoolID epId = null;
    NIVirtualRankID vrId = null;
    NIExtentType extentType = null;
    int actionRC = 0;

    // Only the first structured data of the first response is read; an empty response array or
    // empty data throws ArrayIndexOutOfBoundsException instead of NIServerException.
    CtStructuredData returnValue = mcObject[0].getData()[0];
    for (int i = 0; i < returnValue.getElementCount(); i++)
    {
      CtDataType value = null;
      try
      {
        value = returnValue.getData(i);
      } catch (Exception e){
          logger.error("Caught exception from CtStructuredData.getData(int) on element "+ i + ".");
          logger.throwable(e);
          throw new NIServerException(1,
                  "Caught exception from CtStructuredData.getData(int) on element "+ i + ".");
      }

      // Element positions are fixed by the back end: 0 virtual rank, 1 extent pool, 2 extent type,
      // 3 cluster 1 total, 4 cluster 0 total, 5 cluster 0 free, 6 cluster 1 free. Totals and free
      // counts are listed in opposite cluster order, so keep these cases in step with the response
      // layout.
      switch (i)
      {
        case 0:
          vrId = new NIVirtualRankID(essID,
                                     NIfromMcConverter.toInteger(value));
          break;
        case 1:
          epId = new NIExtentPoolID(essID,
                                    NIfromMcConverter.toInteger(value));
          break;
        case 2:
          extentType = NIOptionConverter.toNIExtentType(NIfromMcConverter.toInteger(value));
          break;
        case 3:
          numTotalExtentsCluster1 =
              NIfromMcConverter.toInteger(value);
          break;
        case 4:
          numTotalExtentsCluster0 =
              NIfromMcConverter.toInteger(value);
          break;
        case 5:
          numFreeExtentsCluster0 = NIfromMcConverter.toInteger(
              value);
          break;
        case 6:
          numFreeExtentsCluster1 =
              NIfromMcConverter.toInteger(value);
          break;                       
      }
    }

    // The result always reports the action as performed with return code 0; no status from the
    // response is checked.
    boolean actionPerformed = true;
      
    NIExtentUsageVRResult result = new NIExtentUsageVRResultImpl(actionPerformed,
        (long)actionRC, numTotalExtentsCluster0, numTotalExtentsCluster1,
        numFreeExtentsCluster0, numFreeExtentsCluster1, epId, vrId, extentType);

    return result;
  }

  private NIConfigQueryResult fromQueryVolumesAction(McActionRsp[] mcObject, NIESSID essID) throws NIServerException
  {

    // The volume list is read from element 4 of the response only; earlier elements are not
    // examined.
    int index = 4;
    CtStructuredData returnValue = mcObject[0].getData()[0];
    CtDataType value = null;
    try
    {
      value = returnValue.getData(index);
    } catch (Exception e) {
      logger.error("Caught exception from CtStructuredData.getData(int) on element " + index + ".");
      logger.throwable(e);
      throw new NIServerException(1,
                                  "Caught exception from CtStructuredData.getData(int) on element " + index + ".");
    }                
                      
    // Element 4 must be a CtBinary, or the cast throws ClassCastException. It is always decoded
    // with the copy services volume group type, whatever the rank reports.
    NIVolumeGroupVolumeList vgvl =
        NIMiscConverter.toNIVolumeGroupVolumeList(essID,
        ((CtBinary)value).getData(),
        NIVolumeGroupTypeCopyServices.Option);
    Vector volumes = vgvl.getVolumesInVolumeGroup();
                      
    boolean actionPerformed = true;
    int actionRC = 0;

    NIConfigQueryResult result = new
        NIConfigQueryResultImpl(volumes, actionPerformed,
                                (long)actionRC);
    return result;
  }

/**
 * Set of attributes to be used while working with this resource from the back end
 */
  public interface Constants {


    /** Resources Class Name for {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank}. */
    String CLASS_NAME = "IBM.EssVirtualRank";

    interface RsrcAct
    {
      String QUERY_EXTENT_USAGE = "queryExtentUsage";
      String QUERY_LOGICAL_VOLUMES = "queryLogicalVolumes";
    }


    /**
     * Structure that contains additional attribute constants to be used for {@link com.ibm.storage.ess.ni.application.resource.NIVirtualRank}.
     */
    interface Attr {

      String SFI_MTMS = "storageFacilityImageMTMS";
      String VIRTUAL_RANK = "virtualRank";
      String AUX_VOLUME_NUMBER = "auxiliaryVolumeNumber";
      /**
       * The back end calls extent pools and extent types segment pools and segment types; these
       * names must match the attribute names it sends.
       */
      String EXTENT_POOL = "segmentPool";
      String RANK_GROUP = "rankGroup";
      String EXTENT_TYPE = "segmentType";
      String NUMBER_VIRTUAL_SEGMENTS = "numberVirtualSegments";
      String TRACK_SIZE = "trackSize";
      String SEGMENT_SIZE = "segmentSize";
      String DATA_STATE = "dataState";
      String CONFIGURATION_STATE = "configurationState";
      String CREATION_DATE = "creationDate";
      String ERROR_CODE = "errorCode";

    }

  }


}
