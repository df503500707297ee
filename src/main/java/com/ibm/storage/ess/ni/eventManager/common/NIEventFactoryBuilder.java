package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Builds the singleton NIEventFactory that maps NI event types to event classes.
 */
public class NIEventFactoryBuilder
{
  private static final Logger logger = NILoggerFactory.getLogger(NIEventFactoryBuilder.class);

  /* Storage Device Events */
  private static final int DATA_STATE_CHANGE       = 0;
  private static final int CREATE                  = 1;
  private static final int DELETE                  = 2;
  private static final int UPDATE                  = 3;
  
  /* Storage resource types */
  private static final int DDM                     = 16;
  private static final int ArraySite               = 17;
  private static final int Array                   = 18;
  private static final int Rank                    = 19;
  private static final int ExtentPool              = 20;
  private static final int Volume                  = 21;
  private static final int VolumeGroup             = 22;
  private static final int AddressGroup            = 23;
  private static final int HostPort                = 24;
  private static final int SCSIHostPort            = 25;
  private static final int SCSIHost                = 26;
  private static final int StoragePlex             = 27;
  private static final int StorageFacility          = 28;
  private static final int StorageFacilityImage     = 29;
  private static final int Server                   = 30;
  private static final int LSS                     = 31;
  private static final int Battery                 = 32;
  private static final int CRUInfo                 = 33;
  private static final int DA                      = 34;
  private static final int FCIC                    = 35;
  private static final int FiconHost               = 36;
  private static final int FrontOpPanel            = 37;
  private static final int HA                      = 38;
  private static final int HAPort                  = 39;
  private static final int Location                = 40;
  private static final int NetworkPort             = 41;
  private static final int PSF                     = 42;
  private static final int ProblemCRU              = 43;
  private static final int Problem                 = 44;
  private static final int RearOpPanel             = 45;
  private static final int SFP                     = 46;
  private static final int SlotBaffle              = 47;
  private static final int SparePool               = 48;
  private static final int StorageEnclosure        = 49;
  private static final int StorageEnclosureMidplane = 50;
  private static final int AuxVolume               = 52;
  private static final int ResourceGroup           = 53;
    
  /* Server Events */
  private static final int ServerEvent             = 136;

  /* CopyServices Events */
  private static final int PPRCPairCreated         = 144;
  private static final int PPRCPairChanged         = 145;
  private static final int PPRCPairDeleted         = 146;
  private static final int CSBulkEventHolder       = 147;
  private static final int PPRCPathEstablish       = 148;
  private static final int PPRCPathRemove          = 149;
  private static final int PPRCPathUpdate          = 150;
  private static final int AsyncPPRCHolder         = 151;
  private static final int SessionEventHolder      = 152;
  
  
  /* Flashcopy Events */
  private static final int FlashcopyCreate         = 160;
  private static final int FlashcopyDelete         = 161;
  private static final int FlashcopyCompleted      = 162;

  /* Quota Events */
  private static final int RepositoryFull          = 192;
  
  /* KeyManager Events */
  private static final int EncrypKeyManager        = 208;

  /* NI Event Lost Event */
  private static final int EventLost               = 281;
  
  /* Old events */
  private static final int Server_Event            = 138;
  private static final int Adapter_Status_Event    = 139;
  private static final int Volume_State_Change     = 140;
    
  /* Events packages */
  private static final String EVENT_EXT_PATH       = "com.ibm.storage.ess.ni.event.extensions.";
  private static final String EVENT_PATH           = "com.ibm.storage.ess.ni.event.";

  /**
   * Returns the encryp key manager event type
   * @return
   */
  public static int getEncrypKeyManagerEventType() {
    return EncrypKeyManager;
  }
  
  /**
   * The package com.ibm.storage.ess.ni.event.extensions (or
   * com.ibm.storage.ess.ni.event for the event lost event) is
   * prepended to these classes.
   *  
   * Use the name signature of the class.
   */
  private static final String eventClasses[] = {        
      "NIArraySiteCreatedEventImpl",
      "NIArraySiteDeletedEventImpl",
      "NIArraySiteChangedEventImpl",      
      "NIArrayCreatedEventImpl",
      "NIArrayDeletedEventImpl",
      "NIArrayChangedEventImpl",      
      "NIRankCreatedEventImpl",
      "NIRankDeletedEventImpl",
      "NIRankChangedEventImpl",      
      "NIExtentPoolCreatedEventImpl",
      "NIExtentPoolDeletedEventImpl",
      "NIExtentPoolChangedEventImpl",      
      "NIVolumeCreatedEventImpl",
      "NIVolumeDeletedEventImpl",
      "NIVolumeChangedEventImpl",
      "NIVolumeDataStateChangeEventImpl",      
      "NIVolumeGroupCreatedEventImpl",
      "NIVolumeGroupDeletedEventImpl",
      "NIVolumeGroupChangedEventImpl",      
      "NIAddressGroupCreatedEventImpl",
      "NIAddressGroupDeletedEventImpl",
      "NIAddressGroupChangedEventImpl",
      "NISCSIHostPortCreatedEventImpl",
      "NISCSIHostPortDeletedEventImpl",
      "NISCSIHostPortChangedEventImpl",      
      "NIStoragePlexChangedEventImpl",
      "NIStorageFacilityChangedEventImpl",
      "NIESSChangedEventImpl",
      "NIStorageServerChangedEventImpl",      
      "NILSSCreatedEventImpl",
      "NILSSDeletedEventImpl",
      "NILSSChangedEventImpl",      
      "NIAuxVolumeCreatedEventImpl",
      "NIAuxVolumeDeletedEventImpl",
      "NIAuxVolumeChangedEventImpl",
      "NIAuxVolumeDataStateChangeEventImpl",      
      "NIResourceGroupCreatedEventImpl",
      "NIResourceGroupDeletedEventImpl",
      "NIResourceGroupChangedEventImpl",      
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIFRUCreatedEventImpl",
      "NIFRUDeletedEventImpl",
      "NIFRUChangedEventImpl",
      "NIStorageServerStatusEventImpl",      
      "NIPPRCPairCreatedEventImpl",
      "NIPPRCPairChangedEventImpl",
      "NIPPRCPairDeletedEventImpl",
      "NICopyServicesBulkEventHolder",
      "NIPPRCPathCreatedEventImpl",
      "NIPPRCPathDeletedEventImpl",
      "NIPPRCPathChangedEventImpl",
      "NIAsyncPPRCEventHolder",
      "NISessionEventHolder",
      "NIFlashCopyCreatedEventImpl",
      "NIFlashCopyDeletedEventImpl",
      "NIFlashCopyCompletedEventImpl",
      
      /* QUOTA Events */
      "NIRepositoryFullEventImpl",
      /* NI Event Lost Event */
      "NIEventLostEventImpl"
  };

