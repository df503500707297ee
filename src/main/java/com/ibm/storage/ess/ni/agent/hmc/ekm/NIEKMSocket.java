/*
 * Opens a plain or SSL connection to a key server, adds a five-byte header to each outgoing
 * message and reads framed replies back. The constructor chooses the transport and wraps the
 * socket it opens in the buffered streams bis and bos. sendMsg and receiveMsg work only through
 * those streams, and close releases the streams and the socket. A caller constructs one instance
 * per connection, sends, receives and then closes it; the key string is used only to label log
 * messages.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.jsse2.IBMJSSEProvider2;
import com.ibm.misc.HexDumpEncoder;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NIEKMSocket {
    private static final Logger logger=NILoggerFactory.getLogger(NIEKMSocket.class);
    /**
     * Connect timeout in milliseconds, applied only to the plain socket's connect call.
     */
    public static final int SOCKET_TIMEOUT = 7000;
    
    private Socket sock = null;
    private SSLSocket sslSock = null;
    private BufferedInputStream bis;
    private BufferedOutputStream bos;
    private String key;
    
    public NIEKMSocket(boolean ssl, String ip, int port, String key)
            throws UnknownHostException, IOException, NoSuchAlgorithmException, 
            NoSuchProviderException, KeyStoreException, UnrecoverableKeyException, 
            CertificateException, KeyManagementException{
        this.key = key;
        // This runs before either socket is opened, so the port is already enabled even if the
        // connect then fails.
        NIEKMPort.enable(port);
        if(!ssl){                
            logger.debug_general("Open socket to EKM for key = "+key + " IP = " + ip + " port = " + port);
            SocketAddress sockAddr = new InetSocketAddress(ip, port);
            sock = new Socket();
            // Waits at most SOCKET_TIMEOUT ms for the connection. A timeout raises an IOException
            // out of the constructor, and bis and bos are never set.
            sock.connect(sockAddr, SOCKET_TIMEOUT); 
            bis = new BufferedInputStream(sock.getInputStream());
            bos = new BufferedOutputStream(sock.getOutputStream());
            logger.debug_general("Socket opened, streams created for " + key);
        }else{
            logger.debug_general("Open SSL socket to EKM for " + key);
            String ksPass = "KEYSTORE_PASSWORD";
            char[] ksPassCharArray = ksPass.toCharArray();
            KeyStore ks = KeyStore.getInstance("jks");
            InputStream inStream = null;
            try {
                // This is a relative path, so the keystore is looked up in the process's working
                // directory. The finally block closes the file whether or not load succeeds.
                inStream = new FileInputStream("ekmkeystore.jks"); //$NON-NLS-1$
                ks.load(inStream, ksPassCharArray);
            } finally {
                if (inStream != null) {
                 try {
                     inStream.close();
                 } catch (IOException e) {
                     logger.throwable(e);
                }
                }
            }           
            
            // Adding a provider that is already installed does nothing and returns -1, so building
            // several SSL sockets does not register it more than once.
            Security.addProvider(new IBMJSSEProvider2()); //$NON-NLS-1$
            KeyManagerFactory kmf =
               KeyManagerFactory.getInstance("IbmX509", "IBMJSSE2"); //$NON-NLS-1$ //$NON-NLS-2$
            
            kmf.init(ks, ksPassCharArray);
            TrustManagerFactory tmf =
                TrustManagerFactory.getInstance("IbmX509", "IBMJSSE2"); //$NON-NLS-1$ //$NON-NLS-2$
            
            // The same keystore supplies both the client's key material and the trusted
            // certificates, and kmf reads its keys with the keystore password.
            tmf.init(ks);
            
            SSLContext ctx = SSLContext.getInstance("SSL_TLS"); //$NON-NLS-1$
            
            // A null SecureRandom lets the context use its default source of randomness.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                        
            SSLSocketFactory ssf = ctx.getSocketFactory();
            // The handshake does not happen here; it runs on the first read or write through the
            // streams.
            sslSock = (SSLSocket) ssf.createSocket(ip, port);
            bis = new BufferedInputStream(sslSock.getInputStream());
            bos = new BufferedOutputStream(sslSock.getOutputStream());
        }
    }
    
    /**
     * Closes the streams before the socket. Each reference is checked because only one socket type
     * is ever set, and a failed constructor may leave fields null. The fields are not cleared
     * afterwards, so a later sendMsg sees the closed socket and returns false.
     */
    public void close() throws IOException{
        logger.debug_general("Close socket to EKM for " + key);
        if(bis!=null)
            bis.close();
        if(bos!=null)
            bos.close();
        if(sock!=null)
            sock.close();
        if(sslSock!=null)
            sslSock.close();
    }
    
    public boolean sendMsg(byte[] data) throws IOException{
        boolean ok = true;
        // Whichever of sock and sslSock is set must be open, or this returns false without
        // sending.
        if((sock==null && sslSock==null) || bis==null || bos==null
                || (sock!=null && sock.isClosed()) || (sslSock!=null && sslSock.isClosed())){
            logger.debug_general("Tried to send data but socket closed for " + key);
            ok = false; 
        }else{
            logger.debug_general("Send data to EKM for " + key);
            // The header is added on every send. flush is needed because bos would otherwise keep
            // small messages in its buffer.
            bos.write(addTransHeader(data));
            bos.flush();
        }
        return ok;
    }
    
    /**
     * Returns a new array five bytes longer than data: content type 0x01, version 0x00 0x01, two
     * zero padding bytes, then the payload. For a 3-byte payload the result is 8 bytes, with the
     * payload at indexes 5 to 7.
     */
    private byte[] addTransHeader(byte[] data){
        int index = 0;
        byte contentType = 0x01;
        byte[] version = new byte[] {0x00,0x01};
        byte[] padding = new byte[2];
        byte[] toReturn = new byte[data.length+5];
        
        toReturn[index] = contentType;
        index++;
        System.arraycopy(version, 0, toReturn, index, version.length);
        index += version.length;
        System.arraycopy(padding, 0, toReturn, index, padding.length);
        index += padding.length;
        System.arraycopy(data, 0, toReturn, index, data.length);
        return toReturn;   
    }
    
    /**
     * Skips two-byte pairs until it sees 0x01 0x00, discards three reserved bytes, then returns
     * the 4-byte length field followed by the body it announces. It returns an empty array if the
     * stream ended on the last pair read or the length is out of range. If the stream ends inside
     * the body, it throws EOFException instead.
     */
    public byte[] receiveMsg() throws IOException {
        byte[] data = null;
        
        logger.debug_general("Read data from EKM for " + key);

        boolean goodMsg = false;
        byte sequenceType[] = new byte[] {-1,-1};
        int bytesRead =0 ;
        int z =0;
        // Tries at most ten pairs; after the tenth mismatch the loop exits with goodMsg still
        // false.
        while(!goodMsg){
            z++;
            bytesRead = bis.read(sequenceType, 0, 2);
            HexDumpEncoder encoder = new HexDumpEncoder(); 
            logger.debug_general(encoder.encodeBuffer(sequenceType));
            if(sequenceType[0]==1 && sequenceType[1]==0)goodMsg=true;
            if(z>=10)break;
            
        }
        
        logger.debug_general("z = "+z);
        logger.debug_general("goodMsg = " +goodMsg);
        logger.debug_general("bytesRead = " +bytesRead);
        
        // Only the last pair read is checked for end of stream.
        if (bytesRead == -1) {
            logger.debug_general("Didnt read any bytes, fail!!");
            return new byte[0];
        }
        
        //Read off reserved bytes
        byte[] reserved = new byte[3];
        bis.read(reserved, 0, 3);
                
        // The mark limit must cover the four length bytes so reset can rewind over them. Those
        // bytes are then read again as the first four bytes of the returned data.
        bis.mark(5);
        
        byte sizeData[] = new byte[4];
        bis.read(sizeData, 0, 4);
        
        bis.reset();

        // The bytes are read as a signed big-endian value. For example, 00 00 01 00 gives 256, so
        // size is 260 and the returned array holds the length field plus 256 body bytes. A first
        // byte of 0x80 or higher gives a negative length, which the check below rejects.
        BigInteger bi = new BigInteger(sizeData);
        int length = bi.intValue();
        // The upper bound stops length+4 from overflowing an int.
        if (length < 0 || length > Integer.MAX_VALUE - 4) {
            logger.debug_general("Invalid message length " + length + " for " + key);
            return new byte[0];
        }
        int size = length+4;

        // Both the initial capacity and chunk are capped at 8192, so a large announced length is
        // not allocated in full up front.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[Math.min(size, 8192)];
        int readSoFar = 0;
        while (readSoFar < size) {
            int bytesToRead = Math.min(chunk.length, size - readSoFar);
            // A read can return fewer bytes than requested, so the loop keeps reading until
            // exactly size bytes are collected.
            int n = bis.read(chunk, 0, bytesToRead);
            if (n == -1) {
                throw new EOFException("Connection closed after " + readSoFar + " of " + size + " bytes for " + key);
            }
            buffer.write(chunk, 0, n);
            readSoFar += n;
        }
        data = buffer.toByteArray();
        
        logger.debug_general("Data read = "+data.length + " for " + key);               
        return data;
    }
}
