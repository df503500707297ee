/*
 * Holds adapter settings read through RegParamOp from the registry key named below. Every setting
 * is stored in a static field, so all instances share one set of values. Each construction rereads
 * all eight settings and overwrites those shared values, including any pool names changed earlier
 * through the setters.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.util.RegParamOp;

public class DS8KSRAOption
{
    /**
     * The key path is passed with surrounding double quotes included in the string.
     */
    private RegParamOp regInfo = new RegParamOp( "\"HKLM\\Software\\IBM Corporation\\IBM DS8000 Storage Replication Adapter\"" );

    private static DS8KSRAOption instance = null;
    
    private static boolean isPreconfigured;

    private static boolean isTPCR;

    private static boolean isSEMode;

    private static boolean isBackupTargetVolume;

    private static String testExtPool;
    private static String recoveryExtPool;

    private static int supportType;

    private static int storageTimeoutSecs;

    /**
     * Rereads every setting and overwrites the shared static values, so the most recently
     * constructed instance decides what every instance returns.
     */
    public DS8KSRAOption()
    {
	isPreconfigured = regInfo.isPreconfigured();
	isTPCR = regInfo.isTPCR();
	isSEMode = regInfo.isSEVMode();
	isBackupTargetVolume = regInfo.isBackupTargetVolume();
	testExtPool = regInfo.readTestExtPool();
	recoveryExtPool = regInfo.readRecoveryExtPool();
	supportType = regInfo.readSupportType();
	storageTimeoutSecs = regInfo.readStorageCommandTimeOutSecs();
    }
    
    public static DS8KSRAOption getInstance()
    {
	return null;
    }

    public boolean isPreconfigured()
    {
	return isPreconfigured;
    }

    public boolean isTPCR()
    {
	return isTPCR;
    }

    public boolean isSEMode()
    {
	return isSEMode;
    }

    public boolean isBackupTargetVolume()
    {
	return isBackupTargetVolume;
    }

    public String getTestExtPool()
    {
	return testExtPool;
    }

    public String getRecoveryExtPool()
    {
	return recoveryExtPool;
    }

    public int getSupportType()
    {
	return supportType;
    }

    public int getStorageTimeoutSecs()
    {
	return storageTimeoutSecs;
    }


    /**
     * Writes the shared static field, so every instance sees the new pool until the next
     * construction rereads the registry.
     */
    public void setTestExtpool(String pool)
    {
	testExtPool = pool;
    }

    public void setRecoveryExtpool(String pool)
    {
	recoveryExtPool = pool;
    }
}
