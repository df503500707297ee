package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.resource.NIPortMask;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class helps convert between port mask bit index (the index of the
 * corresponding bit in the mask) and Interface ID, which is the combination
 * of enclosure, adapter, and port.
 */

public class NIPortMaskBitIndexConverter 
{
    private static Logger logger = NILoggerFactory.getLogger(NIPortMaskBitIndexConverter.ownClass != null ? NIPortMaskBitIndexConverter.ownClass : (ownClass = loadClass("com.ibm.storage.ess.ni.util.NIPortMaskBitIndexConverter")));
    
    private static final int MASK_SIZE = 384;
    private static final int PORTS_PER_SEGMENT = 4;
    private static final int BITS_PER_SEGMENT = 192;
    private static final int ADAPTERS_PER_ENCLOSURE = 4;
    private static final int PORTS_PER_ENCLOSURE = 16;

    /**
     * This method calculate the bit index of the port in the port mask
	 * based on machine type and interface ID combination.
     * 
     * @param machineType   The machine type which calls this method
     * @param interfaceID  The interface ID of port
     * @return  Port index in the port mask
     */
    public static int getPortMaskBitIndex(String machineType, int interfaceID) 
    {
        // Interface ID layout: enclosure in bits 8-12, adapter in bits 4-7, port in bits 0-3.
        int enclosure = (interfaceID >>> 8) & 0x1F;
        int adapter = (interfaceID >>> 4) & 0xF;
        int port = interfaceID & 0xF;
        
        // On machine type 2107 adapter numbers above 2 close a gap in the numbering;
        // getInterfaceID reverses this for mapped adapters above 1.
        if(machineType.equals("2107") && (adapter > 2)) 
        {
            adapter--;
		}
        
        // ports above 3 are placed in the second segment of the mask
        int index = port + adapter * PORTS_PER_SEGMENT + enclosure * PORTS_PER_ENCLOSURE + (port <= 3 ? 0 : BITS_PER_SEGMENT - PORTS_PER_SEGMENT);
        return index;
	}

    /**
     * This method calculate the interface id of the port in the port mask
     * based on machine type and port index in port mask
     * 
     * @param machineType   The machine type which calls this method
     * @param portIndex   The port index in port mask
     * @return   The interface id of port
     */
    public static int getInterfaceID(String machineType, int portIndex) 
    {
        // Index within its half of the 384-bit mask; the upper half holds ports 4 and above.
        int segmentIndex = portIndex - (portIndex < BITS_PER_SEGMENT? 0: BITS_PER_SEGMENT);

        int enclosure = segmentIndex / PORTS_PER_ENCLOSURE;
        // Each enclosure takes 16 bits of a half, four adapters of four ports each.
        int adapter = segmentIndex % PORTS_PER_ENCLOSURE / ADAPTERS_PER_ENCLOSURE;

        if(machineType.equals("2107") && (adapter > 1)) 
        {
            adapter++;
        }

        // Port 217 maps back as segment 25, enclosure 1, adapter 2 then 3, port 1 + 4 = 5, giving
        // 0x135.
        int port = segmentIndex % PORTS_PER_ENCLOSURE % PORTS_PER_SEGMENT + (portIndex < BITS_PER_SEGMENT? 0: PORTS_PER_SEGMENT);
        int id = (enclosure << 8) + (adapter << 4) + port;
        return id;
	}

    /**
     * This method calculate the list of port which is in the port mask
     * 
     * @param portMask    The port mask after rebate
     * @param ioPortsInTotal The list contains all of the ports in current CEC
     * @return List of port which is in the port mask
     */
    public static List getIOPortList(byte[] portMask, List ioPortsInTotal)
    {
        List ioPortsInRebate = new ArrayList();
        if (ioPortsInTotal != null)
        {
            NIByteArray portMaskArray = new NIByteArray(portMask);
            for (Iterator iter = ioPortsInTotal.iterator(); iter.hasNext();)
            {
                NIIOPort nextPort = (NIIOPort)iter.next();
                int portMaskBitIndex = nextPort.getPortMaskBitIndex();
                // Bit index 217 gives byte 27, bit 1.
                int byteNumber = portMaskBitIndex / 8;
                int bitNumber = portMaskBitIndex % 8;
                
                if (portMaskArray.bitIsSet(byteNumber, bitNumber))
                {
                    ioPortsInRebate.add(nextPort);
                }
            }
        }
        else
        {
            logger.warning("ioPortsInTotal passed in is null");
        }
        
        return ioPortsInRebate;
    }

    /**
     * This method creates the Hex String representation for the portMask
     * 
     * @param     portMask    NIPortMask object which is used to generate the execution string
     * @return    String representation of the port mask
     */
    public static String getPortMaskHexString(NIPortMask portMask) 
    {
        String retString = "";
        
        // An all-enabled mask is written as "FF" once per unit of portMask.size() without walking
        // its ports.
        if (portMask.isAllEnabled())
        {
            for (int i = 0; i < portMask.size(); i++)
            {
                retString += "FF";
            }
        }
        else
        {
            // Other masks are rebuilt as a 2107 mask, so the bit layout of the 2107 mapping is
            // used whatever the source machine type.
            NIPortMask newMask = new NIPortMask("2107");
            for(Iterator i = portMask.getIOPortList().iterator();i.hasNext();)
            {
                newMask.add((NIIOPort)i.next());
            }
            retString = newMask.toString();
        }
        return retString;
    }
    /*
     * looks up a class by name, reporting a missing class as NoClassDefFoundError
     */
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }
    static Class ownClass;
}
