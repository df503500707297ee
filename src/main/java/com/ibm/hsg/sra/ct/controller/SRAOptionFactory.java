/*
 * Builds an SVCSRAOption from values read through ParamQuery calls and logs each value through the
 * given ICTLogger as it is read.
 */
package com.ibm.hsg.sra.ct.controller;

import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.hsg.sra.ct.svc.ParamQuery;
import com.ibm.hsg.sra.ct.svc.SVCSRAOption;

public class SRAOptionFactory {
	/**
	 * Public entry point; it delegates to getSVCSRARegistryParameters.
	 */
	public static SVCSRAOption getSVCSRAOption(ICTLogger logger) throws SRAException {
		return getSVCSRARegistryParameters(logger);
	}
	
	protected static SVCSRAOption getSVCSRARegistryParameters(ICTLogger logger) throws SRAException {
		ParamQuery rw = new ParamQuery();
		//prepare SVCSRAOption
		SVCSRAOption sso = new SVCSRAOption();
		boolean preconfigured = rw.readBooleanData("SRA_PRECONFIG_QUERY");
		logger.log("preconfigured: [" + preconfigured + "]");
		sso.setPreconfig(preconfigured);
		// When preconfigured, the test pool query is skipped and setTestMdiskGrp is never called.
		if(!preconfigured) {
			int testMdiskGroup=rw.readIntData("SRA_TestPool_QUERY");
			sso.setTestMdiskGrp(testMdiskGroup);
			logger.log("test mdisk group: [" + testMdiskGroup + "]");
		}
		int volType = rw.readIntData("SRA_VT_QUERY");
		logger.log("Volume Type Standard Volume:0,Thin Provisioned:1,Compressed Volume:2,Thin-Provisioned with Deduplicated Volume:3,Compressed with Deduplicated Volume:4");
		logger.log("Volume Type specified by User is: [" + volType + "]");
		boolean protectSource = rw.readBooleanData("SRA_PS_QUERY");
		logger.log("protect source volume: [" + protectSource + "]");
		boolean protectTarget = rw.readBooleanData("SRA_PT_QUERY");
		logger.log("protect target volume: [" + protectTarget + "]");
		int protectSourceMdiskGrp = rw.readIntData("SRA_SP_QUERY");
		logger.log("protect source volume sotrage pool ID: [" + protectSourceMdiskGrp + "]");
		int protectTargetMdiskgrp = rw.readIntData("SRA_RecoveryPool_QUERY");
		logger.log("protect target volume sotrage pool ID: [" + protectTargetMdiskgrp + "]");

		sso.setPreconfig(preconfigured);
		sso.setVolumeType(volType);
		sso.setProtectSource(protectSource);
		sso.setProtectTarget(protectTarget);
		// The recovery pool is stored as the local protect group and the source pool as the peer
		// protect group.
		sso.setLocalProtectMdiskGrp(protectTargetMdiskgrp);
		sso.setPeerProtectMdiskGrp(protectSourceMdiskGrp);
		return sso;
	}

}
