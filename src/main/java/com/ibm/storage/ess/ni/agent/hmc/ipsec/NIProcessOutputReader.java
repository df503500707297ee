/*
 * Drains an input stream on its own thread, collecting the bytes into a growing array and handing
 * them to a caller-supplied StringBuffer. When no bytes are waiting, run checks available() about
 * once a second. It ends only after another thread calls setStop(true) and no bytes remain. Text
 * is appended to output only at that point, so the caller should wait for the thread to finish
 * before reading it.
 */
package com.ibm.storage.ess.ni.agent.hmc.ipsec;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.io.InputStream;

public class NIProcessOutputReader extends Thread {
    private static final Logger logger = NILoggerFactory.getLogger(NIProcessOutputReader.class);
    
    private InputStream input;
    private StringBuffer output;

    private boolean stop;

    public NIProcessOutputReader(InputStream input, StringBuffer output) {
        this.input = input;
        this.output = output;
    }

    public void run() {
        try {
            output.setLength(0);
            byte[] charbuffer = new byte[1024];
            int outputOffset = 0;
            int availableBytes;
            while (true) {
                availableBytes = input.available();
                if (availableBytes > 0) {
                    outputOffset += input.read(charbuffer, outputOffset,
                                               availableBytes > charbuffer.length - outputOffset ? 
                                                   charbuffer.length - outputOffset :
                                                       availableBytes);
                    // When the buffer fills exactly, it doubles (for example, from 1024 to 2048
                    // bytes), so the next read always has room.
                    if (charbuffer.length == outputOffset) {
                        byte[] newBuffer = new byte[charbuffer.length * 2];
                        System.arraycopy(charbuffer, 0, newBuffer, 0, charbuffer.length);
                        charbuffer = newBuffer;
                    }
                }
                // nothing available: finish once stopped, otherwise wait
                else {
                    if (isStop()) {
                        if (outputOffset > 0) {
                            // All collected bytes are decoded in one go, using the platform
                            // default charset.
                            output.append(new String(charbuffer, 0, outputOffset));
                        }
                        return;
                    }
                    Thread.sleep(1000L);
                }
            }
        } catch (IOException e) {
            logger.error("Exception caught while reading command output.");
            logger.throwable(e);
        } catch (InterruptedException e) {
            logger.error("InterruptedException caught while reading command output.");
            logger.throwable(e);
            Thread.currentThread().interrupt();
         }
    }

    /**
     * Both accessors are synchronized, so a stop flag set from another thread is seen by the
     * polling loop.
     */
    public synchronized boolean isStop() {
        return stop;
    }

    public synchronized void setStop(boolean stop) {
        this.stop = stop;
    }
}
