package com.ibm.storage.ess.ni.agent.common.convert.logical;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McClassActionRsp;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryClassActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeGroupResultImpl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that can extract information from and obtain information into {@link com.ibm.rsct.rmcjni.McAttribute}'s
 * for the {@link com.ibm.storage.ess.ni.application.resource.NIVolumeGroup} resource.
 */
public class NIVolumeGroupConverter
        implements NIResourceConverter,
                   NIResourceModificationConverter,
                   NIResourceCreationConverter,
                   NIResourceQueryActionConverter,
                   NIResourceQueryClassActionConverter {

  private static final Logger logger = NILoggerFactory.getLogger(NIVolumeGroupConverter.class);

/**
 * Obtains the information needed to create a resource on the back end and packages it in
 *      * {@link com.ibm.rsct.rmcjni.McAttribute}'s for execution.
 *
 * @param  resource   the resource to obtain information to create
 * @return            the <code>McAttribute</code> array used to create the resource
 *                    on the back end
 * @throws NIServerException
 */
  public McAttribute[]  toMcAttributes_forCreate(NIResource resource) throws NIServerException {
    NIVolumeGroup volumeGroup = (NIVolumeGroup) resource;
    // Only the type and user name are sent on create; the group number is not sent.
    McAttribute[] attributes = new McAttribute[2];
    attributes[0] = new McAttribute(Constants.Attr.TYPE, 0,
                                    NItoMcConverter.fromVolumeGroupType(
                                        volumeGroup.getType()));
    attributes[1] = new McAttribute(Constants.Attr.USER_NAME, 0,
                                    NItoMcConverter.fromString(
                                        volumeGroup.getUserName()));
    return attributes;
  }

/**
 * Obtains the information that can need to be modified on the resource and packages
 * the modifications in {@link com.ibm.rsct.rmcjni.McAttribute}'s.
 *
 * @param  resource   the resource to obtain updated information
 * @return            the <code>McAttribute</code> array used to modify the resource
 *                    on the back end
 * @throws NIServerException
 */
  public McAttribute[]  toMcAttributes_forModify(NIResource resource) throws NIServerException {
    NIVolumeGroup volumeGroup = (NIVolumeGroup) resource;
    // Only the user name can be modified; the type is fixed once the group is created.
    McAttribute[] attributes = new McAttribute[1];
    attributes[0] = new McAttribute(Constants.Attr.USER_NAME, 0,
                                    NItoMcConverter.fromString(
                                        volumeGroup.getUserName()));
    return attributes;
  }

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
      logger.error("Attributes were null while querying the NIVolumeGroup.");
      throw new NIServerException(1,
                                  "Attributes were null while querying the NIVolumeGroup.");
    }

    Hashtable hash = new Hashtable();
    for (int index = 0; index < attributes.length; index++)
    {
      hash.put(attributes[index].getName(), attributes[index].getValue());
    }

    // copy over properties
    String mcESSID = NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
    int number = NIfromMcConverter.toInteger(
        (CtDataType)hash.get(Constants.Attr.VOLUME_GROUP));
    NIVolumeGroupID id = new NIVolumeGroupID(new NIESSID(mcESSID), number);
    String userName = NIfromMcConverter.toString(
        (CtDataType)
        hash.get(Constants.Attr.USER_NAME));
    NIVolumeGroupType vgType = NIOptionConverter.toNIVolumeGroupType(NIfromMcConverter.toInteger(
        (CtDataType)hash.get(Constants.Attr.TYPE)));

    // Querying a group's attributes does not return its volume list, so the list is left null
    // here.
    return new NIVolumeGroupImpl(id, 
      userName,
      vgType,
      null /*NIVolumeGroupVolumeList*/);
  }

/**
 * Pulls the {@link com.ibm.storage.ess.ni.identifiers.NIResourceID}
 * information literal into this format from {@link com.ibm.rsct.rmcjni.McAttribute}'s.
 * Used for group query type operations.
 * Will identify a {@link com.ibm.storage.ess.ni.application.resource.NIVolumeGroup}.
 *
 * @param  attributes the array of attributes obtained when the resource was queried in order to extract
 *                    the information from
 * @return            the resource ID with the information from the attributes
 * @throws NIServerException
 *                    thrown if there is an error due to invalid data type casting or
 *                    any of the return data is <code>null</code>
 */
  public NIResourceID toResourceID(McAttribute[] attributes) throws NIServerException {
    Hashtable hash = new Hashtable();
    for (int i = 0; i < attributes.length; i++) {
      hash.put(attributes[i].getName(), attributes[i].getValue());
    }
    String mcESSID = NIfromMcConverter.toString((CtDataType)hash.get(Constants.Attr.SFI_MTMS));
    int number = NIfromMcConverter.toInteger(
        (CtDataType)hash.get(Constants.Attr.VOLUME_GROUP));
    NIResourceID id = new NIVolumeGroupID(new NIESSID(mcESSID), number);
    return id;
  }

