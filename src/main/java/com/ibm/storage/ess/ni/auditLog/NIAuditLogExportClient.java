package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.zip.GZIPInputStream;

/**
 * This class is the client for transferring the audit log (and related 
 * files) to and from a remote server.
 */
public class NIAuditLogExportClient
{

   /** Handle to the logger */
   private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportClient.class);

   /** The IP address to use for connection */
   private InetAddress address;

   /** Key used to authenticate the socket thread on the remote machine. */
   private String key;

   /** The port to connect to the remote server. */
   private int port;

   /** The charset used for encoding/decoding. */
   private static Charset charset = Charset.forName("US-ASCII");

   /** The charset encoder. */
   private static CharsetEncoder encoder = charset.newEncoder();

   /** The charset decoder. */
   private static CharsetDecoder decoder = charset.newDecoder();

   /** The buffer used for reading in data. */
   private static ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

   /** The path/filename of the file. This is only used in an export operation. */
   private String relativeFileName;

   /**
    * The result of the export file operation. 
    */
   private NIExportFileResultImpl exportFileResult = null;

   /**
    * The result of the import file operation. 
    */
   private NIImportFileResultImpl importFileResult = null;

   /**
    * Constructor
    * @param address The ip address of the remote machine.
    * @param result The result holding the key and port of the remote server.
    */
   public NIAuditLogExportClient(InetAddress address,
         NIAuditLogResultImpl result)
   {
      this.address = address;
      this.key = result.getKey();
      this.port = result.getPort();
      exportFileResult = new NIExportFileResultImpl(result.isSuccessful(),
            result.getCode(), result.getKey(), null, 0, result.getPort(),
            null, null);
   }

   /**
    * Constructor
    * @param address The ip address of the remote machine.
    * @param exportFileResult The result holding the key, port and relative file name.
    */
   public NIAuditLogExportClient(InetAddress address,
         NIExportFileResultImpl exportFileResult)
   {
      this.address = address;
      this.key = exportFileResult.getUniqueFileName();
      this.port = exportFileResult.getPort();
      this.relativeFileName = exportFileResult.getRelativeFileName();
      this.exportFileResult = exportFileResult;
   }

   /**
    * Constructor
    * @param address The ip address of the remote machine.
    * @param importFileResult The result holding the key and port of the remote server.
    */
   public NIAuditLogExportClient(InetAddress address,
         NIImportFileResultImpl importFileResult)
   {
      this.address = address;
      this.key = importFileResult.getKey();
      this.port = importFileResult.getPort();
      this.importFileResult = importFileResult;
   }

   /**
    * Method to import a log buffer into the subsystem.
    * @param fileToImport The file to import to the subsytem.
    * @return The result of the import method call.
    * @see NIImportFileResultImpl  
    */
   public NIImportFileResult importFile(File fileToImport)
   {
      SocketChannel socketChannel = null;
      FileChannel fileChannel = null;

      try
      {
         socketChannel = createSocketChannel(address, port);

         int result = authenticate(socketChannel);

         if (result != 0)
         {
            importFileResult = new NIImportFileResultImpl(false, result);
            return importFileResult;
         }

         // Now transfer file to the file importer
         fileChannel = new FileInputStream(fileToImport).getChannel();

         // transfer file to socket output stream
         while (fileChannel.position() < fileChannel.size())
         {
            // transferTo can move fewer bytes than CHUNK_SIZE, so the position is advanced by the
            // count actually returned and the loop repeats until the whole file size has been
            // sent.
            long bytesTransferred = fileChannel.transferTo(fileChannel
                  .position(), NIAuditLogExportState.CHUNK_SIZE,
                  socketChannel);
            fileChannel.position(fileChannel.position() + bytesTransferred);
         }

         // close SocketChannel output stream
         socketChannel.socket().shutdownOutput();

         // read until the server closes the connection
         ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
         // The bytes read are thrown away. The loop ends only when read returns -1, and the buffer
         // is never cleared, so once it is full each read returns 0 and the loop spins until the
         // server closes.
         while (socketChannel.read(buffer) >= 0)
         {
         }

      } catch (IOException e)
      {
         logger.error("IOException while importing file " + fileToImport);
         logger.throwable(e);
         // A successful import returns the importFileResult given to the constructor unchanged.
         // Only the failure paths replace it.
         importFileResult = new NIImportFileResultImpl(false, 2L);
      } finally
      {
         if (socketChannel != null)
         {
            try
            {
               socketChannel.close();
            } catch (IOException e)
            {
            }
         }
         if (fileChannel != null)
         {
            try
            {
               fileChannel.close();
            } catch (IOException e)
            {
            }
         }
      }
      return importFileResult;
   }

   private int authenticate(SocketChannel socketChannel) throws IOException
   {
      logger.debug_general("Sending authenticate key [" + key
            + "] to the server");
      // A single write call can send only part of the key. The server is expected to accept it in
      // one read.
      socketChannel.write(encoder.encode(CharBuffer.wrap(key)));

      buffer.clear();
      // One read of at most 1024 bytes is taken as the whole reply. A reply split across packets
      // would not equal "VALIDATED" and would count as a failed authentication.
      int bytesRead = socketChannel.read(buffer);
      if (bytesRead <= 0)
      {
         logger.error("No bytes read, authenticate failed");
         // Both failure paths return 2. The callers only check for a value other than 0 and store
         // it as the result code.
         return 2;
      }
      buffer.flip();
      String authenticateResult = decoder.decode(buffer).toString();
      if (authenticateResult.equals("VALIDATED"))
      {
         logger.debug_general("Authenticate successful");
      } else
      {
         logger.error("Authenticate failed, incorrect key");
         return 2;
      }
      return 0;
   }

   /**
    * Method to export a file that contains the audit log from the remote machine.
    * The received data is uncompressed into the target file.
    * @param fileLocation The file location the audit log is to be stored.
    * @param fileLocIsTargetFile Determines whether the fileLocation is for the actual file, or for a
    * the directory to place the file.
    * @return The result of the export method call.
    * @see NIExportFileResultImpl 
    */
   public NIExportFileResult exportFile(File fileLocation,
         boolean fileLocIsTargetFile)
   {
      SocketChannel socketChannel = null;

      try
      {
         logger.debug_general("Connecting to server: " + address
               + " on port " + port);
         socketChannel = createSocketChannel(address, port);

         int result = authenticate(socketChannel);
         if (result != 0)
         {
            exportFileResult = new NIExportFileResultImpl(false, result,
                  key, null, 0, port, null, null);
            return exportFileResult;
         }
         File targetFile = null;
         File downloadFile = null;
         File downloadDir = null;

         if (fileLocIsTargetFile)
         {
            targetFile = fileLocation;
            // The key doubles as the name of the temporary download file. It is checked to resolve
            // inside the target's directory before anything is written.
            downloadFile = resolveInDirectory(fileLocation.getParentFile(), key); //file transfer target
         } else
         {
            // Create the download directory if it does not exist.
            targetFile = resolveInDirectory(fileLocation, relativeFileName);

            downloadDir = fileLocation;
            if (!downloadDir.exists())
            {
               downloadDir.mkdirs();
            }
            downloadFile = resolveInDirectory(fileLocation, key); //file transfer target
         }
         //delete the download file when the JVM exits 
         downloadFile.deleteOnExit();

         FileChannel fileChannel = new FileOutputStream(downloadFile,
               false).getChannel();

         buffer.clear();
         // The server sends nothing until it receives BEGIN_TX. This must come after
         // authentication and before the receive loop.
         socketChannel.write(encoder
               .encode(CharBuffer.wrap("BEGIN_TX")));

         long count = 1;
         // count starts at 1 so the loop runs at least once. It stops on the first transferFrom
         // that returns 0, which happens at end of stream but also whenever no bytes are ready
         // yet.
         while (count > 0)
         {
            count = fileChannel.transferFrom(socketChannel, fileChannel
                  .position(), NIAuditLogExportState.CHUNK_SIZE);
            fileChannel.position(fileChannel.position() + count);
         }
         fileChannel.close();
         // The received data is gzip compressed. The target file is created only after the whole
         // stream has been received.
         uncompressFile(downloadFile, targetFile);
         downloadFile.delete();
      } catch (IOException e)
      {
         logger
               .error("A problem was encountered while exporting the file: "
                     + e);
         logger.throwable(e);
         // Compared with the authentication-failure result, this one uses the fixed code 2 and
         // sets the count argument to 1.
         exportFileResult = new NIExportFileResultImpl(false,
               2, key, null,
               1, port, null, null);

      } finally
      {
         if (socketChannel != null)
         {
            try
            {
               socketChannel.close();
            } catch (IOException e)
            {
            }
         }
      }
      // On success this is the result passed in or built by the constructor, not one built from
      // the transfer.
      return exportFileResult;
   }

   /**
    * Resolves a file name against a directory and ensures the result lies
    * within that directory.
    * @param dir The directory, or null for the current directory.
    * @param name The file name relative to the directory.
    * @return The resolved file.
    * @throws IOException If the name resolves outside of the directory.
    */
   private static File resolveInDirectory(File dir, String name)
         throws IOException
   {
      File file = new File(dir, name);
      // A null directory means the working directory, which matches how new File(null, name)
      // resolves.
      String dirPath = (dir == null ? new File("") : dir).getCanonicalPath();
      // The trailing separator stops a sibling directory from passing the prefix test. For
      // example, "/data/logsX/f" must not match "/data/logs".
      if (!dirPath.endsWith(File.separator))
      {
         dirPath = dirPath + File.separator;
      }
      // Canonical paths remove ".." and symbolic links, so a name like "../x" is rejected.
      if (!file.getCanonicalPath().startsWith(dirPath))
      {
         throw new IOException("File name " + name
               + " resolves outside of directory " + dirPath);
      }
      return file;
   }

   private void uncompressFile(File source, File dest) throws IOException
   {
      GZIPInputStream gzin = new GZIPInputStream(new FileInputStream(
            source));
      OutputStream out = new FileOutputStream(dest);
      byte[] b = new byte[1024];
      int len;

      // GZIPInputStream.read returns -1 at end of stream. It returns 0 only for an empty buffer,
      // which cannot happen with 1024 bytes.
      while ((len = gzin.read(b)) > 0)
      {
         out.write(b, 0, len);
      }
      gzin.close();
      out.close();
   }

   /**
    * Creates a socket channel connected to the specified address and port.
    *
    * @param addr The address to connect to.
    * @param port The port to connect to.
    * @return The new connected socket channel.
    * @throws IOException If the socket cannot be created or connected.
    */
   private static SocketChannel createSocketChannel(InetAddress addr,
         int port) throws IOException
   {

      SocketChannel sChannel = SocketChannel.open();
      sChannel.connect(new InetSocketAddress(addr, port));

      // Complete the connection before the channel is used
      sChannel.finishConnect();

      return sChannel;
   }

   public static void main(String[] args) throws UnknownHostException
   {
      NIAuditLogExportClient client = new NIAuditLogExportClient(InetAddress
            .getLocalHost(), new NIAuditLogResultImpl(true, 0L, "key",
            8001));
      client.exportFile(new File("c:\\auditLog.txt"), true);
   }
}
