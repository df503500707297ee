/*
 * Declares the server side of the fast CCW service. Each operation is keyed by the client
 * connection token that picks out the caller's stream, and each answers with an NIFastCCWData
 * block.
 */
package com.ibm.storage.ess.ni.fastccw;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.exception.NIIOException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;

/**
 * The server half of the fast CCW service, one stream per client connection: data the client
 * sends, data it reads and acknowledges by sequence number.
 */
public interface NIInternalFCCWService {

	public NIFastCCWData connect(NIClientConnectionToken clientToken) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * Answers with the next block for the client. Its sequence number is the value a later ack
	 * passes back as seqid.
	 */
	public NIFastCCWData read(NIClientConnectionToken clientToken) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	public NIFastCCWData send(NIClientConnectionToken clientToken, NIFastCCWData data)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException, NIIOException;

	public NIFastCCWData ack(NIClientConnectionToken clientToken, Long seqid) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException, NIIOException;

	/**
	 * Unlike the other operations, close declares no NIIOException, so a stream failure cannot
	 * surface from it as that type.
	 */
	public NIFastCCWData close(NIClientConnectionToken clientToken) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
