/*
 * Decodes a fixed-layout binary event record into an ESS resource object and reports which
 * listener types receive the event. extractNIESS moves one running skipSize through the
 * NIByteArray, reading some fields and stepping over others, so each read depends on every earlier
 * step. getListenerTypes builds a static array once, with the NIESSEventListener class ahead of
 * the parent's listener types, and keeps it for all instances.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSEvent;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

public class NIESSEventImpl extends NIEventImpl implements NIESSEvent, NIEventExtractionConstants {
    private static final long serialVersionUID = 1L;
    /**
     * Cached result shared by every instance; stays null until the first getListenerTypes call
     * fills it.
     */
    private static Class[] listenerTypes = null;
    
    public Class[] getListenerTypes(){
        if ( listenerTypes == null ){
            buildListenerTypes();
        }
        return listenerTypes ;
    }
    
    /**
     * The array is one slot longer than the parent's: index 0 gets the listener class and the
     * parent's types move to indexes 1 onward, so 2 parent types yield 3.
     */
    private void buildListenerTypes(){
        Class[] superListenerTypes = super.getListenerTypes();
        listenerTypes = new Class[superListenerTypes.length+1];
        // Loads the listener class by name only while the static field is null, then stores it
        // there for reuse.
        listenerTypes[0]             = niessEventListenerClass != null
                                        ? niessEventListenerClass
                                        : (niessEventListenerClass =
                                             classForName("com.ibm.storage.ess.ni.application.event.extensions.NIESSEventListener")); 
        System.arraycopy(superListenerTypes,0,listenerTypes,1,superListenerTypes.length);
    }
    
    static Class niessEventListenerClass;
    /**
     * Extracts an ESS resource from the event data.
     * @param byteArray
     * @param offset
     * @param hmc
     */
    protected NIESS extractNIESS(NIByteArray byteArray, int offset, boolean hmc)   {	
        //niess
        int skipSize = 0;
        // Every field is read at offset plus skipSize, so adding, removing or resizing any step
        // shifts all later reads; relative to offset, mtms starts at 18, name at 40, serial at 73,
        // description at 90 and the Smart Tier mode at 1500.
        skipSize+=18;
        String mtms = byteArray.extractString(offset+skipSize, NI_MTMS_STRLEN + 1);
        skipSize+=NI_MTMS_STRLEN + 1;

        final int NITYPE_STRLEN = 4;
        String new_mtms = new NIMtmsParser(mtms).getModel();
        // The 4 bytes after mtms are stepped over unread; the model passed on comes from parsing
        // mtms instead.
        skipSize+=NITYPE_STRLEN;
        
        String name = byteArray.extractString(offset+skipSize, NI_SERIAL_NUMBER_STRLEN + 17);
        skipSize+=NI_SERIAL_NUMBER_STRLEN + 17;
        String serialStr = byteArray.extractString(offset+skipSize, NI_SERIAL_NUMBER_STRLEN + 1);
        skipSize+=NI_SERIAL_NUMBER_STRLEN + 1;
        NIESSID essId;
        // A non-empty serial is parsed as hexadecimal, so "1A" gives 26, and non-hex text makes
        // parseLong throw NumberFormatException; an empty one builds the ID from mtms alone.
        if(serialStr.length() > 0)
            essId = new NIESSID(mtms, Long.parseLong(serialStr, 16));
        else
            essId = new NIESSID(mtms);
        
        String desc = byteArray.extractString(offset+skipSize, NI_SERIAL_NUMBER_STRLEN * 16 + 1);
        skipSize+=NI_SERIAL_NUMBER_STRLEN * 16 + 1;
        
        // Steps past 16 * 64 = 1024 unread bytes and 4 more, so redundant is read at 1375 and
        // functional at 1379.
        skipSize+=NI_SERIAL_NUMBER_STRLEN * 64;
        skipSize+=4;
        boolean redundant = byteArray.extractBooleanZeroFalse(offset+skipSize);
        skipSize+=4;
        boolean functional = byteArray.extractBooleanZeroFalse(offset+skipSize);
        skipSize+=4;
        
        NIVolumeGroupID volumeGroupID = new NIVolumeGroupID(essId, byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        
        skipSize+=3 * 4;  //These are also ignored for the moment
        
        skipSize+=4;
        NIESSState essState = NIOptionConverter.toNIESSState(byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        skipSize+=13;
        // Read at 1428: 4 bytes past essState's slot at 1411 plus a 13-byte gap.
        NIESSState cardState = NIOptionConverter.toNIESSState(byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        // Seventeen 4-byte slots, 68 bytes, are skipped here, taking skipSize from 1432 to 1500.
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        skipSize+=4;
        // Smart Tier states
        int smartTierMode = NIMiscConverter.toNISmartTierMode(byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        int smartTierMonitoringMode = NIMiscConverter.toNISmartTierMonitoringMode(byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        
        int flashCopyContainsDataMode = byteArray.extractInt( offset + skipSize);
        boolean flashCopyContainsData = false;
        // Only the exact value 1 sets the flag; 0, 2 or any other value leaves it false.
        if (flashCopyContainsDataMode == 1) {
            flashCopyContainsData = true;
        }
        skipSize += 4;
        int ioPriorityManagementMode = NIMiscConverter.toNiIoPriorityManagementMode(byteArray.extractInt(offset+skipSize));
        skipSize+=4;
        
        // These three values are not taken from the record; the resource always receives 0 for
        // each.
        int reconfigPending = 0;
        int targetConfigPending = 0;
        int pokePending = 0;
       
        return new NIESSImpl(
            essId,
            name, 
            desc,
            redundant, 
            functional,
            volumeGroupID,
            essState,
            cardState,
            new_mtms,
            reconfigPending, targetConfigPending, pokePending,
            0, null , flashCopyContainsData,
            smartTierMode, smartTierMonitoringMode, ioPriorityManagementMode);
    }

    static Class classForName(String className)  {
       
        try
        {
            return Class.forName(className);
            
        }
        catch (ClassNotFoundException classNotFoundexception)
        {
            // A ClassNotFoundException becomes a NoClassDefFoundError carrying it as the cause, so
            // callers handle no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundexception);
        }
    }
}
