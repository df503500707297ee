/*
 * Two named kinds of remote copy: MMIR and GCP.
 */
package com.ibm.hsg.sra.ct.ds;

public enum PPRCType { MMIR, GCP };
