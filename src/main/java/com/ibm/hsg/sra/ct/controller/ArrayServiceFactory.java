/*
 * Splits ip at ':' and builds an SVCService from its first two parts plus the credentials.
 */
package com.ibm.hsg.sra.ct.controller;

import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.hsg.sra.ct.svc.SVCService;

public class ArrayServiceFactory {
	public static SVCService getSVCService(String ip,String username,String password) throws SRAException{
		String[] addrs = ip.split(":");
		return new SVCService(addrs[0], addrs[1],username,password);
	}
}
