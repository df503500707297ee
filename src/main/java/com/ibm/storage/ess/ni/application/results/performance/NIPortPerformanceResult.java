package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

import java.util.Calendar;

/**
* Represents the results for the NIPortPerformance object
* 
*/
public interface NIPortPerformanceResult extends NIResult
{
   
   
   /**
    * Indicates that the IO port is not operational.
    */    
   public static final byte LINK_NOT_OPERATIONAL=0;
   
   /**
    * Indicates that the IO port is running at 1Gbs for ESCON
    */
   public static final byte LINK_SPEED_ESCON=1;
   
   /**
    * Indicates that the IO port is running at 1Gbs for Fibre Channel.
    */
   public static final byte LINK_SPEED_FC_1GB=2;
   
   /**
    * Indicates that the IO port is running at 2Gbs for Fibre Channel.
    */
   
   public static final byte LINK_SPEED_FC_2GB=3;
   
   /**
    * Indicates that the IO port is running at 4Gbs for Fibre Chanell.
    */
   public static final byte LINK_SPEED_FC_4GB=4;
   
   /**
    * Indicates that the IO port is running at 8Gbs for Fibre Chanell.
    */
   public static final byte LINK_SPEED_FC_8GB=5;
   
   /**
    * Indicates that the IO port is running at 16Gbs for Fibre Chanell.
    */
   public static final byte LINK_SPEED_FC_16GB=6;
   
   /**
    * Indicates that the IO port is running at 10Gbs for Fibre Chanell over Ethernet. 
    */
   public static final byte LINK_SPEED_FC_10GB_OVER_ETHERNET=16;
   
   /**
    * Indicates that the CPU busy data is from the average for all ranks
    */
   public static final int CPU_BUSY_SCOPE_AVERAGE=1;
   
   /**
    * Indicates that the CPU busy data is dedicated for this port
    */
   public static final int CPU_BUSY_SCOPE_DEDICATED=2;
 
   
   /**
    * Returns the I/O Port with counters and performance data
    * for an I/O port.  
    * Must not be null.
    * 
    * @return The I/O port for the returned counters.
    *  
    * @see com.ibm.storage.ess.ni.identifiers.NIIOPortID
    */
   public NIIOPortID getIOPort();
   
   /**
    * Returns the link type of the connected FC cable. Possible values are not operational or the actual speed of the connection.
    * 
    * @return the link type for this IO port. 
    * <ul>
    * <li>{@link #LINK_NOT_OPERATIONAL}</li>
    * <li>{@link #LINK_SPEED_ESCON}</li>
    * <li>{@link #LINK_SPEED_FC_1GB}</li>
    * <li>{@link #LINK_SPEED_FC_2GB}</li>
    * <li>{@link #LINK_SPEED_FC_4GB}</li>
    * <li>{@link #LINK_SPEED_FC_8GB}</li>
    * <li>{@link #LINK_SPEED_FC_16GB}</li>
    * <li>{@link #LINK_SPEED_FC_10GB_OVER_ETHERNET}</li>
    * </ul> 
    */
   public byte getLinkType();
   
   /**
    * This is the increment in bytes for I/O and data performance numbers.
    * 
    * @return the byte increment from the returned performance count data.
    */
   public byte getByteIncrement();   
   
   /**
    * This is the time in seconds increment time for data transfer and I/O operations.
    * 
    * @return the seconds increment time for data transfer and I/o operations.
    */
   public byte getTimeIncrement();   
   
   /**
    * The current value of this represents the total amount of bytes read since the last restart of the I/O Port.
    * 
    * @return the total amount of bytes read for data transfer and I/o operations.
    */
   public long getECKDBytesRead();
   
   /**
    * The current value of this represents the total amount of bytes written since the last restart of the I/O Port.
    * 
    * @return total amount of bytes written for data transfer and I/o operations.
    */
   public long getECKDBytesWrite();
   
   /**
    * The current value of this represents the total amount of ECKD read operations since the last restart of the I/O Port.
    * 
    * @return total amount of ECKD read operations.
    */
   public long getECKDReadOperations();
   
   /**
    * The current value of this represents the total amount of ECKD write operations since the last restart of the I/O Port.
    * 
    * @return total amount of ECKD write operations.
    */
   public long getECKDWriteOperations();
   