  /**
   * Event type IDs, one for each entry of eventClasses at the same index.
   */
  private static final int eventTypeIDs[] = {
      69, 70, 71, 73, 74, 75, 77, 78, 79, 81, 82, 83, 85, 86, 87, 84, 89, 90,
      91, 93, 94, 95, 101, 102, 103, 111, 115, 119, 123, 125, 126, 127, 209, 210,
      211, 208, 213, 214, 215, 129, 130, 131, 137, 138, 139, 65, 66, 67, 149, 150,
      151, 181, 182, 183, 153, 154, 155, 169, 170, 171, 189, 190, 191, 136, 144, 145,
      146, 147, 148, 149, 150, 151, 152, 160, 161, 162, 192, 281
  };

  public NIEventFactoryBuilder() throws IllegalArgumentException
  {
    // The two tables are matched by index, so a length mismatch would pair type IDs with the wrong
    // classes.
    if (eventClasses.length != eventTypeIDs.length)
    {
      throw (new IllegalArgumentException());
    }
  }
  
  /**
   * Returns the singleton NIEventFactory, building it on first use.
   * Each event type is registered with the no-argument constructor of its
   * event class. Returns null if an event class cannot be loaded.
   */
  public static NIEventFactory create() 
  {
    // Later calls return the same instance and never rebuild the map. A failed build leaves
    // eventFactory null, so the next call tries again.
    if (eventFactory != null) {
      return eventFactory;
    }
    
    final HashMap map = new HashMap();
    
    try
    {
      // Several IDs appear more than once in eventTypeIDs (for example 149, 150 and 151 occur both
      // among the FRU entries and for the PPRC path classes). Each later entry replaces the
      // earlier one in the map under the same key, so the last class listed for an ID wins.
      for (int i = 0; i < eventTypeIDs.length; i++)
      {
        // Create the event type string constant
        String typeStr = Integer.toString(eventTypeIDs[i]);

        // Add the event type to the list
        NIEventType.add(typeStr);

        // NIEventType.add has already run for this ID, so a failure later in this loop can leave
        // the type registered without a factory entry.
        NIEventFactoryElement element = new NIEventFactoryElement();
        
        // Set the event type
        NIEventType type = new NIEventType(typeStr);
        element.setEventType(type);

        // Create the class to be instantiated
        Class c;
        
        // All event types except the event lost event are defined in the
        // com.ibm.storage.ess.ni.event.extensions package.
        if (eventTypeIDs[i] != EventLost)
          c = Class.forName(EVENT_EXT_PATH + eventClasses[i]);
        else
          c = Class.forName(EVENT_PATH + eventClasses[i]);

        // Set the empty constructor to be used for instantiation.
        Constructor constructor = c.getConstructor();
        element.setConstructor(constructor);

        // Keys are the decimal string of the ID, for example 281 becomes "281", not the int value.
        map.put(typeStr, element);
      } // end for
    }
    catch (Exception e)
    {
      logger.throwable(e);  // This is an error that should never happen and if it does must be know about.
      // Any single class that cannot be loaded makes the whole factory unavailable; callers must
      // handle a null result.
      return null;
    }
    
    // Assigned only after the map is complete, so a partial map is never published through
    // eventFactory.
    eventFactory = new NIEventFactory();
    eventFactory.setFactoryMap(map);
    return eventFactory;

  } // create
  // Singleton
  private static NIEventFactory eventFactory = null;
  
  /*
   * The primary purpose of this toString is to provide a method by which a
   * person can verify that the factory is properly populated
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("NIEventFactoryBuilder\n");

    sb.append("NI Event Types/Classes:  \n");
    // Prints every table entry, duplicates included, so an ID listed twice shows up here even
    // though only its last class is kept in the factory.
    for (int i = 0; i < eventClasses.length; i++)
    {
      sb.append("   " + eventTypeIDs[i] + " / " + eventClasses[i] + "\n");
    }

    return (sb.toString());
  }
} // NIEventFactoryBuilder
