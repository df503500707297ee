package com.ibm.sslite;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This exception can be thrown for a variety of errors which originate
 * in or around secure socket processing.  Such errors include protocol
 * alerts, violating secure socket API semantics, security policy
 * mismatches, and failures to finish handshakes.
 *
 */
public class SslException extends IOException
{

    /**
     * This alert is not often used; protocol details subsume this.
     *
     */
    public final static int UNEXPECTED_MESSAGE        = 10;

    /**
     * This alert indicates a serious authentication failure.
     *
     */
    public final static int BAD_RECORD_MAC            = 20;

    /**
     * This alert indicates that bulk encryption failed.
     *
     */
    public final static int DECRYPTION_FAILED         = 21;

    /**
     * This alert indicates that a message was too long.
     *
     */
    public final static int RECORD_OVERFLOW           = 22;

    /**
     * This alert indicates a failure to (de)compress.
     *
     */
    public final static int DECOMPRESSION_FAILURE     = 30;

    /**
     * This alert indicates a failure to complete a handshake, due to
     * policy mismatches.
     *
     */
    public final static int HANDSHAKE_FAILURE         = 40;

    /**
     * This alert indicates a client tried to authenticate without a
     * certificate.
     *
     */
    public final static int NO_CERTIFICATE            = 41;

    /**
     * This alert indicates that a certificate was corrupted (bad signature,
     * perhaps) or was unable to be validated (unknown CA, perhaps).
     *
     */
    public final static int BAD_CERTIFICATE           = 42;

    /**
     * This alert indicates that a certificate had some unsupported feature.
     *
     */
    public final static int UNSUPPORTED_CERTIFICATE   = 43;

    /**
     * This alert indicates that a certificate had been revoked by its signer.
     *
     */
    public final static int CERTIFICATE_REVOKED       = 44;

    /**
     * This alert indicates that a certificate had expired.
     *
     */
    public final static int CERTIFICATE_EXPIRED       = 45;

    /**
     * This alert indicates that a certificate is unrecognized.
     *
     */
    public final static int CERTIFICATE_UNKNOWN       = 46;

    /**
     * This alert indicates that a message had invalid data.
     *
     */
    public final static int ILLEGAL_PARAMETER         = 47;

    /**
     * This alert indicates that a the certificate of the signer of a
     * certificate is unrecognized.
     *
     */
    public final static int UNKNOWN_CA                = 48;

    /**
     * This alert indicates little beyond an authentication or authorization
     * violation.
     *
     */
    public final static int ACCESS_DENIED             = 49;

    /**
     * This alert indicates a data Format error.
     *
     */
    public final static int DECODE_ERROR              = 50;

    /**
     * This alert indicates a handshake encryption error.
     *
     */
    public final static int DECRYPT_ERROR             = 51;

    /**
     * This alert indicates that an SSL-related module is configured
     * to comply with some export restrictions.
     *
     */
    public final static int EXPORT_RESTRICTION        = 60;

    /**
     * This alert indicates that a message was formatted with an
     * unsupported version of the SSL or TLS protocol.
     *
     */
    public final static int PROTOCOL_VERSION          = 70;

    /**
     * This alert indicates that a ciphersuite could not be chosen because
     * of the constraints on supported ciphersuites, combined with the
     * module's security policy.
     *
     */
    public final static int INSUFFICIENT_SECURITY     = 71;

    /**
     * This alert indicates that some internal error occurred.
     *
     */
    public final static int INTERNAL_ERROR            = 80;

    /**
     * This alert indicates that the connection is being terminated without
     * some significant attempt to communicate all of the necessary SSL
     * protocol messages.
     *
     */
    public final static int USER_CANCELED             = 90;


    /**
     * This exception results from an attempt to set an unsupported, unknown,
     * or missing ciphersuite value.
     *
     */
    public final static int REASON_INVALID_ARGUMENT   = 1;

    /**
     * This exception results from some low level I/O problem on a socket.
     *
     */
    public final static int REASON_IO_ERROR           = 2;

    /**
     * This exception results from some error in the SSL protocol.
     *
     */
    public final static int REASON_PROTOCOL_ERROR     = 3;

    /**
     * This exception reflects one end closing its endpoint.
     *
     */
    public final static int REASON_CLOSED             = 4;

    /**
     * Reason for failure.
     *
     */
    public int reason;

    /**
     * The SSL protocol alert, if any.
     *
     */
    public int alert;

    /**
     * Additional information that may help diagnose failures.
     *
     */
    public Exception exception;

    /**
     * Whatever an application handed over as its 'correlator'.
     *
     */
    public Object correlator;

    /**
     * Where this exception originated, such as the remote server's address.
     *
     */
    public InetAddress peer;


    /**
     * Used to construct an exception, from a reason and an alert.
     *
     */
    SslException(int why, int alert, Exception ex)
    {
        reason = why;
        this.alert = alert;
        exception = ex;
    }


    /**
     * Used to construct an exception with no associated alert or cause.
     *
     */
    public SslException()
    {
    }

    /**
     * Returns a diagnostic string describing the exception state.
     *
     */
    public String getMessage()
    {
        return new StringBuffer(decodeLiteral("")).append(reason).append(decodeLiteral("")).append(alert).append(decodeLiteral("")).append(exception).toString();
    }


    private static String decodeLiteral(String enc)
    {
        char[] buf = enc.toCharArray();
	int len = buf.length;
	int off = 0, mask;
	boolean done = len <= 1;
	while (!done)
	{
	    if (off >= len)
		return new String(buf);
	    done = true;
	    continue;
	}
	do
	{
	    mask = 0;
	    switch (off % 5)
	    {
		case 0:
		    mask = 36;
		    break;

		case 1:
		    mask = 47;
		    break;

		case 2:
		    mask = 21;
		    break;

		case 3:
		    mask = 99;
		    break;

		default:
		    mask = 25;
		    break;
	    }
	    buf[off] = (char)(buf[off] ^ mask);
	}
	while (++off != len);
	return new String(buf);
    }


}
