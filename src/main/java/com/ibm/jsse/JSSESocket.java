/*
 * SSL socket that wraps an ordinary Socket and builds its SSLConnection lazily in initConnection,
 * reached for instance through startHandshake or getSession. Until then, timeouts and closing act
 * on the wrapped socket; afterwards they go through the connection. Cipher suite, protocol and
 * client-auth settings live in the shared JsseSslContext, while client mode, session creation and
 * layering are per-socket fields read when the connection is made. finishHandshake turns a
 * completed SslSession into the cached SslSessionImpl and informs the registered
 * HandshakeCompletedListeners.
 */
package com.ibm.jsse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import com.ibm.sslite.SSLConnection;
import com.ibm.sslite.SslException;
import com.ibm.sslite.SslSession;

final class JSSESocket extends SSLSocket {
    // Handshake failure messages, indexed by alert code minus one
    static final String[] alertMessages = {null, null, null, null, null, null, null, null, null,
            decodeString(""), null, null, null, null, null, null, null, null, null,
            decodeString(""), decodeString(""),
            decodeString(""), null, null, null, null, null, null, null,
            decodeString(""), null, null, null, null, null, null, null, null, null,
            decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""),
            decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), null, null, null, null, null, null, null, null,
            decodeString(""), null, null, null, null, null, null, null, null, null,
            decodeString(""), decodeString(""), null, null, null, null,
            null, null, null, null, decodeString(""), null, null, null, null, null, null, null,
            null, null, decodeString("")};
    /**
     * Null until initConnection succeeds; whether it is set decides if close, setSoTimeout and
     * getSoTimeout use the connection or the raw socket, and whether setUseClientMode still has
     * any effect.
     */
    SSLConnection connection;
    Socket socket;
    private JsseSslContext context;
    private SSLInputStream inputStream;
    private SSLOutputStream outputStream;
    private Vector listeners;
    /**
     * Read by initConnection, which passes its inverse as the server flag, and by finishHandshake
     * to choose which session cache to ask.
     */
    boolean useClientMode = true;
    boolean enableSessionCreation = true;
    String authType;
    /**
     * Taken from the argument in the layering constructor and true in every other constructor; it
     * is negated as SSLConnection's second argument, and close() closes the raw socket itself only
     * when this is true.
     */
    boolean direct = true;
    /**
     * Cached wrapper returned by getSession; replaced in finishHandshake whenever a different
     * SslSession is reported.
     */
    SslSessionImpl session;
    static final byte STATE_INITIAL = 0;
    static final byte STATE_HANDSHAKE = 1;
    static final byte STATE_CONNECTED = 2;
    private byte state;

    /**
     * Reuses the cached session when it wraps the same SslSession; otherwise asks the client-side
     * primaryContext or the server-side secondaryContext, chosen by useClientMode, for a matching
     * one. All listeners then receive one shared event. The listener count is read before the
     * loop, so listeners added during notification wait for the next handshake. Always returns
     * true.
     */
    boolean finishHandshake(SslSession sslSession) {
        if(this.session == null || this.session.sslSession != sslSession) {
            session = (this.useClientMode ? this.context.primaryContext : this.context.secondaryContext).getOrCreateSession(sslSession, this.context);
        }

        int count = 0;
        if(this.listeners != null) {
            count = this.listeners.size();
            if(count > 0) {
                HandshakeCompletedEvent event = new HandshakeCompletedEvent(((SSLSocket)this), ((javax.net.ssl.SSLSession)this.session));
                int index = 0;
                do {
                    ((HandshakeCompletedListener)this.listeners.elementAt(index)).handshakeCompleted(event);
                    ++index;
                } while(index < count);

            }
        }

        return true;
    }

    /**
     * Used by JSSEServerSocket.accept: copies the server's client-mode and session-creation flags
     * and keeps direct true, so closing before any handshake closes the accepted socket.
     */
    JSSESocket(Socket sock, JsseSslContext context, boolean useClientMode, boolean enableSessionCreation) throws IOException {
        this.socket = sock;
        this.context = context;
        this.useClientMode = useClientMode;
        this.enableSessionCreation = enableSessionCreation;
    }

    JSSESocket(Socket sock, String host, int port, JsseSslContext context, boolean direct) throws IOException {
        this.socket = sock;
        this.context = context;
        this.direct = direct;
    }

    /**
     * Opens the TCP connection immediately; the SSL layer is still deferred to initConnection.
     */
    JSSESocket(String host, int port, JsseSslContext context) throws IOException, UnknownHostException {
        this.socket = new Socket(host, port);
        this.context = context;
    }

    JSSESocket(InetAddress address, int port, JsseSslContext context) throws IOException, UnknownHostException {
        this.socket = new Socket(address, port);
        this.context = context;
    }

    JSSESocket(String host, int port, InetAddress localAddress, int localPort, JsseSslContext context) throws IOException, UnknownHostException {
        this.socket = new Socket(host, port, localAddress, localPort);
        this.context = context;
    }

    JSSESocket(InetAddress address, int port, InetAddress localAddress, int localPort, JsseSslContext context) throws IOException, UnknownHostException {
        this.socket = new Socket(address, port, localAddress, localPort);
        this.context = context;
    }

    JSSESocket(JsseSslContext context) {
        this.context = context;
    }

    /**
     * Only the first call builds the connection; its fourth argument is the inverse of client
     * mode, so a client-mode socket passes false. Failures are translated: reasons 1 and 2 become
     * an SSLHandshakeException carrying the alert text, while reason 4 and every other reason
     * become SSLProtocolExceptions with separate fixed messages.
     */
    synchronized void initConnection() throws IOException {
        if(this.connection == null) {
            try {
                this.connection = new SSLConnection(this.socket, !this.direct, this.context, !this.useClientMode, this);
            }
            catch(SslException ex) {
                if(ex.reason != 1 && ex.reason != 2) {
                    if(ex.reason == 4) {
                        throw new SSLProtocolException(decodeString(""));
                    }

                    throw new SSLProtocolException(decodeString(""));
                }

                // Alert codes map to alertMessages[alert - 1], so alert 10 reads entry 9, the
                // first non-null one. A code below 1 or above the table length uses a fixed
                // fallback text, and a code landing on a null slot gives an exception with no
                // message.
                throw new SSLHandshakeException(ex.alert < 1 || ex.alert > JSSESocket.alertMessages.length ? decodeString("") : JSSESocket.alertMessages[ex.alert - 1]);
            }
        }
    }

    /**
     * Once a connection exists, closing is delegated to it; before that, a layered socket (direct
     * false) leaves the underlying socket open.
     */
    public synchronized void close() throws IOException {
        if(this.connection != null) {
            this.connection.close();
        }
        else if(this.direct) {
            this.socket.close();
        }
    }

    public String[] getSupportedCipherSuites() {
        return this.context.getSupportedOptions();
    }

    public String[] getEnabledCipherSuites() {
        return this.context.getSuiteNames();
    }

    public void setEnabledCipherSuites(String[] suites) {
        this.context.setOptions(suites);
    }

    /**
     * Reports the enabled protocol list as the supported one.
     */
    public String[] getSupportedProtocols() {
        return this.context.getEnabledOptions();
    }

    public String[] getEnabledProtocols() {
        return this.context.getEnabledOptions();
    }

    public void setEnabledProtocols(String[] protocols) {
        this.context.setLevelsByName(protocols);
    }

    public void setWantClientAuth(boolean want) {
        this.context.setWantClientAuth(want);
    }

    public boolean getWantClientAuth() {
        return this.context.isWantClientAuth();
    }

    /**
     * Forces the connection to be built and ignores any IOException, so the result is null if that
     * failed or no session has been stored by finishHandshake yet.
     */
    public synchronized SSLSession getSession() {
        try {
            this.initConnection();
        }
        catch(IOException ex) {
        }

        return ((SSLSession)this.session);
    }

    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        if(this.listeners == null) {
            // Initial capacity 1, growing by 2 elements each time it fills.
            this.listeners = new Vector(1, 2);
        }

        this.listeners.addElement(listener);
    }

    /**
     * Throws IllegalArgumentException when no listener list exists or the listener was never
     * added. The list is dropped once it empties, so finishHandshake skips building the event.
     */
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        if(this.listeners == null) {
            throw new IllegalArgumentException(decodeString(""));
        }

        if(!this.listeners.removeElement(listener)) {
            throw new IllegalArgumentException(decodeString(""));
        }

        if(this.listeners.isEmpty()) {
            this.listeners = null;
        }
    }

    /**
     * The first call creates the connection; later calls re-apply the context's current settings
     * through setPolicy instead of making a new connection.
     */
    public synchronized void startHandshake() throws IOException {
        if(this.connection == null) {
            this.initConnection();
        }
        else {
            this.connection.setPolicy(this.context);
        }
    }

    /**
     * Ignored once a connection exists, because initConnection has already fixed the mode.
     */
    public synchronized void setUseClientMode(boolean mode) {
        if(this.connection == null) {
            this.useClientMode = mode;
        }
    }

    public synchronized boolean getUseClientMode() {
        return this.useClientMode;
    }

    public synchronized void setNeedClientAuth(boolean need) {
        this.context.setNeedClientAuth(need);
    }

    public synchronized boolean getNeedClientAuth() {
        return this.context.isNeedClientAuth();
    }

    public synchronized void setEnableSessionCreation(boolean flag) {
        this.enableSessionCreation = flag;
    }

    public synchronized boolean getEnableSessionCreation() {
        return this.enableSessionCreation;
    }

    /**
     * Creates the stream once and returns that same instance on every later call, so all readers
     * share one SSLInputStream.
     */
    public synchronized InputStream getInputStream() throws IOException {
        SSLInputStream stream;
        if(this.inputStream == null) {
            this.inputStream = stream = new SSLInputStream(this);
        }
        else {
            stream = this.inputStream;
        }

        return stream;
    }

    public synchronized OutputStream getOutputStream() throws IOException {
        SSLOutputStream stream;
        if(this.outputStream == null) {
            this.outputStream = stream = new SSLOutputStream(this);
        }
        else {
            stream = this.outputStream;
        }

        return stream;
    }

    /**
     * Routed to the connection once it exists, otherwise to the raw socket; the TCP options below
     * always use the raw socket.
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        if(this.connection != null) {
            this.connection.setSoTimeout(timeout);
        }
        else {
            this.socket.setSoTimeout(timeout);
        }
    }

    public synchronized int getSoTimeout() throws SocketException {
        int timeout = this.connection == null ? this.socket.getSoTimeout() : this.connection.getSoTimeout();
        return timeout;
    }

    public boolean getTcpNoDelay() throws SocketException {
        return this.socket.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        this.socket.setTcpNoDelay(on);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        this.socket.setSoLinger(on, linger);
    }

    public int getSoLinger() throws SocketException {
        return this.socket.getSoLinger();
    }

    public InetAddress getInetAddress() {
        return this.socket.getInetAddress();
    }

    public InetAddress getLocalAddress() {
        return this.socket.getLocalAddress();
    }

    public int getPort() {
        return this.socket.getPort();
    }

    public int getLocalPort() {
        return this.socket.getLocalPort();
    }

    /**
     * Returns a copy of the input with each char XORed by the key for its index mod 5; index 8
     * gives 8 mod 5 = 3 and key 48. A one-char input reaches the XOR step at once because checkEnd
     * starts at 0.
     */
    private static String decodeString(String inputString) {
        char[] charArray = inputString.toCharArray();
        int length = charArray.length;
        int index = 0;
        int checkEnd = 1;
        if (length <= 1) {
            checkEnd = 0;
        }

        while (true) {
            if (checkEnd != 0) {
                if (index < length) {
                    checkEnd = 0;
                    continue;
                }
                return new String(charArray);
            }

            char[] tempCharArray = charArray;
            int position = index;
            while (true) {
                char current = tempCharArray[position];
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 20;
                        break;
                    }
                    case 1: {
                        key = 21;
                        break;
                    }
                    case 2: {
                        key = 120;
                        break;
                    }
                    case 3: {
                        key = 48;
                        break;
                    }
                    default: {
                        key = 80;
                        break;
                    }
                }

                tempCharArray[position] = (char) (current ^ key);
                ++index;
                if (length != 0) {
                    break;
                }

                tempCharArray = charArray;
                position = length;
            }
            checkEnd = 1;
        }
    }
}