/**
 * Obtains a query String that can be used to identify a
 * {@link com.ibm.storage.ess.ni.application.resource.NIVolumeGroup} that matches the
 * {@link com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID} given.
 *
 * @param  resourceID the volume group to query on
 * @return            the String to use on the query on a
 *                    {@link com.ibm.storage.ess.ni.application.resource.NIVolumeGroup} that matches
 *                    the {@link com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID} given
 * @throws NIServerException
 *                    thrown if there is an error due to invalid data type casting
 */
  public String toSelectString(NIResourceID resourceID) throws NIServerException {
    StringBuffer queryString = new StringBuffer();
    queryString.append(Constants.Attr.VOLUME_GROUP);
    queryString.append("==");
    queryString.append(((NIVolumeGroupID) resourceID).getVolumeGroupNumber());
    return queryString.toString();
  }

/**
 * Structured data for the query volume map action; none is built.
 *
 * @return always <code>null</code>
 */
  public CtStructuredData toQueryVolumeMapAction() {
    return null;
  }

  private NIResult fromGetVolumeMap(McActionRsp[] mcObject, NIESSID essID) throws NIServerException 
  {
    NIVolumeGroupType vgType = null;
    NIVolumeGroupVolumeList volumeList = null;
    CtStructuredData returnValue = mcObject[0].getData()[0];
    // Element 0 is skipped. Element 1 must come before element 2, because the type decoded from it
    // selects how the volume list in element 2 is read.
    for (int i = 1; i < returnValue.getElementCount(); i++) {         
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
                
      switch (i) {
          case 1: vgType =  NIOptionConverter.toNIVolumeGroupType(NIfromMcConverter.toInteger(value));
              break;
          case 2:
              // The two SCSI map 256 types are decoded without the type argument; every other type
              // passes the group type to the converter.
              if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256){
                 volumeList = NIMiscConverter.toNIVolumeGroupVolumeList(essID, ((CtBinary)value).getData());
              }else{
                 volumeList = NIMiscConverter.toNIVolumeGroupVolumeList(essID, ((CtBinary)value).getData(), vgType);
              }
              break;
      }
    }

    // The result holds a single entry, the volume list, which is null if the response has no
    // element 2.
    Vector vect = new Vector();
    vect.add(volumeList);
    boolean actionPerformed = true;
    int actionRC = 0;
        
    NIConfigQueryResult result = new NIConfigQueryResultImpl(vect, actionPerformed, (long) actionRC);

    return result;
  } 


/**
 * Converts an action String and its results into the expected
 * {@link com.ibm.storage.ess.ni.application.results.NIResult} once it is executed.
 *
 * @param  actionString the name of the action executed on the resource
 * @param  actionRspn   the result from the action that was performed on the resource
 * @param  essID        the ID used to access the resource on the back end
 * @return              the {@link com.ibm.storage.ess.ni.application.results.NIResult} created
 *                      by this method
 * @throws NIServerException
 */
  public NIResult convertQueryAction(String actionString, McActionRsp[] actionRspn,
                                     NIESSID essID) throws NIServerException
  {
      NIResult result = null;

      // The map and mask queries share one decoder, so both responses must use the same element
      // layout.
      if (actionString.equals(Constants.RsrcAct.GET_VOLUME_MAP) || actionString.equals(Constants.RsrcAct.GET_VOLUME_MASK)) {
          result = fromGetVolumeMap(actionRspn, essID);
      }
      return result;
  }

