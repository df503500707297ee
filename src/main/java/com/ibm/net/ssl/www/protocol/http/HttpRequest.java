/*
 * Implements an HttpURLConnection that builds a request in a header map, sends it with any
 * buffered body over an HttpConnection, and reads the response back into a second header map.
 * getInputStream drives the exchange: it connects, calls sendRequest, reads the response, and then
 * either retries with proxy or server credentials, follows a redirect, or returns the body stream,
 * with every pass counted against maxRetries. Credentials come from the authentication cache, a
 * password prompt or the static AuthCallback, are cached once a request gets through, and are
 * checked afterwards by resumeAuth. Output written through getOutputStream is held in memory until
 * sendRequest runs, and the response-header accessors call getInputStream first, so the exchange
 * happens lazily on first use.
 */
package com.ibm.net.ssl.www.protocol.http;

import com.ibm.net.ssl.www.protocol.https.AuthCallback;
import com.ibm.net.ssl.www.protocol.https.HeaderMap;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * HTTP request processing
 */
public class HttpRequest extends HttpURLConnection {
    /**
     * The static block below reads all of these settings once, through privileged actions, so they
     * are fixed for every request made in this class loader.
     */
    static final String agentSuffix;
    public static final String userAgent;
    static final int maxRedirects = 20;
    /**
     * Caps the passes through the loops in getInputStream and connectTunnel; each authentication
     * retry or followed redirect uses up one pass.
     */
    static final int maxRetries;
    static final boolean preemptiveProxyAuth;
    static final boolean preemptiveServerAuth;
    static final String blankPrefix = "";
    static final String blankSuffix = "";
    private static final String[] restrictedHeaders;
    /**
     * The transport for the current exchange; null until openConnection or connectTo runs, and set
     * back to null by disconnect.
     */
    protected HttpConnection connection;
    protected ProxyEndpoint proxy;
    /**
     * Checked after each send: an error flag on it triggers the single reconnect-and-resend in
     * sendRequest.
     */
    protected PrintStream printStream = null;
    /**
     * Shared by every instance; the authenticator lookups only consult it after the cache and the
     * password prompt have both failed.
     */
    private static AuthCallback authCallback;
    private HeaderMap requestHeaders;
    /**
     * The authenticators whose headers went out preemptively or on a retry; resumeAuth verifies
     * them against the response and then clears them.
     */
    AuthenticationInfo proxyAuthenticator = null;
    AuthenticationInfo serverAuthenticator = null;
    /**
     * Registered with RequestTracker for the lifetime of an exchange and unregistered by
     * disconnect or when an empty response is closed early.
     */
    protected CacheEntry cacheKey;
    private HeaderMap responseHeaders;
    /**
     * Once set, getInputStream returns it directly and getOutputStream refuses to hand out a body
     * stream.
     */
    private InputStream responseStream = null;
    /**
     * Holds the caller's request body until sendRequest writes it along with the headers.
     */
    private ByteArrayOutputStream requestBody = null;
    /**
     * Stops sendRequest from rebuilding the headers when it is entered again for the same request.
     */
    private boolean headersSent = false;
    /**
     * Set after the first failed send, so a second failure throws instead of reconnecting again;
     * it also changes how openConnection connects.
     */
    private boolean retried = false;
    /**
     * Used in place of the superclass flag when the version check in the redirect accessors fails.
     */
    private boolean followRedirectsOverride = true;
    /**
     * Remembers the failure of a first getInputStream call so later calls, including the header
     * accessors, fail the same way without contacting the server again.
     */
    private Exception lastException = null;

    static
    {
        maxRetries = ((Integer)AccessController.doPrivileged(new IntegerPropertyAction())).intValue();

        agentSuffix = (String) AccessController.doPrivileged(new AgentSuffixAction());

        // A null result from the user-agent action means no override is set, so a default name
        // joined to agentSuffix is used instead.
        String agent = (String) AccessController.doPrivileged(new UserAgentAction());
        userAgent = agent == null ? decodeString("")+agentSuffix : agent;

        preemptiveProxyAuth = ((Boolean) AccessController.doPrivileged(new PreemptiveProxyAuthAction())).booleanValue();

        preemptiveServerAuth = ((Boolean) AccessController.doPrivileged(new PreemptiveServerAuthAction())).booleanValue();

        // The header names in this array are hidden from getRequestProperty and
        // getRequestProperties.
        restrictedHeaders = new String[] { decodeString(""), decodeString("") };
    }

    private static PasswordAuthentication 
    requestPasswordAuthentication(String host, InetAddress addr, int port,
                                  String protocol, String prompt, String scheme) {
        // Runs the prompt inside doPrivileged so that the lookup is made with this class's
        // permissions rather than the caller's.
        return (PasswordAuthentication)AccessController.doPrivileged
        (new PasswordAuthenticationAction(host, addr, port, protocol, prompt, scheme));
    }
    
    /*
     * This method is used to throw an exception if either the header field or 
     * the value is bad.
     */
    private void validateHeader(String field, String value) {
        // A field name may contain no line break at all, whereas a value may contain one only as a
        // folded continuation, that is, a newline followed by a space or tab.
        int idx;
        idx = field.indexOf('\n');
        if (idx != -1) {
            throw new IllegalArgumentException(decodeString("")+field);
        }
        idx = value.indexOf('\n');
        while (true) {
            if (idx == -1) {
                return;
            }
            // Look at the character after the newline: "a\n b" passes because a space follows,
            // while "a\nb" and a trailing "a\n" both end up at the throw below.
            idx++;
            if (idx >= value.length()) {
                break;
            }
            char c = value.charAt(idx);
            if ((c == ' ') || (c == '\t')) {
                // A valid continuation, so the search moves on to the next newline; when none is
                // left, indexOf returns -1 and the loop returns.
                idx = value.indexOf('\n', idx);
            }
            else {
                break;
            }
        }
        throw new IllegalArgumentException(decodeString("")+value);
    }