   /**
    * The current value of this represents the total amount of time in milliseconds that read operations take since the last restart of the I/O Port.
    * 
    * @return total amount of time in milliseconds for ECKD read operations.
    */
   public long getECKDAccumulatedReadTime();
   
   /**
    * The current value of this represents the total amount of time in milliseconds that write operations take since the last restart of the I/O Port.
    * 
    * @return total amount of time in milliseconds for ECKD write operations.
    */
   public long getECKDAccumulatedWriteTime();
   
   /** 
    * The current value of this represents the total amount of bytes sent for PPRC operations since the last restart of the I/O Port.
    * 
    * @return total amount of bytes sent for PPRC operations.
    */
   public long getPPRCBytesSend();
   
   /** 
    * The current value of this represents the total amount of bytes received for PPRC operations since the last restart of the I/O Port.
    * 
    * @return total amount of bytes received PPRC operations.
    */
   public long getPPRCBytesReceived();
   
   /**
    * The current value of this represents the total amount of PPRC send operations since the last restart of the I/O Port.
    * 
    * @return total amount of PPRC send operations. 
    */
   public long getPPRCSendOperations();     
   
   /** 
    * The current value of this represents the total amount of received PPRC operations since the last restart of the I/O Port.
    * 
    * @return total amount of PPRC received operations.
    */
   public long getPPRCReceivedOperations();     
   
   /** 
    * The current value of this represents the total time in milliseconds or microseconds for the accumulation of sending PPRC operations since the last restart of the I/O Port. 
    * 
    * @return total time of the accumulation of sending PPRC operations.
    */
   public long getPPRCSendTimeAccumulated();
   
   /** 
    * The current value of this represents the total time in milliseconds or microseconds for the accumulation of receiving PPRC operations since the last restart of the I/O Port. 
    * 
    * @return total time of the accumulation of receiving PPRC operations.
    */
   public long getPPRCReceivedTimeAccumulted();
   
   /**
    * The current value of this represents the total amount of bytes read for a SCSI operation since the last restart of the I/O Port.
    * 
    * @return total amount of bytes read for a SCSI operation.
    */
   public long getSCSIBytesRead();
   
   /**
    * The current value of this represents the total amount of bytes written for a SCSI operation since the last restart of the I/O Port.
    * 
    * @return total amount of bytes written for a SCSI operation.
    */
   public long getSCSIBytesWrite();
   
   /**
    * The current value of this represents the total amount of SCSI read operations since the last restart of the I/O Port.
    * 
    * @return total amount of SCSI read operations.
    */
   public long getSCSIReadOperations();
   
   /**
    * The current value of this represents the total amount of SCSI Write operations since the last restart of the I/O Port.
    * 
    * @return total amount of SCSI write operations.
    */
   public long getSCSIWriteOperations();
   
   /**
    * The current value of this represents the total amount of time in milliseconds that SCSI read operations take since the last restart of the I/O Port.
    * 
    * @return total amount of time in milliseconds for SCSI read operations. 
    */
   public long getSCSIReadTimeAccumlated();
   
   /**
    * The current value of this represents the total amount of time in milliseconds that SCSI write operations take since the last restart of the I/O Port.
    * 
    * @return total amount of time in milliseconds for SCSI write operations.
    */
   public long getSCSIWriteTimeAccumlated();
   
   /**
    * The current  time in the Calendar format.
    * 
    * @return current time in Calendar format of the count data.
    */
   public Calendar getTime();
   
   /**
    * The current value of this represents the total amount of Link failures since the last restart of the I/O Port.
    * 
    * @return total amount of Link failures.
    */
   public long getFCLinkFailureErrorCount();
   
   /**
    * The current value of this represents the total amount of Loss of Sync since the last restart of the I/O Port.
    * 
    * @return total amount of Loss of Sync.
    */
   public long getFCLossSynErrorCount();
   
   /**
    * The current value of this represents the total amount of Loss of Signal since the last restart of the I/O Port.
    * 
    * @return total amount of Loss of Signal.
    */
   public long getFCLossSignalErrorCount();
   
   /**
    * The current value of this represents the total amount of Primitive Sequence Protocol Errors since the last restart of the I/O Port.
    * 
    * @return total amount of Primitive Sequence Protocol Errors.
    */
   public long getFCPrimSequenceErrorCount();
   
   /**
    * The current value of this represents the total amount of Invalid Transmission Words since the last restart of the I/O Port.
    * 
    * @return total amount of Invalid Transmission Words.
    */
   public long getFCInvalidTransWordCount();
   