/**
 * Builds a structured piece of data for performances using the input parameters.
 * See the
 * {@link com.ibm.storage.ess.ni.application.resource.NIVolumeGroup}.performQueryVolumeGroupsVolumesAction(com.ibm.storage.ess.ni.identifiers.NIVolumeID)
 * method for additional information on the parameters.
 *
 * @return the structured data for the resource action
 */
  public CtStructuredData toQueryVolumeGroupsVolumes(NIVolumeID id) {
    // Everything after the first "/" in the ID text is used, trimmed and upper-cased. If there is
    // no "/", indexOf returns -1 and the whole string is used. For example, "X/ 1a0b " gives
    // "1A0B".
    int indexpos = 0;
    indexpos = id.toString().indexOf("/");
    String attribute = id.toString().substring(indexpos+1);
    attribute = attribute.trim();
    return new CtStructuredData(new CtDataType[] {new CtString(attribute.toUpperCase())});
  }

  public NIResult convertQueryClassAction(String actionString, McClassActionRsp[] actionRspn,
                                     NIESSID essID) throws NIServerException
  {
    NIQueryVolumeGroupResult result = null;

    if (actionString.equals(Constants.ClassAct.QUERY_VOLUME_GROUPS)) {
      result = fromQueryVolumeGroupsAction(actionRspn, essID);
    }

    return result;
  }

  private NIQueryVolumeGroupResult fromQueryVolumeGroupsAction(McClassActionRsp[] mcObject,
    NIESSID essID)
    throws NIServerException
  {
    // the volumeID should be maintained through all the results
    NIVolumeID volumeID = null;
    NIDataType dataType = null;
    Vector vgIDs = new Vector();
    Vector vgTypes = new Vector();

    // Null responses, data arrays or structures are skipped rather than rejected, so an empty
    // reply gives a result with a null volume ID and empty lists.
    for (int i = 0; mcObject != null && i < mcObject.length; i++)
    {      
        CtStructuredData[] csda = mcObject[i].getData();
        for(int j = 0; csda != null && j < csda.length; j++){
            CtStructuredData returnValue = csda[j];
            for (int k = 0; returnValue != null && k < returnValue.getElementCount(); k++) {         
                CtDataType value = null;
                try
                {
                  value = returnValue.getData(k);
                } catch (Exception e){
                    logger.error("Caught exception from CtStructuredData.getData(int) on element "+ k + ".");
                    logger.throwable(e);
                    throw new NIServerException(1,
                            "Caught exception from CtStructuredData.getData(int) on element "+ k + ".");
                }
                
                // The switch is on the structure index j, not the element k. Structure 0 carries
                // the queried volume ID as a string and the data type as an integer. Each later
                // structure describes one volume group: element 0 is its ID and any other element
                // is a type.
                switch (j) 
                {
                  case 0:
                      if ( value instanceof CtString )
                      {
                          String stringVal = NIfromMcConverter.toString(value);
                          // An empty volume string leaves any earlier volume ID in place, so the
                          // last non-empty ID across all responses wins.
                          if (!"".equals(stringVal)) {
                              volumeID = new NIVolumeID(essID, stringVal);
                          }
                      }
                      else
                      {
                          dataType = NIOptionConverter.toNIDataType(NIfromMcConverter.toInteger(value));
                      }      
                      break;
                  default:
                      // element 0 is a volume group ID
                      if ( k == 0 )
                      {
                          vgIDs.add(new NIVolumeGroupID(essID, NIfromMcConverter.toInteger(
                              value)));
                      }
                      else // any other element is a volume group type
                      {
                          // IDs and types go into separate lists, so they line up by position only
                          // if every group structure holds exactly one type after its ID.
                          vgTypes.add(NIOptionConverter.toNIVolumeGroupType(NIfromMcConverter.toInteger(
                              value)));
                      }
                      break;
                }
            }
        }
    }

    // This result is also always built as performed with return code 0.
    return new NIQueryVolumeGroupResultImpl(
        volumeID,
        dataType,
        vgIDs,
        vgTypes,
        true,
        0);
   
  }


/**
 * Set of attributes to be used while working with this resource from the back end
 */
  public interface Constants {
    String CLASS_NAME = "IBM.EssVolumeGroup";

    interface Attr {
      String SFI_MTMS = "storageFacilityImageMTMS";
      /**
       * Both constants name the same back end attribute.
       */
      String STORAGE_FACILITY_IMAGE = "storageFacilityImageMTMS";
      String VOLUME_GROUP = "volumeGroup";
      String USER_NAME = "userName";
      String TYPE = "type";
      String VOLUME_MAP = "volumeMapMaskMetadata";
      String INCOMPLETE_DOWNLOAD = "incompleteDownload";
    }

    interface ClassAct {

      String QUERY_VOLUME_GROUPS = "queryVolumeGroups";
    }

    interface RsrcAct {
      String CHANGE_VOLUME_MAP = "changeVolumeMap";
      String GET_VOLUME_MAP = "getVolumeMap";
      String CHANGE_VOLUME_MASK = "changeVolumeMask";
      String GET_VOLUME_MASK = "getVolumeMask";
    }

  }

}