    private void sendRequest() throws IOException {

        // SEND REQUEST HEADERS

        /* A request-line MUST be present in the request header. */
        if (!headersSent) {
            // On a retried send the request line is already in the map from the first attempt, so
            // adding it again would duplicate it.
            if (!retried) {
                String requestLine = method + " " + connection.getRequestPath() + " " + decodeString("");  // Request-Line
                requestHeaders.addStatusLine(requestLine, null);   
            }                                            
            requestHeaders.putHeader(decodeString(""), userAgent);
            int port = url.getPort();
            String host = url.getHost();
            // The port goes into the host value only when the URL names one other than 80.
            if (port != -1 && port != 80) {
                host += ""+String.valueOf(port);
            }
            requestHeaders.putHeader(decodeString(""), host);
            requestHeaders.putHeader(decodeString(""), decodeString(""));
            // The persistence header is chosen by whether a proxy is in use, but after a failed
            // send it is replaced with a single fixed value rather than added a second time.
            if (!retried && connection.usePersistentConnection()) {
                if (connection.usingProxy){
                    requestHeaders.putHeader(decodeString(""),decodeString(""));
                } else {
                    requestHeaders.putHeader(decodeString(""),decodeString(""));
                }
            } else {
                // for a retried request the header is replaced
                requestHeaders.setHeader(decodeString(""), decodeString(""));
            }

            if (connection.usingProxy){
                addProxyAuthHeader(requestHeaders);
            }

            // Zero means no If-Modified-Since time was set on the connection; any other value is
            // formatted in the US locale and the named time zone.
            long modTime = getIfModifiedSince();
            if (modTime != 0) {
                Date modDate = new Date(modTime);
                SimpleDateFormat sdf = new SimpleDateFormat(decodeString(""),
                                                            Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone(decodeString("")));
                requestHeaders.putHeader(decodeString(""),
                                         sdf.format(modDate));
            }
            // If the cache already holds credentials for this URL that can be sent up front, they
            // go out with the first request and are remembered so resumeAuth can check the reply.
            AuthenticationInfo ai = AuthenticationInfo.lookupByURL(url);
            if ((ai!=null) && ai.supportsPreemptiveAuthorization()) {
                requestHeaders.putHeader(ai.getAuthHeaderName(),
                                         ai.getAuthorizationValue(url,
                                                                  method));
                serverAuthenticator = ai;
            }
            if (requestBody != null) {
                // The buffer is closed and measured under its own lock, so the length header
                // matches exactly the bytes that are sent.
                synchronized (requestBody) {
                    requestBody.close();
                    if (!method.equals(decodeString("")))
                    {
                        String data = decodeString("");
                        requestHeaders.putHeader(decodeString(""), data);
                    }
                    requestHeaders.setHeader(decodeString(""),
                                             String.valueOf(requestBody.size()));
                }
            }
            headersSent = true;
        }
        connection.send(requestHeaders, requestBody);
        // A write error means the kept-alive connection failed; the request is resent once on a
        // new connection, and a second failure throws.
        if (printStream.checkError()) {
            disconnect();
            if (retried) {
                throw new IOException(decodeString(""));
            }
            retried = true;
            connectTo(url);
            printStream = (PrintStream)connection.getOutputStream();
            connected = true;
            responseHeaders = new HeaderMap();
            // Clearing the flag makes the recursive call below rebuild the headers, while retried
            // stops it from adding a second request line.
            headersSent = false;

            sendRequest();
        }
    }
    
    /**
     * Opens a connection to the given url.
     */
    protected void connectTo(URL server)
    throws IOException {
        // Always a direct connection; the false flag tells HttpConnection the URL has not been
        // authenticated.
        connectDirect(server, false);
    }

    protected void connectDirect(URL serverURL, boolean urlAuthenticated) throws IOException
    {
    	connection = HttpConnection.open(serverURL, urlAuthenticated);
    } 
    
    /**
     * Creates a http url to a specified host on a given port
     */ 
    protected void connectToHost(URL serverURL, String host, int port) throws IOException
    {
        connectViaProxy(serverURL, host, port, false);
    }

