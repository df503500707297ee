/*
 * Holds one snapshot of per-port performance and error counters, alongside the success flag and
 * code kept by the inherited result base. Fields are private and only the two constructors assign
 * them, so after construction an instance changes only through the Calendar it hands out. The full
 * constructor copies every counter, the link and increment bytes, the CPU figures and a
 * caller-supplied Calendar; the error constructor records only the port, the code and the current
 * time, leaving every metric at its zero default. The getters return fields unchanged, and
 * toString formats them all into a multi-line report that ends with the stored time.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This is the concrete implementation for NIPortPerformanceResult.
 */
public class NIPortPerformanceResultImpl 
    extends NIResultImpl 
    implements NIPortPerformanceResult,Serializable 
{

    /**
     * Both constructors assign the port, but the full constructor stores whatever it is given,
     * including null, which toString then prints as "null".
     */
    private NIIOPortID IOPort = null;

    /**
     * Only the full constructor assigns this, so a result built by the error constructor reports 0
     * here; the same holds for every metric field below.
     */
    private byte linkType = 0;

    /**
     * Both increments are stored and reported exactly as passed; nothing in this class applies
     * them to the counters, so any scaling is left to the reader.
     */
    private byte byteIncrement = 0;

    private byte timeIncrement = 0;

    /**
     * Each of the ECKD, PPRC and SCSI groups keeps bytes, operation counts and accumulated times
     * as separate longs, so averages must be derived by the caller; for example, 8192 bytes over 4
     * reads gives 2048 bytes per read, and a count of 0 must be checked before dividing.
     */
    private long ECKDBytesRead = 0;

    private long ECKDBytesWrite = 0;

    private long ECKDReadOperations = 0;

    private long ECKDWriteOperations = 0;

    private long ECKDAccumulatedReadTime = 0;

    private long ECKDAccumulatedWriteTime = 0;

    private long PPRCBytesSend = 0;

    private long PPRCBytesReceived = 0;

    private long PPRCSendOperations = 0;

    private long PPRCReceivedOperations = 0;

    private long PPRCSendTimeAccumulated = 0;

    private long PPRCReceivedTimeAccumulted = 0;

    private long SCSIBytesRead = 0;

    private long SCSIBytesWrite = 0;

    private long SCSIReadOperations = 0;

    private long SCSIWriteOperations = 0;

    private long SCSIReadTimeAccumlated = 0;

    private long SCSIWriteTimeAccumlated = 0;

    /**
     * The Fibre Channel error counters are copied verbatim as longs; no difference against an
     * earlier snapshot is computed here, so a rate needs two results subtracted by the caller.
     */
    private long FCLinkFailureErrorCount = 0;

    private long FCLossSynErrorCount = 0;

    private long FCLossSignalErrorCount = 0;

    private long FCPrimSequenceErrorCount = 0;

    private long FCInvalidTransWordCount = 0;

    private long FCCRCErrorCount = 0;

    private long FCLRSentCount = 0;

    private long FCLRReceivedCount = 0;

    private long FCIllegalFrameCount = 0;

    private long FCOutOfOrderDataCount = 0;

    private long FCOutOfOrderACKCount = 0;

    private long FCDupFrameCount = 0;

    private long FCInvalidRelativeOffCount = 0;

    private long FCSequenceTimeoutCount = 0;

    private long FCBitErrorRateCount = 0;

    private long FCRecBufferZeroCount = 0;

    private long FCSndBufferZeroCount = 0;

    private long FCExchHighCount = 0;

    private long FCQFullBusyCount = 0;

    private long FCExchOverrunCount = 0;

    private long FCAbortRecCount = 0;

    private long FCPowerLevSFPRecCount = 0;

    private long FCPowerLevSFPSndCount = 0;

    /**
     * A signed byte, so only -128 to 127 can be held; toString appends a percent sign to it.
     */
    private byte CPUUtilize = 0;

    /**
     * Stored and printed as a plain int with no unit attached.
     */
    private int CPUBusyScope = 0;

    /**
     * Stays null until a constructor runs; toString calls getTime on it, so an instance built with
     * a null Calendar throws NullPointerException when formatted.
     */
    private Calendar calendar = null;

    /**
     * Pinning the value to 1 stops the JVM from deriving one from the class shape, so streams
     * written before a compatible field change still deserialize; incompatible changes such as
     * changing a field's type still fail under Java serialization rules.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor to set the NIOPortID, linkType, time stamp and
     * all performance metrics as well as success and error code.
     * @param newlinkType
     * @param newcalendar
     * @param newioport
     * @param newbyteIncrement
     * @param newtimeIncrement
     * @param newECKDBytesRead
     * @param newECKDReadOperations
     * @param newECKDBytesWrite
     * @param newECKDWriteOperations
     * @param newECKDAccumulatedReadTime
     * @param newECKDAccumulatedWriteTime
     * @param newSCSIBytesRead
     * @param newSCSIReadOperations
     * @param newSCSIBytesWrite
     * @param newSCSIWriteOperations
     * @param newPPRCBytesReceived
     * @param newPPRCBytesSend
     * @param newPPRCSendOperations
     * @param newPPRCReceivedOperations
     * @param newPPRCSendAccTime
     * @param newPPRCReceivedOpAccTime
     * @param newSCSIReadTimeAccumlated
     * @param newSCSIWriteTimeAccumlated
     * @param newFCLinkFailureErrorCount
     * @param newFCLossSynErrorCount
     * @param newFCLossSignalErrorCount
     * @param newFCPrimSequenceErrorCount
     * @param newFCInvalidTransWordCount
     * @param newFCCRCErrorCount
     * @param newFCLRSentCount
     * @param newFCLRReceivedCount
     * @param newFCIllegalFrameCount
     * @param newFCOutOfOrderDataCount
     * @param newFCOutOfOrderACKCount
     * @param newFCDupFrameCount
     * @param newFCInvalidRelativeOffCount
     * @param newFCSequenceTimeoutCount
     * @param newFCBitErrorRateCount
     * @param newFCRecBufferZeroCount
     * @param newFCSndBufferZeroCount
     * @param newFCExchHighCount
     * @param newFCQFullBusyCount
     * @param newFCExchOverrunCount
     * @param newFCAbortRecCount
     * @param newFCPowerLevSFPRecCount
     * @param newFCPowerLevSFPSndCount
     * @param newCPUBusyScope
     * @param newCPUUtilize
     * @param newSuccess
     * @param newCode
     */

    public NIPortPerformanceResultImpl(
        byte newlinkType,
        Calendar newcalendar,
        NIIOPortID newioport,
        byte newbyteIncrement,
        byte newtimeIncrement,
        long newECKDBytesRead,
        long newECKDReadOperations,
        long newECKDBytesWrite,
        long newECKDWriteOperations,
        long newECKDAccumulatedReadTime,
        long newECKDAccumulatedWriteTime,
        long newSCSIBytesRead,
        long newSCSIReadOperations,
        long newSCSIBytesWrite,
        long newSCSIWriteOperations,
        long newPPRCBytesReceived,
        long newPPRCBytesSend,
        long newPPRCSendOperations,
        long newPPRCReceivedOperations,
        long newPPRCSendAccTime,
        long newPPRCReceivedOpAccTime,
        long newSCSIReadTimeAccumlated,
        long newSCSIWriteTimeAccumlated,
        long newFCLinkFailureErrorCount,
        long newFCLossSynErrorCount,
        long newFCLossSignalErrorCount,
        long newFCPrimSequenceErrorCount,
        long newFCInvalidTransWordCount,
        long newFCCRCErrorCount,
        long newFCLRSentCount,
        long newFCLRReceivedCount,
        long newFCIllegalFrameCount,
        long newFCOutOfOrderDataCount,
        long newFCOutOfOrderACKCount,
        long newFCDupFrameCount,
        long newFCInvalidRelativeOffCount,
        long newFCSequenceTimeoutCount,
        long newFCBitErrorRateCount,
        long newFCRecBufferZeroCount,
        long newFCSndBufferZeroCount,
        long newFCExchHighCount,
        long newFCQFullBusyCount,
        long newFCExchOverrunCount,
        long newFCAbortRecCount,
        long newFCPowerLevSFPRecCount,
        long newFCPowerLevSFPSndCount,
        int newCPUBusyScope,
        byte newCPUUtilize,
        boolean newSuccess,
        long newCode)
    {
        // The superclass call must come first in a Java constructor; it receives the success flag
        // and code that toString later reads back through getCode.
        super(newSuccess,newCode);
        // The parameter order differs from the field order in places: read operations come before
        // bytes written, PPRC bytes received before bytes sent, and CPU busy scope before
        // utilization. Almost all parameters are long, so a swapped argument still compiles and
        // lands silently in the wrong field; check call sites position by position against this
        // list.
        linkType =
            newlinkType;
        calendar =
            newcalendar;
        IOPort =
            newioport;
        byteIncrement =
            newbyteIncrement;
        timeIncrement =
            newtimeIncrement;
        ECKDBytesRead =
            newECKDBytesRead;
        ECKDReadOperations =
            newECKDReadOperations;
        ECKDBytesWrite =
            newECKDBytesWrite;
        ECKDWriteOperations =
            newECKDWriteOperations;
        ECKDAccumulatedReadTime =
            newECKDAccumulatedReadTime;
        ECKDAccumulatedWriteTime =
            newECKDAccumulatedWriteTime;
        SCSIBytesRead =
            newSCSIBytesRead;
        SCSIReadOperations =
            newSCSIReadOperations;
        SCSIBytesWrite =
            newSCSIBytesWrite;
        SCSIWriteOperations =
            newSCSIWriteOperations;
        PPRCBytesReceived =
            newPPRCBytesReceived;
        PPRCBytesSend =
            newPPRCBytesSend;
        PPRCSendOperations =
            newPPRCSendOperations;
        PPRCReceivedOperations =
            newPPRCReceivedOperations;
        // The two PPRC time parameters are named differently from the fields they fill; the
        // mapping is fixed by these assignments, not by the names.
        PPRCSendTimeAccumulated =
            newPPRCSendAccTime;
        PPRCReceivedTimeAccumulted =
            newPPRCReceivedOpAccTime;
        SCSIReadTimeAccumlated =
            newSCSIReadTimeAccumlated;
        SCSIWriteTimeAccumlated =
            newSCSIWriteTimeAccumlated;
        FCLinkFailureErrorCount =
            newFCLinkFailureErrorCount;
        FCLossSynErrorCount =
            newFCLossSynErrorCount;
        FCLossSignalErrorCount =
            newFCLossSignalErrorCount;
        FCPrimSequenceErrorCount =
            newFCPrimSequenceErrorCount;
        FCInvalidTransWordCount =
            newFCInvalidTransWordCount;
        FCCRCErrorCount =
            newFCCRCErrorCount;
        FCLRSentCount =
            newFCLRSentCount;
        FCLRReceivedCount =
            newFCLRReceivedCount;
        FCIllegalFrameCount =
            newFCIllegalFrameCount;
        FCOutOfOrderDataCount =
            newFCOutOfOrderDataCount;
        FCOutOfOrderACKCount =
            newFCOutOfOrderACKCount;
        FCDupFrameCount =
            newFCDupFrameCount;
        FCInvalidRelativeOffCount =
            newFCInvalidRelativeOffCount;
        FCSequenceTimeoutCount =
            newFCSequenceTimeoutCount;
        FCBitErrorRateCount =
            newFCBitErrorRateCount;
        FCRecBufferZeroCount =
            newFCRecBufferZeroCount;
        FCSndBufferZeroCount =
            newFCSndBufferZeroCount;
        FCExchHighCount =
            newFCExchHighCount;
        FCQFullBusyCount =
            newFCQFullBusyCount;
        FCExchOverrunCount =
            newFCExchOverrunCount;
        FCAbortRecCount =
            newFCAbortRecCount;
        FCPowerLevSFPRecCount =
            newFCPowerLevSFPRecCount;
        FCPowerLevSFPSndCount =
            newFCPowerLevSFPSndCount;            
        // The CPU values are the last two metric parameters, in the order busy scope and then
        // utilization, even though the fields are declared the other way round.
        CPUBusyScope = newCPUBusyScope;
        CPUUtilize = newCPUUtilize;
    }

    /**
     * Constructor to set the NIOPortID, the current time stamp
     * and the error code of an unsuccessful result.
     * @param newcode
     * @param newNIIOPortID
     */
    public NIPortPerformanceResultImpl(
        long newcode,
        NIIOPortID newNIIOPortID)
    {
        // This constructor always reports failure; only the code comes from the caller.
        super(false, newcode);
        // Storing the port lets getIOPort identify a failed result in the same way as a successful
        // one.
        IOPort =  newNIIOPortID;
        // Takes the current time in the default zone and locale, so toString never finds a null
        // calendar for results built here. All counters stay 0, for example "Link Type = 0" and
        // "ECKD Bytes Read = 0" in the report.
        calendar = Calendar.getInstance();
    }
    
  

    /* Obtains the NIIOPortID of the particular
     * instance
     * @return NIIOPortID
     */
    public NIIOPortID getIOPort()
    {
        // Returns the stored reference; with the full constructor this can be null if null was
        // passed.
        return IOPort;
    }
    
    /*
     * Returns the value indicating the type of the link.
     */
    public byte getLinkType()
    {
        // Returns the raw byte as passed in, or 0 for a failed result; no meaning is decoded from
        // it here.
        return linkType;
    }

    public byte getByteIncrement()
    {
        return byteIncrement;
    }

    public byte getTimeIncrement()
    {
        return timeIncrement;
    }

    public long getECKDBytesRead()
    {
        return ECKDBytesRead;
    }

    public long getECKDBytesWrite()
    {

        return ECKDBytesWrite;
    }

    public long getECKDReadOperations()
    {

        return ECKDReadOperations;
    }

    public long getECKDWriteOperations()
    {
        return ECKDWriteOperations;
    }

    public long getECKDAccumulatedReadTime()
    {
        // Accumulated times are returned as stored; this class attaches no unit to them.
        return ECKDAccumulatedReadTime;
    }

    public long getECKDAccumulatedWriteTime()
    {
        return ECKDAccumulatedWriteTime;
    }

    public long getPPRCBytesSend()
    {
        return PPRCBytesSend;
    }

    public long getPPRCBytesReceived()
    {
        return PPRCBytesReceived;
    }

    public long getPPRCSendOperations()
    {
        return PPRCSendOperations;
    }

    public long getPPRCReceivedOperations()
    {
        return PPRCReceivedOperations;
    }

    public long getPPRCSendTimeAccumulated()
    {
        return PPRCSendTimeAccumulated;
    }

    public long getPPRCReceivedTimeAccumulted()
    {
        return PPRCReceivedTimeAccumulted;
    }

    public long getSCSIBytesRead()
    {
        return SCSIBytesRead;
    }

    public long getSCSIBytesWrite()
    {
        return SCSIBytesWrite;
    }

    public long getSCSIReadOperations()
    {
        return SCSIReadOperations;
    }

    public long getSCSIWriteOperations()
    {
        return SCSIWriteOperations;
    }

    public long getSCSIReadTimeAccumlated()
    {
        return SCSIReadTimeAccumlated;
    }

    public long getSCSIWriteTimeAccumlated()
    {
        return SCSIWriteTimeAccumlated;
    }

    public Calendar getTime()
    {
        // Returns the stored Calendar itself rather than a copy, so a caller that calls set or add
        // on it changes the time this result reports, including in toString.
        return calendar;
    }

    public long getFCLinkFailureErrorCount()
    {
        return FCLinkFailureErrorCount;
    }

    public long getFCLossSynErrorCount()
    {
        return FCLossSynErrorCount;
    }

    public long getFCLossSignalErrorCount()
    {
        return FCLossSignalErrorCount;
    }

    public long getFCPrimSequenceErrorCount()
    {
        return FCPrimSequenceErrorCount;
    }

    public long getFCInvalidTransWordCount()
    {
        return FCInvalidTransWordCount;
    }

    public long getFCCRCErrorCount()
    {
        return FCCRCErrorCount;
    }

    public long getFCLRSentCount()
    {
        return FCLRSentCount;
    }

    public long getFCLRReceivedCount()
    {
        return FCLRReceivedCount;
    }

    public long getFCIllegalFrameCount()
    {
        return FCIllegalFrameCount;
    }

    public long getFCOutOfOrderDataCount()
    {
        return FCOutOfOrderDataCount;
    }

    public long getFCOutOfOrderACKCount()
    {
        return FCOutOfOrderACKCount;
    }

    public long getFCDupFrameCount()
    {
        return FCDupFrameCount;
    }

    public long getFCInvalidRelativeOffCount()
    {
        return FCInvalidRelativeOffCount;
    }

    public long getFCSequenceTimeoutCount()
    {
        return FCSequenceTimeoutCount;
    }

    public long getFCBitErrorRateCount()
    {
        return FCBitErrorRateCount;
    }

    public long getFCRecBufferZeroCount()
    {
        return FCRecBufferZeroCount;
    }

    public long getFCSndBufferZeroCount()
    {
        return FCSndBufferZeroCount;
    }

    public long getFCExchHighCount()
    {
        return FCExchHighCount;
    }

    public long getFCQFullBusyCount()
    {
        return FCQFullBusyCount;
    }

    public long getFCExchOverrunCount()
    {
        return FCExchOverrunCount;
    }

    public long getFCAbortRecCount()
    {
        return FCAbortRecCount;
    }

    public long getFCPowerLevSFPRecCount()
    {
        return FCPowerLevSFPRecCount;
    }

    public long getFCPowerLevSFPSndCount()
    {
        return FCPowerLevSFPSndCount;
    }

    public byte getCPUUtilize()
    {
        // The byte is returned as stored, so a value above 127 cannot appear; a failed result
        // returns 0.
        return CPUUtilize;
    }
    
    public int getCPUBusyScope()
    {
        return CPUBusyScope;
    }

    /**
     * User friendly string of
     * NIPortPerformanceResult object.
     */
    public String toString()
    {
        // Label and value pairs are appended in a fixed order that differs from the field and
        // constructor order. The success flag is never printed, only the code, so a failed result
        // shows up as its code followed by zero counters.
        StringBuffer toReturn = new StringBuffer(
                "PERF Port >>>: NIPortPerformanceResult: [");
        // getCode is inherited from the result base class.
        toReturn.append(
            "Error Code : "
        + getCode() +", ");
        // String concatenation calls the port's toString, or writes "null" when the port is null.
        toReturn.append(
            "IOPort ID = "
        + getIOPort()+", ");
        toReturn.append(
            "Link Type = "
        + getLinkType()+", ");
        toReturn.append(
            "Byte Increment = "
        + getByteIncrement()+", ");
        toReturn.append(
            "Time Increment = "
        + getTimeIncrement()+", ");
        toReturn.append(
            "ECKD Bytes Read = "
        + getECKDBytesRead()+", ");
        toReturn.append(
            "ECKD Byte Writes = "
        + getECKDBytesWrite() +", "); 
        toReturn.append(
            "ECKD Read Operations = "
        + getECKDReadOperations()+", "); 
        toReturn.append(
            "ECKD "
        + "Write Operations = "
        + getECKDWriteOperations()+", ");  
        // The newline here ends the first output line; the next append starts with the "PERF Port
        // >>>: " prefix, so most continuation lines can be found by that text.
        toReturn.append(
            "ECKD Accumulated Read Time = "
        + getECKDAccumulatedReadTime()+ "\n");
        toReturn.append(
            "PERF Port >>>: ECKD Accumulated Write Time = "
        + getECKDAccumulatedWriteTime()+", ");                                     
        toReturn.append(
            "PPRC Bytes Send = "
        + getPPRCBytesSend()+", ");  
        toReturn.append(
            "PPRC Bytes Received = "
        + getPPRCBytesReceived() +", ");
        toReturn.append(
            "PPRC Send Operations = "
        + getPPRCSendOperations()+", "); 
        toReturn.append(
            "PPRC Received Operations = "
        + getPPRCReceivedOperations()+", "); 
        toReturn.append(
            "PPRC Send Time Accumulated = "
        + getPPRCSendTimeAccumulated()+", "); 
        toReturn.append(
            "PPRC Received Time Accumulted = "
        + getPPRCReceivedTimeAccumulted()+", ");                     
        toReturn.append(
            "SCSI Bytes Read = "
        + getSCSIBytesRead()+", ");  
        toReturn.append(
            "SCSI Bytes Write = "
        + getSCSIBytesWrite()+", ");  
        toReturn.append(
            "SCSI Read Operations = "
        + getSCSIReadOperations()+", "); 
        toReturn.append(
            "SCSI Write Operations = "
        + getSCSIWriteOperations()+"\n"); 
        toReturn.append(
            "PERF Port >>>: SCSI Read Accumulated Time On Channel = "
        + getSCSIReadTimeAccumlated()+", "); 
        toReturn.append(
            "SCSI Write Accumulated Time On Channel = "
        + getSCSIWriteTimeAccumlated() +", ");                   
        toReturn.append(
            "FC Link Failure Error Count = "
        + getFCLinkFailureErrorCount()+", "); 
        toReturn.append(
            "FC Loss of Synchronization Error Count = "
        + getFCLossSynErrorCount() +", "); 
        toReturn.append(
            "FC Loss of Signal Error Count = "
        + getFCLossSignalErrorCount()+", "); 
        toReturn.append(
            "FC Primitive Sequence Error Count = "
        +getFCPrimSequenceErrorCount()+", ");  
        // The break here is followed by a space, so the next output line starts with " PERF Port
        // >>>: " rather than with the prefix itself.
        toReturn.append(
            "FC Invalid Trans Word Error Count = "
        + getFCInvalidTransWordCount()+"\n ");
        toReturn.append(
            "PERF Port >>>: FC CRC Error Count = "
        + getFCCRCErrorCount()+", "); 
        toReturn.append(
            "FC LR Sent Count = "
        + getFCLRSentCount()+", "); 
        toReturn.append(
            "FC LR Received Count Recovery Count = "
        + getFCLRReceivedCount()+", ");  
        toReturn.append(
            "FC Illegal Frame Count = "
        + getFCIllegalFrameCount()+", "); 
        toReturn.append(
            "FC Out of Order Data Count = "
        + getFCOutOfOrderDataCount()+", "); 
        toReturn.append(
            "FC Out of Order ACK Count = "
        + getFCOutOfOrderACKCount()+", ");                     
        toReturn.append(
            "FC Duplicate Frame Count = "
        + getFCDupFrameCount()+", ");   
        toReturn.append(
            "FC Invalid Relative Offset Count = "
        + getFCInvalidRelativeOffCount()+", ");       
        toReturn.append(
            "FC Sequence Timeout Count = "
        + getFCSequenceTimeoutCount()+", "); 
        // The output line begun after this break has no "PERF Port >>>: " prefix, unlike the other
        // continuation lines, so a search on the prefix misses the buffer-credit and exchange
        // counters that follow.
        toReturn.append(
            "FC Bit Error Rate Count = "
        + getFCBitErrorRateCount()+"\n");                  
        toReturn.append(
            "FC Receive Buffer Zero Credit Count = "
        + getFCRecBufferZeroCount()+", ");  
        toReturn.append(
            "FC Send Buffer Zero Credit Count = "
        + getFCSndBufferZeroCount() +", "); 
        toReturn.append(
            "FC Exchange High Count = "
        + getFCExchHighCount() +", "); 
        toReturn.append(
            "FC Queue Full Busy Count = "
        +getFCQFullBusyCount() +", ");                     
        toReturn.append(
            "FC Exchange Overrun Count = "
        + getFCExchOverrunCount() +", ");  
        toReturn.append(
            "FC Abort Receive Count = "
        + getFCAbortRecCount() +", ");  
        toReturn.append(
            "FC Power Level SFP Receive Count = "
        + getFCPowerLevSFPRecCount() +"\n"); 
        // This last output line carries the SFP send count, the two CPU figures and the timestamp.
        toReturn.append(
            "PERF Port >>>: FC Power Level SFP Send Count = "
        + getFCPowerLevSFPSndCount() +", "); 
        toReturn.append("CPU Percent Busy Scope = " + getCPUBusyScope() +", ");
        // A utilization byte of 42 is written as "CPUUtilize = 42%, ", and a negative byte would
        // print with a minus sign before the percent sign.
        toReturn.append("CPUUtilize = " + getCPUUtilize() +"%, ");
        // Formats the Calendar through Date.toString in the default time zone and closes the
        // bracket opened at the start; a null calendar throws here.
        toReturn.append("Date = " + calendar.getTime()+"]");
        // Returns the accumulated buffer as an immutable String.
        return toReturn.toString();

    }

}
