/*
 * Drives the domain service through a stub communication client. The stub either throws a chosen
 * failure or answers an ESS domain query with one ESS id. The tests check which failures getAllESS
 * rethrows as declared exceptions and which it turns into a failed result with a code. A separate
 * test round-trips a storage facility through Java serialization to check that its measurement
 * getters read zero.
 */
package com.ibm.storage.ess.ni.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.storage.ess.ni.application.resource.NIOfflineESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.query.NIESSDomainQuery;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;


import org.junit.Test;

public class NIDomainServiceImplTest {

	/**
	 * A null failure means success. Otherwise the failure's runtime type picks the branch that
	 * rethrows it, and any other type is cast to the server exception base.
	 */
	private static NIConfigQueryResult getAllESS(final Exception failure) throws Exception {
		return new NIDomainServiceImpl(new NICommunicationClient() {
			public Object send(Object command) throws com.ibm.storage.ess.ni.exception.NIServerException,
					NIUnauthorizedAccessException, NICommunicationNotSupportedException {
				if (failure instanceof NIUnauthorizedAccessException)
					throw (NIUnauthorizedAccessException) failure;
				if (failure instanceof NICommunicationNotSupportedException)
					throw (NICommunicationNotSupportedException) failure;
				if (failure != null)
					throw (com.ibm.storage.ess.ni.exception.NIServerException) failure;
				((NIESSDomainQuery) command).setResults(new NIESSID[] { new NIESSID("IBM.2107-75FA121") });
				return command;
			}
		}).getAllESS();
	}

	@Test
	public void transportFailuresBecomeTheDeclaredErrors() throws Exception {
		// The first two failures are rethrown as different exception types, while the
		// unavailable-server error comes out unchanged.
		assertFailure(new NIUnauthorizedAccessException("refused"), NIUnauthorizedServerException.class);
		assertFailure(new NICommunicationNotSupportedException("no"), NIUnsupportedException.class);
		assertFailure(new NIUnavailableServerException(3), NIUnavailableServerException.class);
		// These server errors are not thrown but reported in the result. The three codes differ
		// only in their last hex digit.
		assertEquals(0xBE740003, failedCode(new NIParameterInvalidServerException(2, null, "bad")));
		assertEquals(0xBE740004, failedCode(new NICopyServicesServerException(2, null)));
		assertEquals(0xBE740005, failedCode(new NIResourceNotFoundServerException(2, null)));
	}

	@Test
	public void aStorageFacilityKeepsItsZeroMeasurementsWhenSerialized() throws Exception {
		// The object is written to and read back from memory, with no file involved.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The facility is built with null arguments and no offline ESS, and no measurement is ever
		// set on it.
		out.writeObject(new NIStorageFacilityImpl(new NIStorageFacilityID("IBM", "2421", "75FA120"), "961", "sf01", null,
				new NIOfflineESS[0], null));
		out.close();
		NIStorageFacilityImpl read = (NIStorageFacilityImpl) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(0, read.getMeasuredPowerUsage());
		assertEquals(0, read.getMeasuredAverageInternalTemp());
		assertEquals(0, read.getMeasuredMaximumOperatingTemp());
		assertEquals(0L, read.getMeasuredIOUsage());
	}

	private static void assertFailure(Exception failure, Class<?> expected) throws Exception {
		try {
			getAllESS(failure);
			// fail throws an AssertionError, which the catch below does not catch, so a call that
			// returns normally fails the test.
			fail("no exception for " + failure);
		} catch (Exception e) {
			// The class must match exactly, so a subclass of the expected exception would fail.
			assertEquals(expected, e.getClass());
		}
	}

	private static int failedCode(Exception failure) throws Exception {
		NIConfigQueryResult result = getAllESS(failure);
		// failedCode needs a failed result rather than an exception, or the test fails here.
		assertFalse(result.isSuccessful());
		return result.getCode();
	}
}