    protected void connectViaProxy(URL serverURL, String host, int port, boolean urlAuthenticated) throws IOException
    {
        // Under a security manager the caller must have permission to connect to the proxy host
        // and port before any socket is opened.
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkConnect(host, port);
        }
        connection = HttpConnection.open(serverURL, host, port, urlAuthenticated);
    }
    /**
     * Creates a http url to a specified host on a given port
     */     
    protected HttpRequest(URL serverURL, ProxyEndpoint proxy)
        throws IOException {
        // Both header maps are created here, so sendRequest and the accessors never have to handle
        // them being null.
        super(serverURL);
        requestHeaders = new HeaderMap();
        responseHeaders = new HeaderMap();
        this.proxy = proxy;
    }
    /**
     * Creates a http url to a specified host on a given port with 
     */
    public HttpRequest(URL serverURL, String host, int port)
        throws IOException {
        this(serverURL, new ProxyEndpoint(host, port));
    }

    /**
     * Sets a callback for HTTP authentication.
     */
    public static void setAuthCallback(AuthCallback cb) {
        authCallback = cb;
    }

    /**
     * Reads from the connection, following redirects to the same host and port.
     */
    public static InputStream followRedirects(URLConnection urlConn)
        throws IOException {
        // Counts the redirects followed; a sixth one is refused.
        int idx = 0;
        InputStream cIS = null;
        boolean redirect = false;
        do {
            // Each connection handles its own redirects only after this call, because the loop
            // below needs to see 3xx responses itself in order to check where they go.
            if (urlConn instanceof HttpRequest) {
                ((HttpRequest)urlConn).setInstanceFollowRedirects(false);
            }
            cIS = urlConn.getInputStream();
            redirect = false;
            if (urlConn instanceof HttpRequest) {
                HttpRequest ucHttp = (HttpRequest)urlConn;
                int rc = ucHttp.getResponseCode();
                // Codes 300 to 307 count as redirects, except 306 and 304 (not modified); a 302,
                // for example, enters the branch, while 304 passes straight through.
                if ((rc >= HTTP_MULT_CHOICE) && (rc <= 307)
                    && (rc != 306) && (rc != HTTP_NOT_MODIFIED)) {
                    URL originalURL = ucHttp.getURL();
                   
                    // The location may be relative to the original URL.
                    String locStr = ucHttp.getHeaderField(decodeString(""));
                    URL newURL = null;

                    if (locStr != null) {
                        newURL = new URL(originalURL, locStr);
                    }
                    ucHttp.disconnect();
                    // Check for cross-host protocol redirect without adding
                    // another redirect method to URLConnection.
                    if ((newURL != null) 
                        && (originalURL.getProtocol().equals(newURL
                                                                 .getProtocol()))  
                        && (originalURL.getPort() == newURL.getPort())
                        && (sameHost(originalURL, newURL))
                        && (idx < 5)) {
                        redirect = true;
                        urlConn = newURL.openConnection();
                        idx++;
                    } else {
                        throw new SecurityException(decodeString(""));
                    }
                }
            }
        } while (redirect);
        return cIS;
    }
    /*
     * Checks whether both URLs refer to the same host.
     */
    private static boolean sameHost(URL urlA, URL urlB) {
        // Hosts that differ only in case match immediately; when both are null they match, and
        // when just one is null they do not.
        String na = urlA.getHost();
        String nb = urlB.getHost();
        if (na == null) {
            return (nb == null);
        } else if (nb == null) {
            return false;
        } else if (na.equalsIgnoreCase(nb)) {
            return true;
        }
        // The privileged action cannot return a boolean directly, so it writes its answer into
        // this one-element array.
        boolean[] retval = { false };
        AccessController.doPrivileged(new SameHostAction(na, nb, retval));
        return retval[0];
    }

    public void connect() throws IOException {
        openConnection();
    }

    protected void openConnection() throws IOException {
        // A second call is a no-op, so connect can be invoked freely from the stream and redirect
        // paths.
        if (connected) {
            return;
        }
        try {
            // After a retry the connection is always created with the proxy host and port, even
            // when the protocol matches.
            if (decodeString("").equals(url.getProtocol())&& !retried){
                connection = HttpConnection.open(url);
            }else{
                connection = new HttpConnection(url, proxy.host, proxy.port);
            }
            
            printStream = (PrintStream)connection.getOutputStream();
        } catch (IOException ioe) {
        	throw ioe;
        }
        connected = true;
    }

    /**
     * returns a stream
     */
    public synchronized OutputStream getOutputStream() throws IOException {
        try {
            // Output needs doOutput set, any method change is made before the protocol check, and
            // no response stream may exist yet.
            if (!doOutput) {
                throw new ProtocolException(decodeString(""));
            }
            if (method.equals(decodeString(""))) {
                method = decodeString("");
            }
            if (!decodeString("").equals(method) &&
                !decodeString("").equals(method) 
                && (decodeString("").equals(url.getProtocol()))){
                throw new ProtocolException(decodeString("")+method+decodeString(""));
            }
            if (responseStream != null)
            {
                throw new ProtocolException(decodeString(""));
            }

            // The connection is opened now but nothing is sent; the returned buffer is only
            // transmitted when getInputStream calls sendRequest.
            connect();
            printStream = (PrintStream) connection.getOutputStream();
            if (requestBody == null) {
                requestBody = new ByteArrayOutputStream();
            }
            return requestBody;
        } catch (RuntimeException re) {
            // Any failure tears down the partly opened connection before rethrowing, so a later
            // call starts fresh.
            disconnect();
            throw re;
        } catch (IOException ioe) {
            disconnect();
            throw ioe;
        }
    }

    /**
     * connects to the server and gets the response from the server
     */
    public  synchronized  InputStream getInputStream() throws IOException {
        if (!doInput) {
            throw new ProtocolException(decodeString(""));
        }

        // A failed exchange is not repeated: the same exception is thrown again.
        if (lastException != null) {
            if (lastException instanceof RuntimeException) {
                throw (RuntimeException)lastException;
            } else {
                throw (IOException)lastException;
            }
        }

        if (responseStream != null) {
            return responseStream;
        }

        int redirects = 0;
        AuthenticationInfo serverAuthentication = null;
        AuthenticationInfo proxyAuthentication = null;
        try {
            do {
                // Each pass (first try, auth retry or redirect) registers a fresh tracking key,
                // reconnects and resends before reading the new response.
                cacheKey = new CacheEntry(url.getFile(),null);
                RequestTracker.instance.track(cacheKey);
                connect();
                printStream = (PrintStream)connection.getOutputStream();
                sendRequest();
                connection.readResponse(responseHeaders, cacheKey);
                responseStream = new ResponseStream(this,connection.getInputStream());
                int respCode = getResponseCode();
                // On a proxy challenge, retryProxyAuth either updates the credentials or finds new
                // ones; a null result ends up in the non-retry branch with the challenge response
                // as the result.
                if (respCode == HTTP_PROXY_AUTH
                    && (proxyAuthentication
                        = retryProxyAuth(proxyAuthentication)) != null) {
                    redirects++;
                    disconnect();

                } else {
                    // The proxy accepted whatever credentials were used, so they are cached for
                    // later requests.
                    if (proxyAuthentication != null) {
                        proxyAuthentication.addToCache();
                    }
                    if (respCode == HTTP_UNAUTHORIZED) {
                        // The authenticator that was just used gets the first chance to answer the
                        // new challenge; if it cannot, it is dropped from the cache and a fresh
                        // lookup runs.
                        if (serverAuthentication != null) {
                            if (serverAuthentication.processAuthInfo(responseHeaders.get(decodeString("")))) {
                                disconnect();
                                redirects++;
                                requestHeaders.setHeader(serverAuthentication.getAuthHeaderName(),
                                                         serverAuthentication.getAuthorizationValue(url,method));
                                serverAuthenticator = serverAuthentication;
                                continue;
                            } else {
                                serverAuthentication.removeFromCache();
                            }
                        }
                        serverAuthentication = findServerAuthenticator();
                        serverAuthenticator = serverAuthentication;
                        if (serverAuthentication != null) {
                            disconnect();
                            redirects++;
                            continue;
                        }
                    }
                    // Reaching here with a server authenticator means the request got through;
                    // digest credentials are cached for every path listed in the challenge's
                    // domain parameter, basic ones under one path.
                    if (serverAuthentication != null) {
                        // Authentication succeeded
                        if (serverAuthentication instanceof DigestAuthentication && 
                            authHeaderValue != null) {
                            // Cache the credentials for every path of the domain.
                            DigestAuthentication da = (DigestAuthentication) serverAuthentication;
                            // authHeaderValue holds the space-separated paths saved by
                            // findServerAuthenticator; each is resolved against the current URL,
                            // and a path that does not parse is skipped.
                            StringTokenizer tok = new StringTokenizer(authHeaderValue, " ");
                            String domain = da.realm;
                            PasswordAuthentication pw = da.credentials;
                            proxyAuthState = da.digestState;
                            while (tok.hasMoreTokens()) {
                                String path = tok.nextToken();
                                try {
                                    URL url1 = new URL(url, path);
                                    DigestAuthentication new_auth = new
                                        DigestAuthentication(false, url1, domain,
                                            decodeString(""), pw, proxyAuthState
                                        );
                                    new_auth.addToCache();
                                } catch (Exception e) {
                                    // Ignore
                                }
                            }
                        } else {
                            if (serverAuthentication instanceof BasicAuthentication) {
                                // check if the path is shorter than the existing entry
                                String pathBeforeFile;
                                // Which part of the URL is used depends on the version check:
                                // getPath, or getFile with the query and fragment removed by
                                // stripQuery.
                                if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
                                    pathBeforeFile = url.getPath();
                                } else {
                                    pathBeforeFile = stripQuery(url.getFile());
                                }
                                String directory = AuthenticationInfo.getDirectory(pathBeforeFile);
                                String authPath = serverAuthentication.path;
                                // If the current directory is a proper prefix of the cached path,
                                // for example "/docs" against "/docs/sub", the entry is moved to
                                // the shorter path so that it covers more requests.
                                if (authPath.startsWith(directory)
                                    && directory.length() < authPath.length()) {
                                    BasicAuthentication new_auth =
                                        (BasicAuthentication) serverAuthentication.clone();
                                    serverAuthentication.removeFromCache();
                                    new_auth.path = directory;
                                    serverAuthentication = new_auth;
                                }
                            }
                            serverAuthentication.addToCache();
                        }
                    }
                    // Only a 200 response has its pending preemptive credentials verified; any
                    // other code simply drops the pending check.
                    if (respCode == HTTP_OK) {
                        resumeAuth(false);
                    } else {
                        hasPendingAuth=false;
                    }
                    if (handleRedirect()) {
                        redirects++;
                        continue;
                    } else {
                        // Stays -1 when the length header is missing or is not a number, which
                        // leaves the zero-length test below false.
                        int contentLengthInt = -1;
                        try {
                            contentLengthInt = Integer.parseInt(
                                responseHeaders.get(decodeString("")));
                        } catch (Exception e) {};
                        // For the two named methods, a zero length, 304 or 204 there is no body to
                        // read, so the connection is closed at once and an empty stream takes its
                        // place.
                        if (method.equals(decodeString("")) ||
                            method.equals(decodeString("")) ||
                            (contentLengthInt==0) ||
                            (respCode == HTTP_NOT_MODIFIED) ||
                            (respCode == HTTP_NO_CONTENT)) {
                            if (cacheKey != null) {                                
                                RequestTracker.instance.untrack(cacheKey);
                            }
                            connection.close();
                            connection=null;
                            responseStream = new ByteArrayInputStream(new byte[0]);                            
                            // Success codes return the empty stream; error codes continue to the
                            // exception below.
                            if (respCode < HTTP_BAD_REQUEST) {
                                connected = false;
                                return responseStream;
                            }
                        }
                        // 404 and 410 become FileNotFoundException; other error codes give an
                        // IOException carrying the code and URL, or FileNotFoundException when the
                        // version check fails.
                        if (respCode >= HTTP_BAD_REQUEST) {
                            if ((respCode == HTTP_NOT_FOUND) ||
                                (respCode == HTTP_GONE)) {
                                throw new FileNotFoundException(url.toString());
                            } else {
                                if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
                                    throw new IOException(decodeString("")+respCode+decodeString("")+url.toString());
                                } else {
                                    throw new FileNotFoundException(url.toString());
                                }
                            }
                         }
                        return responseStream;                        
                    }
                }
            } while (redirects < maxRetries);
            // Reached when the retries and redirects together use up maxRetries passes.
            throw new ProtocolException(decodeString("")+redirects+"");
        } catch (RuntimeException e) {
            disconnect();
            lastException = e;
            throw e;
        } catch (IOException e) {
            lastException = e;
            throw e;
        }
    }

    public InputStream getErrorStream() {
        // The body is exposed as an error stream only for a connected exchange whose code is 400
        // or above.
        if (connected && (responseCode >= 400) && responseStream != null) {
            return responseStream;
        }
        return null;
    }
    private AuthenticationInfo retryProxyAuth(
        AuthenticationInfo proxyAuthentication) {
        // The previous authenticator can reuse its state if it accepts the new challenge, in which
        // case its header is overwritten in place for the resend.
        if (proxyAuthentication != null)
        {
            if (proxyAuthentication.processAuthInfo(responseHeaders.get(decodeString("")))) {
                requestHeaders.setHeader(proxyAuthentication.getAuthHeaderName(),
                    proxyAuthentication.getAuthorizationValue(url, method));
                this.proxyAuthenticator = proxyAuthentication;
                return proxyAuthentication;
            } else {
                proxyAuthentication.removeFromCache();
            }
        }
        // Otherwise a new authenticator is looked up from the current challenge; null means no
        // credentials are available and stops the retries.
        proxyAuthentication = findProxyAuthenticator();        
        this.proxyAuthenticator = proxyAuthentication;
        return proxyAuthentication;
    }
    /**
     * @exception  IOException  if an I/O error occurs.
     */
    protected synchronized void connectTunnel() throws IOException {
    	
        // Each pass opens the connection, sends the tunnel request and parses the second token of
        // the status line as the code; "HTTP/1.0 200 OK", for example, gives 200.
        int redirects = 0;
        String statusLine = "";
        AuthenticationInfo proxyAuthentication = null;
        do {
            openConnection();
            sendTunnelRequest();
            responseHeaders.clear();
            CacheEntry dummyKey = new CacheEntry(url.getFile(),null);            
            connection.readResponse(responseHeaders, dummyKey);
            statusLine = responseHeaders.getValue(0);
            StringTokenizer st
                = new StringTokenizer(statusLine);
            st.nextToken();
            int respCode
                = Integer.parseInt(st.nextToken().trim());
            if (respCode == HTTP_OK) {
                break;
            }
            // A proxy challenge with no usable credentials fails at once, including the status
            // line in the message.
            if (respCode == HTTP_PROXY_AUTH) {
                proxyAuthentication = retryProxyAuth(proxyAuthentication);
                if (proxyAuthentication == null) {
                    throw new IOException(decodeString("")
                                          +statusLine+"");
                }
                disconnect();
                redirects++;
            } else {
                // any other answer ends the tunnel attempt with the error below
                redirects = HttpRequest.maxRetries;
            }
        } while (redirects < HttpRequest.maxRetries);
        // Reached when the proxy kept asking for credentials, or when it answered with some code
        // other than 200 or 407.
        if (redirects >= HttpRequest.maxRetries) {
            throw new IOException(decodeString("")+getHeaderField(0)+"");
        }
        int index = 0;
        // Once the tunnel is up, the header at the found index is cleared from the request headers
        // so it does not travel to the end server.
        if ((index=requestHeaders.indexOf(decodeString(""))) >= 0) {
            requestHeaders.putLine(index, null, null);
        }

        // The proxy's reply must not be mistaken for the end server's response, which is read
        // later into the same map.
        responseHeaders.clear();
    }
    private void sendTunnelRequest() throws IOException {
    
        // Without an explicit port, the version check picks between the URL's default port and the
        // proxy endpoint's.
        int port = url.getPort();
        if (port == -1) {
            if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
                port = url.getDefaultPort();
            } else {
                port = proxy.getDefaultPort();
            }
        }
        // The request line names the target host and port and goes through addStatusLine, so the
        // user agent, host and proxy credentials below travel with it.
        String requestLine = decodeString("")+url.getHost()
            +""+port+" "+decodeString("");  // Request-Line
        requestHeaders.addStatusLine(requestLine,null);
        requestHeaders.putHeader(decodeString(""), userAgent);
        String host = url.getHost();
        if (port != -1 && port != 80) {
            host += ""+String.valueOf(port);
        }
        requestHeaders.putHeader(decodeString(""), host);
        requestHeaders.putHeader(decodeString(""), decodeString(""));
        addProxyAuthHeader(requestHeaders);
        connection.send(requestHeaders, (ByteArrayOutputStream)null);
        // Remove the request line again.
        requestHeaders.putLine(0, null, null);
    }
    // use the proxy authentication from cache if available
    private void addProxyAuthHeader(HeaderMap requests) {
        // Proxy credentials are looked up by the connection's own host and port, and only schemes
        // that allow preemptive sending are used.
        AuthenticationInfo a
            = AuthenticationInfo.lookupByHost
            (connection.getHost(), connection.getPort());
        if ((a!=null) && a.supportsPreemptiveAuthorization()) {
            requests.putHeader
                (a.getAuthHeaderName(), a.getAuthorizationValue(url, method));
            proxyAuthenticator = a;
        }
    }
    
    /**
     * Set from the server challenge by findServerAuthenticator and read when getInputStream caches
     * digest credentials across a domain.
     */
    String authHeaderValue;
    /**
     * Digest state shared between the authenticator created for a challenge and the per-path
     * copies cached afterwards.
     */
    DigestState proxyAuthState;

    /**
     * Finds an authenticator for the proxy's authentication challenge.
     */
    private AuthenticationInfo findProxyAuthenticator() {
        // Returns null when there is no challenge header, no host, no credentials, or when
        // authorizeRequest rejects the credentials.
        AuthenticationInfo ret = null;
        String proxyAuthHeader = responseHeaders.get(decodeString(""));
        String host = connection.getHost();
        int port = connection.getPort();
        
        if (host!=null && proxyAuthHeader!=null)
        {
            HeaderParser parser=new HeaderParser(proxyAuthHeader);
            String realm = parser.getParameter(decodeString(""));
            String scheme = parser.getToken(0);
            // The scheme is mapped to a type code, 66 for the first name and 68 for the second;
            // any other scheme stays 0, skips both prompt branches and can only be served by the
            // callback.
            char type=0;
            if (decodeString("").equalsIgnoreCase(scheme)) {
                type = 66;
            } else if (decodeString("").equalsIgnoreCase(scheme)) {
                type = 68;
            }

            // Cached credentials for this proxy and realm are used before the user is prompted.
            ret = AuthenticationInfo.lookupByHostRealm(host, port, realm, type);
      
            if (ret == null && type == 66)
            {
                InetAddress addr = null;
                try {
                    // A failed lookup leaves the address null; the prompt is still made with just
                    // the host name.
                    addr = InetAddress.getByName(host);
                } catch (UnknownHostException e) {
                };
                
                /* the set of credentials I have do not match either the realm */
                PasswordAuthentication password =
                    requestPasswordAuthentication(host,addr, port, decodeString(""), realm, scheme);
                if (password!=null) {
                    BasicAuthentication basicAuth = new BasicAuthentication(true, host, port, realm,password);
                    ret=basicAuth;
                }
            } else if (ret == null && type == 68)
            {
                
                PasswordAuthentication password =
                    requestPasswordAuthentication(host, null, port, url.getProtocol(), realm, scheme);
                					
                if (password!=null) {
                    DigestState state = new DigestState();
                    DigestAuthentication ba = new DigestAuthentication(true, host, port, realm, scheme,password, state);
                    ret=ba;			
                }
            }
            // Get credentials from the authentication callback if any
            if ((ret == null) && (authCallback != null) && authCallback.supportsScheme(scheme)) {
                try {
                    URL cb_url = new URL(decodeString(""), host, port, "");
                    String authInfo = authCallback.getCredentials(cb_url, scheme, realm);
                    if (authInfo != null) {
                        BasicAuthentication authObject = new BasicAuthentication(true, host, port, realm, authInfo);
                        ret = authObject;
                    }
                } catch (MalformedURLException m) {
                    /* ignore */
                }
            }

            if (ret!=null) {
                // The authenticator gets the last word on the parsed challenge and can reject it,
                // which makes the method return null.
                if (!ret.authorizeRequest(this, parser)) {
                    ret = null;
                }
            }
        }
        return ret;
    }
    /**
     * Works like findProxyAuthenticator but keys the cache by the request URL and realm, and saves
     * the challenge's domain parameter in authHeaderValue.
     */
    private AuthenticationInfo findServerAuthenticator() {
        AuthenticationInfo ret = null;
        String authHeader = responseHeaders.get(decodeString(""));
        if (authHeader!=null)
        {
            HeaderParser parser=new HeaderParser(authHeader);            
            String realm = parser.getParameter(decodeString(""));
            String scheme = parser.getToken(0);
            char type=0;
            if (decodeString("").equalsIgnoreCase(scheme)) {
                type = 66;
            } else if (decodeString("").equalsIgnoreCase(scheme)) {
                type = 68;
            }

            authHeaderValue = parser.getParameter(decodeString(""));

            ret = AuthenticationInfo.lookupByRealm(url, realm, type);

            // The host is only resolved when the cache has no match, as only the prompt needs the
            // address.
            InetAddress addr = null;
            if (ret==null) {
                try {
                    addr = InetAddress.getByName(url.getHost());
                } catch (UnknownHostException e) {
                };
            }
                               
            // The prompt needs a concrete port, so a URL with no explicit port falls back to a
            // default chosen by the version check.
            int serverPort = url.getPort();
            if (serverPort == -1) {
              if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
                  serverPort = url.getDefaultPort();
              } else {
                  serverPort = proxy.getDefaultPort();
              }
            }
			
            if (ret==null && type == 66) {
                /* the set of credentials I have do not match either the realm
                 * or the host - ask for appropriate credentials.
                 */
                PasswordAuthentication password =requestPasswordAuthentication(url.getHost(), addr, serverPort, url.getProtocol(), realm, scheme);
                if (password!=null) {
                    BasicAuthentication basicauthObject = new BasicAuthentication(false, url, realm, password);
                    ret = basicauthObject;					
                }
            }
            if (ret==null && type == 68) {
                PasswordAuthentication password =requestPasswordAuthentication(url.getHost(), addr, serverPort, url.getProtocol(), realm, scheme);
                if (password!=null) {
                    // The new digest state is stored in the shared field as well, so the per-path
                    // copies cached after success use the same state.
                    proxyAuthState = new DigestState();
                    DigestAuthentication digestauthObject=new DigestAuthentication (false, url, realm, scheme, password, proxyAuthState);
                    ret = digestauthObject;					
                }
            }

            // if not get the credentials via the callback method
            if ((ret == null) && (authCallback != null) && authCallback.supportsScheme(scheme)) {
                String authInfo =authCallback.getCredentials(url, scheme, realm);
                if (authInfo != null) {
                    BasicAuthentication basicAuthObject = new BasicAuthentication (false, url, realm, authInfo);
                    ret = basicAuthObject;
                }
            }
            if (ret != null) {
                if (!ret.authorizeRequest(this, parser)) {		
                    ret=null;
                }
            }
        }
        return ret;
    }
    // Checks the pending proxy and server authentication against the response.
    boolean hasPendingAuth=true;
    private void resumeAuth (boolean forceResumeAuth)
    throws IOException {
        try {
            if (!hasPendingAuth)
            {
                return;
            }
            // Each check only runs when the matching preemptive setting is on, and only when the
            // response carries the header or the caller forces it.
            if (preemptiveProxyAuth && (proxyAuthenticator!=null)) {
                String proxyA
                    = responseHeaders.get(decodeString(""));
                if ((forceResumeAuth==true) || (proxyA != null)) {
                    proxyAuthenticator.verifyAuthInfo(proxyA, method, url);
                    proxyAuthenticator = null;
                }
            }
            if (preemptiveServerAuth && (serverAuthenticator!=null)) {
                String serverA
                    = responseHeaders.get(decodeString(""));
                if ((forceResumeAuth==true) || (serverA != null)) {
                    serverAuthenticator.verifyAuthInfo(serverA, method, url);
                    serverAuthenticator = null;
                }
            }
            // Only when both authenticators have been verified is there nothing left to check on
            // later responses.
            if (serverAuthenticator==null && proxyAuthenticator==null)
            {
                hasPendingAuth=false;
            }
        } catch (IOException ioe) {
            // A verification failure means the response cannot be trusted, so the connection is
            // dropped before rethrowing.
            disconnect();
            connected = false;
            throw ioe;
        }
    }
    // strip the query off the url
    private String stripQuery(String filename) {
        // The fragment is removed first, then everything from the last '?', so "/a/b?x=1#top"
        // becomes "/a/b".
        int index2 = filename.indexOf('#');
        String fileWithoutRef = index2<0 ? filename : filename.substring(0, index2);
        int index1 = fileWithoutRef.lastIndexOf('?');
        if (index1 != -1) 
            return fileWithoutRef.substring(0, index1);

        return fileWithoutRef;
    }
    public void setInstanceFollowRedirects(boolean val) {
        // Depending on the version check, either the superclass setting or a local flag is used.
        if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
            super.setInstanceFollowRedirects(val);
        } else {
            followRedirectsOverride = val;
        }
    }

    public boolean getInstanceFollowRedirects() {
        if ((System.getProperty(decodeString(""))).compareTo(decodeString("")) >= 0) {
            return super.getInstanceFollowRedirects();
        } else {
            return followRedirectsOverride;
        }
    }
    private boolean handleRedirect() throws IOException {
        // Returns true only when the caller must loop again; false leaves the current response as
        // the result.
        if (!getInstanceFollowRedirects()) {
            return false;
        }
        int rCode = getResponseCode();
        if ((rCode >= HTTP_MULT_CHOICE) && (rCode <= 307)
            && (rCode != 306) && (rCode != HTTP_NOT_MODIFIED)) {
            // A redirect code without a location header is treated as the final response.
            String locStr = getHeaderField(decodeString(""));

            if (locStr == null) {
                return false;
            }
            disconnect();
            // The old response headers are dropped so that getResponseCode and the other accessors
            // parse the next response instead.
            responseHeaders = new HeaderMap();
            // For 305 the location is a proxy: the same URL is requested again through that host
            // and port, with only the request line rewritten.
            if (rCode == 305) {
                URL sURL = new URL(locStr);
                connectToHost(url, sURL.getHost(), sURL.getPort());
                String requestLine = method + " " + connection.getRequestPath() + " " + decodeString("");  // Request-Line
                requestHeaders.putLine(0,requestLine, null);
                connected = true;
            } else {
                // The location may be relative to the current url.
                URL previous = url;
                url = new URL(url,locStr);
                // the server credentials go to their own host only
                if ((serverAuthenticator != null) && !url.getHost().equalsIgnoreCase(previous.getHost())) {
                    requestHeaders.putLine(requestHeaders.indexOf(serverAuthenticator.getAuthHeaderName()), null, null);
                }
                // The method, body and headers are kept for 307, for methods other than the named
                // one, or when the named system property is set; otherwise the request starts over
                // with fresh headers, no body and a new method.
                if (!(method.equals(decodeString(""))) || Boolean.getBoolean(decodeString("")) || rCode==307) {
                    connect();

                    String requestLine = method + " " + connection.getRequestPath() + " " + decodeString("");  // Request-Line
                    requestHeaders.putLine(0,requestLine, null);
                    requestHeaders.setHeader(decodeString(""), url.getHost()+((url.getPort()!=-1 && url.getPort()!=80)?""+String.valueOf(url.getPort()):""));
                }
                else
                {
                    requestHeaders = new HeaderMap();
                    headersSent = false;
                    setRequestMethod(decodeString(""));
                    requestBody = null;
                    connect();
                }
            }
            return true;
        }
        return false;
    }
    public void disconnect() {
        // Resetting the code makes getResponseCode parse the next status line instead of returning
        // a stale value.
        responseCode = -1;
        if (cacheKey != null) {
            RequestTracker.instance.untrack(cacheKey);
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
            connected = false;
        }
    }
    public boolean usingProxy() {
    	// Reports what the live connection used; before connecting or after disconnect it is
    	// false.
    	if (connection!=null) {
    		return connection.usingProxy;
    	}
        return false;
    }
    public String getHeaderField(String nm) {
        // A failed exchange is swallowed here, and the result then comes from whatever headers
        // were read, which may be none.
        try {
            getInputStream();
        } catch (IOException e) {
        }
        return responseHeaders.get(nm);
    }
    public Map getResponseHeaders() {
        try {
            getInputStream();
        } catch (IOException ex) {
        }
        return responseHeaders.getAll();
    }
    public String getHeaderField(int colonIndex) {
        try {
            getInputStream();
        } catch (IOException e) {
        }
        return responseHeaders.getValue(colonIndex);
    }
    public int getResponseCode()  throws IOException {
        // The cached code is returned unless disconnect has reset it.
        if (responseCode != -1) {
            return responseCode;
        }
        String statusString = getHeaderField(0);
        try {
            // The code is the three characters after the run of spaces that follows the protocol:
            // "HTTP/1.1 404 Not Found" gives 404 and the message "Not Found".
            int firstSpace = statusString.indexOf(' ');
            while (statusString.charAt(firstSpace) == ' ')
            {
                 firstSpace++;
            }
            responseCode
                = Integer.parseInt(statusString
                                   .substring(firstSpace, firstSpace+3));
            responseMessage = statusString.substring(firstSpace+4).trim();
            return responseCode;
        } catch (Exception e) {};
        try {
            getInputStream();
        } catch (IOException e) {
            throw e;
        }
        return responseCode;
    }
    public String getHeaderFieldKey(int colonIndex) {
        try {
            getInputStream();
        } catch (IOException e) {
        }
        return responseHeaders.getKey(colonIndex);
    }
    public void setRequestProperty(String key, String value) {
        // Headers can only change before connecting, and both setters reject values that fail
        // validateHeader.
        if (connected) {
            throw new IllegalStateException(decodeString(""));
        }
        // Throw an exception if the properties are bad
        validateHeader(key, value);
        requestHeaders.setHeader(key, value);
    }
    public void addRequestProperty(String key, String value) {
        if (connected) {
            throw new IllegalStateException(decodeString(""));
        }
        // Throw an exception if the properties are bad 
        validateHeader(key, value);
        // Unlike setRequestProperty, this keeps any earlier value under the same key.
        requestHeaders.addHeader(key, value);
    }
    /**
     * Package-internal path that skips the connected check, so headers can be changed after the
     * connection is open.
     */
    void setHeaderInternal(String key, String value) {
        // Throw an exception if the properties are bad
        validateHeader(key, value);
        requestHeaders.setHeader(key, value); 
    }
    public String getRequestProperty(String nm) {
        // return null for restricted headers
        if (nm != null) {
            // The restricted names match regardless of case and always give null, even when such a
            // header is set.
            for (int i=0; i<restrictedHeaders.length; i++) {
                if (nm.equalsIgnoreCase(restrictedHeaders[i])) {
                    return null;
                }
            }
        }
        return requestHeaders.get(nm);
    }
    public Map getRequestProperties() {
        // Refused once connected; the returned map leaves out the restricted headers.
        if (connected) {
            throw new IllegalStateException(decodeString(""));
        }
        return requestHeaders.getAllExcept(restrictedHeaders);
    }
    /** Does nothing; use disconnect instead. */
    public void finalize() {
    }

    String getMethodName() {
	return method;
    }


    /**
     * Lets package code force the pending credential check on a given request with the same rules
     * as the instance method.
     */
    static void resumeAuth (HttpRequest req, boolean forceResumeAuth)
    throws IOException {
        req.resumeAuth(forceResumeAuth);
    }
    
    /**
     * Each character is XORed with one of five key values chosen by its position modulo 5, and the
     * result is returned as a new string.
     */
    private static String decodeString(String inString) {
        char[] input = inString.toCharArray();
        int length = input.length;
        int i = 0;

        do {
            char ascValue;

            switch (i % 5) {
                case 0:
                    ascValue = 19;
                    break;

                case 1:
                    ascValue = 59;
                    break;

                case 2:
                    ascValue = 57;
                    break;

                case 3:
                    ascValue = 117;
                    break;

                default:
                    ascValue = 67;
            }

            input[i] = (char) (input[i] ^ ascValue);
            i++;
        } while (i < length);

        return new String(input);
    }
}
