package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Arrays;
import java.util.Vector;

/**
 * Generates SRCs for NI by executing an external process: /opt/esshmc/bin/rsMMServiceableEventLogger,
 * or the command that system property essni.src.command names
 */
public class NISRCGenerator 
{
    private static final Logger logger = NILoggerFactory.getLogger(NISRCGenerator.ownClass != null ? NISRCGenerator.ownClass : (ownClass = loadClass("com.ibm.storage.ess.ni.util.NISRCGenerator")));
	
	/**
	 * SRC value is only logged here; it is not passed to the command.
	 */
	private int src;

	/**
	 * Construct the SRC generator
	 * 
	 * @param src - the SRC to be generated
	 */
	public NISRCGenerator(int src)
    {
		this.src = src;
	}

    /**
     * This method is used to generate SRC.
     * 
     * @param parms    Parameters to pass to the command
     */
    public void rsMMServiceableEventLogger(String[] parms)
    {
        logger.debug_general("Logging SRC: " + Integer.toHexString(src));

        Vector cmdVector = new Vector();
        cmdVector.add(System.getProperty("essni.src.command", "/opt/esshmc/bin/rsMMServiceableEventLogger"));
        // Each parameter is passed as its own argument, so no shell splits or quotes them.
        cmdVector.addAll(Arrays.asList(parms));
        String[] cmd = (String[])cmdVector.toArray(new String[cmdVector.size()]);

        Runtime rt = Runtime.getRuntime();
        try
        {
            StringBuffer cmdString = new StringBuffer("Executing: ");
            for (int x=0; x<cmd.length; x++)
            {
                cmdString.append(cmd[x] + " ");
            }
            logger.debug_general(cmdString.toString());

            Process process = rt.exec(cmd);

            // Blocks the caller until the external command ends.
            process.waitFor();

            /* now check the exit code of the process */
            if (process.exitValue() != 0)
            {
                /* return code != 0 */
                logger.error("Error trying to generate SRC, return code=" + process.exitValue());
            }
            else
            {
                logger.debug_general("Successfully generating SRC.");
            }
        }
        catch (Exception e)
        {
            // Launch failures and interruption are logged and not rethrown.
            logger.throwable(e);
        }
    }

    /**
	 * @return Returns the src.
	 */
    public int getSRC()
    {
		return this.src;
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
