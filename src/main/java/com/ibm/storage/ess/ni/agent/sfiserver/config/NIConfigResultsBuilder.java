/*
 * Collects the per-volume outcome of a configuration command from raw response data into an array
 * of NIConfigResult, one slot per volume. The constructor fixes the command label and sizes the
 * array to the volume list. Each buildResults call walks the entries of one response buffer, picks
 * a success flag or an error code for each, and stores a result carrying the matching volume ID at
 * the index the entry names. resultsComplete turns true once as many entries have been counted as
 * volumes were given, and getResults hands back the array; any slot no entry named stays null.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPathingReturnCodes;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

public class NIConfigResultsBuilder implements NIResultsBuilder
{
    private final static Logger logger = NILoggerFactory.getLogger(NIConfigResultsBuilder.class);

    /**
     * The only command code that setCommandType and getResourceID recognise; any other code gets
     * the label "Unknown type" and null resource IDs.
     */
    public static final int RELEASE_ALLOC_SPACE = 1;

    private int numResponses = 0;
    /**
     * Accumulates across buildResults calls and is never reset, so one builder can be fed several
     * response buffers until resultsComplete reports true.
     */
    private int receivedResponses = 0;
    private int command;
    private NIConfigResult[] results;   // result array which will be returned to the callbacker
    private int commandOrder;           // For debug messages.
    private String commandString;

    /**
     * The order of this array defines the resource array index: the entry carrying index i is
     * reported against vols[i].
     */
    private NIVolumeID[] vols;

    public NIConfigResultsBuilder(NIVolumeID[] vols, int command)
    {
        this.command = command;

        // Must run after command is assigned, because it switches on it, and before the debug line
        // below, which prints the label and number it sets.
        setCommandType();
        this.vols = vols;
        this.numResponses = vols.length;
        this.results = new NIConfigResult[this.numResponses];
        logger.debug_general("Config >>> " + this.commandOrder + ": Command " + this.commandString + ".  Num of expected responses: " + this.numResponses );
    }


    public void buildResults(NIResponseData responseData)
    {
        boolean responseSuccessful = false;
        int resourceArrayIndex = 0;
        int commandErrCode = 0;
        int respCount = 1;
        // number of requests is a 1-byte field
        int numberOfRequests = responseData.getIntValueFromByteArray(responseData.getIndexToNumberOfRequests(), 1);

        // A do-while, so at least one entry is processed even when the request-count byte reads 0;
        // with a count of 3, at most three entries are read, fewer if getNextResponse reports no
        // more.
        do
        {
            NIPathingReturnCodes pathingReturnCodes = new NIPathingReturnCodes(responseData.getPaIoctlReturnCode());

            // resource array index is a 4-byte field at the start of the ESSNI data
            resourceArrayIndex = responseData.getIntValueFromByteArray(responseData.getIndexToEssniData(), 4);
            commandErrCode = 0;
            responseSuccessful = false;

            // Error precedence: a command-level failure wins; otherwise a pathing failure with
            // sense data takes the response's error code, and one without sense data takes the
            // pathing code.
            if (!responseData.wasCommandSuccessful())
            {
                commandErrCode = responseData.getErrorCode();
            }
            else if (!pathingReturnCodes.isResponseSuccessful())
            {
                if (pathingReturnCodes.doesErrorHaveSenseData())
                {
                    commandErrCode = responseData.getErrorCode();
                }
                else
                {
                    commandErrCode = pathingReturnCodes.getErrorCode();
                }
            }
            else
            {
                responseSuccessful = true;
            }

            if (responseSuccessful)
            {
                logger.debug_general("Config >>> " + this.commandOrder + ": Good " + this.commandString + " command for TagID: " + responseData.getPaIoctlTagID() 
                    + " Number Processed " + this.receivedResponses);
            }
            else
            {
                logger.error("Config >>> " + this.commandOrder + ": Failed command " + this.commandString + " for TagID: " + responseData.getPaIoctlTagID()
                    + " Failure Error Code: " + Integer.toHexString(commandErrCode));
            }

            // The slot comes from the entry's own index, not from arrival order, so entries may
            // arrive in any order; an index outside 0..vols.length-1 throws
            // ArrayIndexOutOfBoundsException.
            results[resourceArrayIndex] = new NIConfigResultImpl(getResourceID(responseData), responseSuccessful, (long) commandErrCode);
            commandErrCode = 0;
            resourceArrayIndex = 0;
            respCount++;
            // respCount bounds this buffer's loop, while receivedResponses counts entries over the
            // builder's whole life for resultsComplete.
            this.receivedResponses++;
        } while ((respCount <= numberOfRequests) && (responseData.getNextResponse()));
    }


    private NIResourceID getResourceID(NIResponseData responseData)
    {
        NIResourceID resourceID;
        // Re-reads the same 4-byte index that buildResults read, from the entry the response data
        // currently points at, so the volume picked matches the slot being filled.
        int resourceArrayIndex = responseData.getIntValueFromByteArray(responseData.getIndexToEssniData(), 4);

        switch (this.command)
        {
            case RELEASE_ALLOC_SPACE:
                resourceID = this.vols[resourceArrayIndex];
                break;
            default:
                logger.error("Config >>> Unknown command type " + this.command);
                resourceID = null;
                break;
        }
        return resourceID;
    }

    public Object getResults()
    {
        return this.results;
    }


    public boolean resultsComplete()
    {
        // Example: with 3 volumes, this becomes true after the third entry, whether those arrived
        // in one buffer or several.
        if (this.receivedResponses >= this.numResponses)
        {
            logger.debug_general("Config >>> Done processing NIConfigResult for command type " + commandString);
            return true;
        }
        return false;
    }

    private void setCommandType()
    {
        switch (this.command)
        {
            case RELEASE_ALLOC_SPACE:
                this.commandString = "Release Allocated Space";
                this.commandOrder = 81;
                break;
            default:
                this.commandString = "Unknown type";
                this.commandOrder = 0;
                break;
        }
    }
}
