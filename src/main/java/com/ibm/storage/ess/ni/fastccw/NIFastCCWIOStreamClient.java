/*
 * Presents an internal fast CCW service as a blocking byte stream. The constructor starts a
 * background reader that keeps reading from the service, drops repeated sequence numbers,
 * acknowledges each accepted item and queues its data. read takes data from that queue, and write
 * stamps each payload with the next sequence number and sends it with limited retries. The
 * connected flag, disconnectReason and the set of blocked reader threads are shared between caller
 * threads and the reader. Closing from either side wakes every blocked read, which then reports
 * disconnectReason.
 */
package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.fastccw.NIFastCCWIOStream;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIQueue;
import com.ibm.storage.ess.ni.util.NIQueueFullException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class NIFastCCWIOStreamClient implements NIFastCCWIOStream {
    
    static final private Logger logger = NILoggerFactory.getLogger(NIFastCCWIOStreamClient.class);
    private NIInternalFCCWService fccwService;
    /**
     * Volatile because it is written by close, which may run on the reader thread or on a caller,
     * and polled by the reader loop, read and write without a common lock.
     */
    private volatile boolean connected;
    /**
     * A value of -1 means no reason was recorded. In that case read and write report 7. The reader
     * thread sets a real reason just before it closes the stream.
     */
    private int disconnectReason = -1;
    private NIQueue queue;
    /**
     * Holds the threads currently blocked in read. Every access synchronizes on the set itself, so
     * close can interrupt exactly the registered readers.
     */
    private Set waitingThreads;
    /**
     * The next outgoing sequence number. It is incremented only while holding the lock on this,
     * because a long increment is not atomic across threads.
     */
    private long sequenceNumber = 0;

    /**
     * The reader thread starts immediately and runs as long as connected is true, so the service
     * must already be usable when this constructor is called.
     */
    public NIFastCCWIOStreamClient(NIInternalFCCWService fccwService, int maxQueueSize){
        this.fccwService = fccwService;
        connected = true;
        queue = new NIQueue(maxQueueSize, 0.8); // set low water mark to 80%
        waitingThreads = new HashSet();
        
        (new Thread(new ReadThread())).start();
    }
    
    /**
     * The service is closed only on the first call while still connected. Exceptions from that
     * close are logged and swallowed, so local cleanup still happens. The waiting readers are
     * interrupted on every call.
     */
    public void close(){
        if (connected)
        {
            try{
                fccwService.close(null);
            }
            catch (Exception ex){
                logger.warning("Exception caught while closing IO stream");
                logger.throwable(ex);
            }
        }
        // This must be set before the interrupts below. An interrupted reader checks connected to
        // decide between rethrowing the interrupt and reporting a closed stream.
        connected = false;
        synchronized (waitingThreads) {
            Iterator iter = waitingThreads.iterator();
            while (iter.hasNext()){
                ((Thread)iter.next()).interrupt();
            }
        }
    }
    
    public boolean isConnected(){
        return connected;
    }

    /**
     * The closed check and the registration happen under the same lock that close holds while
     * interrupting. A reader therefore either sees the stream closed or is registered in time to
     * be woken. Only the reader thread enqueues, and only non-null data.
     */
    public byte[] read() throws NIIOException, InterruptedException {
        Object obj = null;
        synchronized (waitingThreads) {
            if (!connected){
                logger.error("trying to read from a closed stream");
                throw new NIIOException(disconnectReason == -1 ? 7 : disconnectReason);
            }
            waitingThreads.add(Thread.currentThread());
        }
        
        try
        {
            // Blocks until the reader thread enqueues data or this thread is interrupted.
            obj = queue.dequeue();
        }
        catch(InterruptedException ex)
        {
            // An interrupt while still connected came from somewhere other than close, so it is
            // passed on unchanged.
            if (connected)
            {
                throw ex;
            }
            else
            {
                logger.warning("connection closed while waiting to dequeue");
                throw new NIIOException(disconnectReason == -1 ? 7 : disconnectReason);
            }
        }
        finally
        {
            // Deregisters on every exit path, including exceptions, so close never interrupts a
            // thread that has already left read.
            synchronized (waitingThreads) {
                waitingThreads.remove(Thread.currentThread());
            }
        }
        return (byte[])obj;
    }
    
    /**
     * One sequence number is taken per call, so every retry resends the same numbered item.
     * Unavailable and timeout failures share one attempt counter, giving at most three sends. For
     * example, three timeouts in a row leave writeAttempts at 2 on the third, which closes the
     * stream and throws code 3.
     */
    public void write(byte[] data) throws NIIOException {
        if (!connected){
            logger.error("trying to write to a closed stream");
            throw new NIIOException(disconnectReason == -1 ? 7 : disconnectReason);
        }
        
        int writeAttempts = 0;
        boolean succeeded = false;
        
        Long seqNumber;
        synchronized (this) {
            // The lock is held only to take the number, so concurrent writers never wait on each
            // other's network sends.
            seqNumber = new Long(sequenceNumber++);
        } // synchronized
        
        NIFastCCWDataImpl fccwData = new NIFastCCWDataImpl(data, seqNumber);
        while (!succeeded){
            
            try{
                fccwService.send(null, fccwData);
                succeeded = true;
            }
            catch (NIUnavailableServerException ex){
                // The reason is converted before the retry decision, so both the retry warning and
                // the final exception report the same converted code.
                int converted = convertUnavailableServerReasonCode(ex);
                if (writeAttempts < 2){
                    logger.warning("received NIUnavailableServerException RC: " + ex.getReasonCode() + ", converted to NIIOException RC: " + converted + ", retrying");
                    writeAttempts++;
                }
                else{
                    logger.error("received NIUnavailableServerException RC: " + ex.getReasonCode() + ", all retries failed for " + seqNumber + ", throwing NIIOException RC: " + converted);
                    logger.throwable(ex);
                    // The stream is closed before throwing so that readers blocked in read are
                    // woken and see the failure too.
                    close();
                    throw new NIIOException(converted);
                }
            }
            catch (NIUnsupportedException ex){
                logger.error("This shouldn't happen - should have received NIUnsupportedException when connecting");
                logger.throwable(ex);
                close();
                throw new NIIOException(5);
            }
            catch (NIUnauthorizedServerException ex){
                logger.error("This shouldn't happen - should have received NIUnauthorizedServerException when connecting");
                logger.throwable(ex);
                close();
                throw new NIIOException(5);
            }
            catch (NITimeoutServerException ex){
                if (writeAttempts < 2){
                    logger.warning("write timed out for " + seqNumber + ", retrying");
                    writeAttempts++;
                }
                else{
                    logger.error("all retries failed for " + seqNumber + ", closing connection");
                    close();
                    throw new NIIOException(3);
                }
            }
            catch (NIServerException ex){
                // For any other server exception, a wrapped NIIOException is rethrown as is
                // without closing the stream. Anything else closes the stream and is reported as
                // code 5.
                logger.throwable(ex);
                Throwable caused = ex.getCause();
                if (caused instanceof NIIOException){
                    throw (NIIOException)caused;
                }
                else{
                    close();
                    throw new NIIOException(5);
                }
            }
        } // while
    }
    
    /**
     * Maps the service's unavailable reason codes to stream reason codes. For example, reason 2
     * becomes 3 and reason 6 becomes 2, while 0, 9 or any other unlisted value becomes 5.
     */
    private int convertUnavailableServerReasonCode(NIUnavailableServerException ex){
        int returnCode = -1;
        switch(ex.getReasonCode()){
        case 1:
        case 2:
        case 3:
        case 8:
            // connection lost scenarios
            returnCode = 3;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            // controlled shutdown scenarios
            returnCode = 2;
            break;
        default:
            // default or invalid reason code, should not have received from server
            returnCode = 5;
            break;
        }
        return returnCode;
    }
    
    /**
     * The reader loop tracks sequence numbers locally. lastAcceptedHB is the highest number
     * accepted so far, starting at -1 so the first expected value is 0. outstandingHBs holds the
     * skipped numbers that may still arrive late.
     */
    private class ReadThread implements Runnable{
        public void run(){
            SortedSet outstandingHBs = new TreeSet();
            long lastAcceptedHB = -1;
            
            int consecreadfailed = 0;
            
            boolean lostAck = false;
            
            while (connected){
                try{
                    boolean hbOK = false;
                            
                    NIFastCCWData fccwData = fccwService.read(null); // should block until data is available
                    
                    // Null data is neither acknowledged nor queued. The iteration still reaches
                    // the reset below, so it clears the consecutive failure count.
                    if (fccwData == null || fccwData.getData() == null){
                        // drop
                        // no break or continue, no consecreadfailed++ for null data?!?
                    }
                    else{
                        Long receivedSequenceID = fccwData.getSequenceNumber();
                        
                        // For example, with lastAcceptedHB at 4, receiving 7 records 5 and 6 as
                        // outstanding and accepts 7. Receiving 5 afterwards accepts it once and
                        // removes it from the set.
                        long hbID = ((Long)receivedSequenceID).longValue();
                        
                        // check if any missing numbers
                        if (hbID > lastAcceptedHB + 1){
                            
                            // add missing numbers to list
                            long missing = lastAcceptedHB + 1;
                            while (missing < hbID){
                                outstandingHBs.add(new Long(missing));
                                missing++;
                            }
                            hbOK = true;
                            lastAcceptedHB = ((Long)receivedSequenceID).longValue();
                        }
                        // is this a new HB?
                        else if (hbID > lastAcceptedHB){
                            hbOK = true;
                            lastAcceptedHB = ((Long)receivedSequenceID).longValue();
                        }
                        else{
                            // are we missing something?
                            if (outstandingHBs.remove(receivedSequenceID)){
                                // A late item is accepted only while its number is still in the
                                // set. Removing it there makes any second copy fall through to the
                                // skip branch.
                                hbOK = true;
                            }
                            else{
                                // This number is neither new nor outstanding, so it has already
                                // been accepted. It is not acknowledged again.
                                logger.warning("received " + receivedSequenceID + " again, skipping");
                                // non-issue, drop the data as we've already seen it
                                // no break or continue, no consecreadfailed++ for dropped data?!?
                            }
                        }
                        
                        // switch to hbOK to decide if we should drop or enqueue
                        if (hbOK){
                            
                            // Up to three acknowledgement attempts are made, retried immediately
                            // without delay. The data is queued only after an acknowledgement
                            // succeeds. On the third unavailable or timeout failure, lostAck is
                            // set and the exception is rethrown, so the outer handler closes the
                            // stream without counting further failures.
                            int numtries = 0;
                            boolean ack = false;
                            while (!ack){
                                
                                try{
                                    fccwService.ack(null, fccwData.getSequenceNumber());
                                    ack = true;
                                    // enqueue the data only if we have received the ack properly
                                    queue.enqueue(fccwData.getData());
                                }
                                catch (NIUnavailableServerException ex){
                                    if (numtries < 2){
                                        logger.warning("ack for " + hbID + " received NIUnavailableServerException RC: " + ex.getReasonCode() + ", retrying.");
                                        numtries++;
                                    }
                                    else{
                                        logger.error("too many acks for " + hbID + " received NIUnavailableServerException RC: " + ex.getReasonCode() + ", connection lost");
                                        lostAck = true;
                                        throw ex;
                                    }
                                }
                                catch (NITimeoutServerException ex){
                                    if (numtries < 2){
                                        logger.warning("ack for " + hbID + " timed out, retrying.");
                                        numtries++;
                                    }
                                    else{
                                        logger.error("missed too many acks for " + hbID + ", connection lost");
                                        lostAck = true;
                                        throw ex;
                                    }
                                }
                            }
                        }
                    } // data is not null
                    
                    // Reached only after an iteration completes without an exception, so
                    // consecreadfailed counts only back-to-back failures.
                    consecreadfailed = 0;
                } // end try
                catch (NIUnavailableServerException ex){
                    // Four consecutive unavailable or timeout failures close the stream: the
                    // fourth raises the count to 4, which exceeds 3. Fewer failures retry at once
                    // on the next pass of the loop.
                    consecreadfailed++;
                    if (lostAck){
                        // server is in bad state, irrecoverable
                        disconnectReason = convertUnavailableServerReasonCode(ex);
                        logger.throwable(ex);
                        close();
                    }
                    else if (consecreadfailed > 3){
                        logger.error("read command received NIUnavailableServerException RC: " + ex.getReasonCode() + ", connection lost");
                        disconnectReason = convertUnavailableServerReasonCode(ex);
                        logger.throwable(ex);
                        close();
                    }
                    else{
                        logger.warning("caught " + consecreadfailed + " NIUnavailableServerException, will try again");
                    }
                }
                catch (NIUnsupportedException ex){
                    logger.error("Was able to connect, but got unsupported on read?!?  Not good");
                    logger.throwable(ex);
                    close();
                }
                catch (NIUnauthorizedServerException ex){
                    logger.error("Was able to connect, but got unauthorized on read?!?  Not good");
                    logger.throwable(ex);
                    close();
                }
                catch (NITimeoutServerException ex){
                    // Timeouts use the same counter and threshold as unavailable failures, but
                    // always record reason 5.
                    consecreadfailed++;
                    if (lostAck){
                        disconnectReason = 5;
                        logger.throwable(ex);
                        close();
                    }
                    else if (consecreadfailed > 3){
                        logger.error("read command timed out, connection lost");
                        disconnectReason = 5;
                        logger.throwable(ex);
                        close();
                    }
                    else{
                        logger.warning("missed " + consecreadfailed + " HBs, will try again");
                    }
                }
                catch (NIServerException ex){
                    // A wrapped NIIOException passes its own reason code to readers. Any other
                    // server exception records 5. Both close the stream, which ends the loop.
                    Throwable caused = ex.getCause();
                    if (caused instanceof NIIOException){
                        disconnectReason = ((NIIOException)caused).getReasonCode();
                        logger.throwable(ex);
                        close();
                    }
                    else{
                        logger.error("server exception while reading");
                        disconnectReason = 5;
                        logger.throwable(ex);
                        close();
                    }
                }
                catch (IllegalArgumentException ex){
                    // shouldn't have received null data like this?!?
                    logger.error("Null data added to the read queue?!?  Not good");
                    // Enqueue failures close the stream. After close, connected is false, so the
                    // loop exits once this iteration ends.
                    logger.throwable(ex);
                    close();
                }
                catch (NIQueueFullException ex){
                    // client not keeping up with the server?!?
                    logger.error("Queue full received, client not keeping up with data from server");
                    logger.throwable(ex);
                    close();
                }
                catch (NIIOException ex){
                    // An NIIOException reaching here passes its reason code straight to waiting
                    // readers before the stream is closed.
                    disconnectReason = ex.getReasonCode();
                    logger.throwable(ex);
                    close();
                }
            }
        }
    }
}