   /**
    * The current value of this represents the total amount of CRC errors since the last restart of the I/O Port.
    * 
    * @return total amount of CRC errors.
    */
   public long getFCCRCErrorCount();
   
   /**
    * The current value of this represents the total amount of Link Resets Sent since the last restart of the I/O Port.
    * 
    * @return total amount of Link Resets Sent.
    */
   public long getFCLRSentCount();
   
   /**
    * The current value of this represents the total amount of Link Resets Received since the last restart of the I/O Port.
    * 
    * @return total amount of Link Resets Received.
    */
   public long getFCLRReceivedCount();
   
   /**
    * The current value of this represents the total amount of Illegal Frames since the last restart of the I/O Port.
    * 
    * @return total amount of Illegal Frames.
    */
   public long getFCIllegalFrameCount();
   
   /**
    * The current value of this represents the total amount of Out Of Order Frames since the last restart of the I/O Port.
    * 
    * @return total amount of Out Of Order Frames.
    */
   public long getFCOutOfOrderDataCount();
   
   /**
    * The current value of this represents the total amount of Out Of Order ACK Frames since the last restart of the I/O Port.
    * 
    * @return total amount of Out Of Order ACK Frames.
    */
   public long getFCOutOfOrderACKCount();
   
   /**
    * The current value of this represents the total amount of Duplicate Frames since the last restart of the I/O Port.
    * 
    * @return total amount of Duplicate Frames.
    */
   public long getFCDupFrameCount();
   
   /**
    * The current value of this represents the total amount of Invalid Relative Offset Frames since the last restart of the I/O Port.
    * 
    * @return total amount of Invalid Relative Offset Frames.
    */
   public long getFCInvalidRelativeOffCount();
   
   
   /**
    * The current value of this represents the total amount of Sequence Timeout Frames received since the last restart of the I/O Port.
    * 
    * @return total amount of Sequence Timeout Frames received.
    */
   public long getFCSequenceTimeoutCount();
   
   /**
    * The current value of this represents the total amount of Bit Error Rates it received since the last restart of the I/O Port.
    * 
    * @return total amount of Bit Error Rates.
    */
   public long getFCBitErrorRateCount();
   
   /**
    * The current value of this represents the total time the Rec_Buffer_Zero_TPL_Count received since the last restart of the I/O Port.
    * 
    * @return total value of Rec_Buffer_Zero_TPL_Count.
    */
   public long getFCRecBufferZeroCount();
   
   
   /**
    * The current value of this represents the total time the Snd_Buffer_Zero_TPL_Count received since the last restart of the I/O Port.
    * 
    * @return total value of Snd_Buffer_Zero_TPL_Count.
    */
   public long getFCSndBufferZeroCount();
   
   /**
    * The current value of this represents the total time the Exchange High Count received since the last restart of the I/O Port.
    * 
    * @return total value of Exchange High Count.
    */
   public long getFCExchHighCount();
   
   /**
    * The current value of this represents the total amount of Queue Fulls received since the last restart of the I/O Port.
    * 
    * @return total amount of Queue Fulls.
    */
   public long getFCQFullBusyCount();
   
   /**
    * The current value of this represents the total amount of Exchange Overruns received since the last restart of the I/O Port.
    * 
    * @return total amount of Exchange Overruns.
    */
   public long getFCExchOverrunCount();
   
   /**
    * The current value of this represents the total amount of Number of ABTS received since the last restart of the I/O Port.
    * @return total amount of Number of ABTS.
    */
   public long getFCAbortRecCount();

   
   /**
    * The current value of this represents the total amount of Power Level SFP received since the last restart of the I/O Port.
    * 
    * @return total amount of Power Level SFP
    */
   public long getFCPowerLevSFPRecCount();

   /**
    * The current value of this represents the total amount of Power Level SFP sent since the last restart of the I/O Port.
    * 
    * @return total amount of Power Level SFP
    */
   public long getFCPowerLevSFPSndCount();
   
   /**
    * Returns the amount of utilization the current port is placed on the firmware.
    * 
    * @return the utilization on the respective Ranks.
    */
   public byte getCPUUtilize();
   
   /**
    * Returns the scope for dedicated for this port or average for all ranks
    * If this is for the average of all ranks, it may spread the utilization across
    * many ports.
    * 
    * @return CPU busy scope
    */
   public int getCPUBusyScope();
   
   
   
    
}
