/*
 * Manages IPsec certificates, connection definitions and daemons on the local HMC by editing files
 * under /etc/ipsec.d and running the ipsec command-line tool. Each public operation first confirms
 * that IPsec is enabled and that the requested HMC is this one. It then does its file and command
 * work inside the shared ipsecMutex lock, so connection files, the secrets held by NIIPSecSecrets
 * and the daemon state change one caller at a time. Connection creation splits an imported file
 * into one file per conn section in a per-client working directory, parses each piece, copies it
 * into the include directory and asks the daemon to update, rolling back when the daemon dies.
 * Every external command goes through executeIPSecCommand with its 60-second limit, and each
 * secrets change goes through saveIPSecSecrets so a running daemon rereads it.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.ipsec.NIIPSecSecrets;
import com.ibm.storage.ess.ni.agent.hmc.ipsec.NIProcessOutputReader;
import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;
import com.ibm.storage.ess.ni.application.results.NIIPSecCertQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecConnQueryResult;
import com.ibm.storage.ess.ni.application.results.NIIPSecResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIIPSecCreate;
import com.ibm.storage.ess.ni.option.NIIPSecCreateForce;
import com.ibm.storage.ess.ni.resource.NIIPSecCertificateImpl;
import com.ibm.storage.ess.ni.resource.NIIPSecConnectionImpl;
import com.ibm.storage.ess.ni.results.NIIPSecCertQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIIPSecConnQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIIPSecResultImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single shared agent obtained through getIPSecServiceAgent; it holds no per-instance state, so
 * all coordination goes through the static ipsecMutex and the files on disk.
 */
public class NIIPSecServiceAgent {
    private static final Logger logger = NILoggerFactory.getLogger(NIIPSecServiceAgent.class);
    
    /**
     * Lazily created instance returned by getIPSecServiceAgent.
     */
    private static NIIPSecServiceAgent ipsecServiceAgent = null;

    /**
     * Upper bound in seconds that executeIPSecCommand waits for a command before destroying the
     * process; it is multiplied by 1000 to compare against elapsed milliseconds.
     */
    private final static int IPSEC_COMMAND_TIMEOUT = 60; //seconds

    private final static String IPSEC_COMMAND_IPSEC = "ipsec";
    /**
     * Prepended to every command when this file exists, so the child runs under unbuffer; when it
     * is absent, commands run directly.
     */
    private final static String UNBUFFER_COMMAND = "/usr/bin/unbuffer";
    /**
     * Pid file of the starter daemon; isIPSecDaemonRunning treats the daemon as running only when
     * this file holds a pid that has a /proc entry.
     */
    private final static String IPSEC_STARTER_DAEMON_PID_FILE_PATH = "/var/run/starter.pid";
    private final static String IPSEC_CHARON_DAEMON_PID_FILE_PATH = "/var/run/charon.pid";
    private final static String IPSEC_PLUTO_DAEMON_PID_FILE_PATH = "/var/run/pluto.pid";
    /**
     * Live config file; verifyHmcIPSecEnv copies IPSEC_CONF_FILE_DEFAULT over it when it has no
     * line beginning with include.
     */
    private final static String IPSEC_CONF_FILE = "/etc/ipsec.conf";
    private final static String IPSEC_CONF_FILE_DEFAULT = "/opt/essni/etc/ipsec.conf";
    /**
     * Directory holding one <name>.conn file per created connection; its contents are what
     * getIPSecConnections, deleteIPSecConnections and startIPSecDaemon count as existing
     * connections.
     */
    public final static String IPSEC_HMC_CONN_INCLUDE_DIR = "/etc/ipsec.d/hmc_conns";
    /**
     * Holds a copy of a connection file that is being overwritten, so createIPSecConnection can
     * put it back if the daemon fails to load the new one; it is emptied at the start of each
     * creation.
     */
    private final static String IPSEC_CREATE_RECOVER_BACKUP_DIR = "/tmp/hmc_conns_bak";
    private final static String IPSEC_CERTS_DIR = "/etc/ipsec.d/certs";
    private final static String IPSEC_PRIVATE_DIR = "/etc/ipsec.d/private";
    /**
     * Human-readable log of command output, reset by newIPSecOutputFile at the start of a batch
     * and appended to by saveIPSecOutput.
     */
    public final static String IPSEC_COMMAND_OUTPUT_FILE = "/var/essni/logs/ipsec.out";
    /**
     * Marker created after the daemon is seen running and deleted by stopIPSecDaemons.
     */
    public final static String IPSEC_RUNNING_TOUCH_FILE = "/opt/essni/etc/ipsec.running";
    private final static String IPSEC_HMC_PROC_DIR = "/proc";
    /**
     * Working directory for every child process, created on demand by executeIPSecCommand.
     */
    private final static String STRONGSWAN_WORKING_DIRECTORY = "/var/essni/logs/sswan";
    /**
     * The presence of this file alone decides whether IPsec operations are allowed.
     */
    public final static String IPSEC_ENABLED_TOUCH_FILE = "/opt/essni/etc/ipsec.enabled";

    public final static String IPSEC_CONN_FILE_EXTENSION = ".conn";
    
    /**
     * Signal number passed to kill when stopping a daemon process.
     */
    private final static int SIG_TERM = 15;
    
    /**
     * Single lock guarding every change to connection files, secrets and daemon processes. Java
     * monitors are re-entrant, so methods already holding it can call stopIPSecDaemons, which
     * locks it again.
     */
    private static Object ipsecMutex = new Object();
    
    private NIIPSecServiceAgent() {}
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NIIPSecServiceAgent getIPSecServiceAgent() {
        if (ipsecServiceAgent == null) {
            ipsecServiceAgent = new NIIPSecServiceAgent();
        }
        return ipsecServiceAgent;
    }
    
    // check if IPSec is enabled
    public static boolean isIPSecEnabled() {
        // Only the existence of the marker file counts; its contents are not read.
        return new File(IPSEC_ENABLED_TOUCH_FILE).exists();
    }
    
    /**
     * Guard run first by every public operation; it throws so the caller receives an unsupported
     * error instead of a result array.
     */
    private void checkIPSecEnabled() throws NIUnsupportedException {
        if (!NIIPSecServiceAgent.isIPSecEnabled()) {
            throw new NIUnsupportedException("IPSec is not supported.");
        }
    }
    
    /**
     * Imports a certificate, and optionally its private key, from the client's import directory
     * into the certs and private directories. Checks run in a fixed order: enabled, HMC, pass
     * phrase without a key file, certificate name pattern, then path containment, and each failure
     * returns one failed result with its own code. With the force option, an existing certificate
     * of the same name is first removed together with its key or PSK; without it the call fails.
     * An IOException while copying or saving yields code 2.
     */
    public NIIPSecResult[] addIPSecCertificate(int hmcId, String fileName,
            String keyFilename, String keyPassPhrase, NIIPSecCreate[] options)
            throws NIServerException {

        //check if IPSec is supported
        checkIPSecEnabled();

        int currentHmc = NISecurityUtil.getHMC();
        
        //check if resource is on this hmc
        if (hmcId != currentHmc) {
            // HMC mismatch handling, repeated in each public operation: with two HMCs configured
            // the caller gets a failed result carrying one fixed code, and with a single HMC it
            // gets an empty array.
            if (NISecurityUtil.dualHMCsConfigured())
                return new NIIPSecResult[] { new NIIPSecResultImpl(false, 
                        -1099688680L, 
                        fileName, hmcId) };
            else
                return new NIIPSecResult[0];
        }
        
        //private key password is provided without the private key file
        if (keyFilename == null && keyPassPhrase != null) {
            // A pass phrase is only used together with a key file, so this combination is refused
            // before any file is touched.
            return new NIIPSecResult[] { new NIIPSecResultImpl(false,
                    -1099688369L, fileName, hmcId) };
        }

                
        //prepare "force" option
        boolean hasForceOption = false;
        // Any NIIPSecCreateForce among the options turns on overwrite; a null array or null
        // elements leave it off, since instanceof is false for null.
        if (options != null) {
            for (int i = 0; i < options.length; ++i) {
                if (options[i] instanceof NIIPSecCreateForce)
                    hasForceOption = true;
            }          
        }
        
        //check if cert name is valid
        if (!isValidIPsecCertName(fileName)) {
            return new NIIPSecResult[] { new NIIPSecResultImpl(false,
                    -1099688368L, fileName, hmcId) };
        }

        //check that the imported files stay inside their directories
        File importDirFile = new File(getIPSecFileImportDir());
        // Canonical-path checks reject names that would land outside their directory once
        // resolved, for example a key name of ../x, which resolves to the parent of the import
        // directory. The private key name derived by getPrivateKeyFilename is also checked against
        // the private directory.
        if (!isInDirectory(importDirFile, new File(importDirFile, fileName))
                || (keyFilename != null
                    && (!isInDirectory(importDirFile, new File(importDirFile, keyFilename))
                        || !isInDirectory(new File(IPSEC_PRIVATE_DIR),
                                new File(IPSEC_PRIVATE_DIR, getPrivateKeyFilename(fileName, keyFilename)))))) {
            return new NIIPSecResult[] { new NIIPSecResultImpl(false,
                    -1099688368L, fileName, hmcId) };
        }
        
        try {
            // The existence check, the optional removal and the copies happen under one lock hold,
            // so no other operation can change the same certificate in between.
            synchronized (ipsecMutex) {
                //check if the certificate file with the given name exists
                File targetFile = new File(IPSEC_CERTS_DIR, fileName);
                // A file of the same name already in the certs directory decides between the
                // conflict result and a forced replacement.
                if (targetFile.exists())
                {
                    //check if option force is given
                    if (!hasForceOption) {
                        return new NIIPSecResult[] { new NIIPSecResultImpl(false,
                                -1099688367L, fileName, currentHmc) };
                    } else {
                        // remove the existing file before importing
                        removeIPSecCertificate(currentHmc, fileName);             
                    }
                } 
                               
                // copy cert file to /etc/ipsec.d/certs with name equal to fileName
                NISecurityUtil.CopyFile(new File(getIPSecFileImportDir(), fileName), targetFile);
                // Restricts the copied certificate to root-only access, as is done for every key
                // and connection file this class installs.
                NISecurityUtil.setFileOnlyAccessByRoot(targetFile.getCanonicalPath());
                
                // The key is stored as <certificate base name>_key<key extension>, and its
                // absolute path and pass phrase are recorded in the secrets under the certificate
                // name; the pass phrase may be null here. Example: certificate server.pem with key
                // my.key gives /etc/ipsec.d/private/server_key.key.
                if (keyFilename != null) {
                    //import cert and key, copy key file to /etc/ipsec.d/private/<fileName>_key<ext>
                    File targetKeyFile = new File(IPSEC_PRIVATE_DIR, 
                            getPrivateKeyFilename(fileName, keyFilename));
                    NISecurityUtil.CopyFile(new File(getIPSecFileImportDir(), keyFilename), targetKeyFile);
                    NISecurityUtil.setFileOnlyAccessByRoot(targetKeyFile.getCanonicalPath());
                    //modify ipsec.secrets, add key pass phrase with key file name
                    NIIPSecSecrets.getIPSecSecrets().addPrivKeyEntry(fileName, 
                            targetKeyFile.getAbsolutePath(), keyPassPhrase);
                    
                    //save secrets
                    saveIPSecSecrets();
                }
                return new NIIPSecResult[] { new NIIPSecResultImpl(true, 
                        0L, fileName, currentHmc) };
            }
        } catch (IOException e) {
            logger.error("exception was caught while adding ipsec certificate.");
            logger.throwable(e);
        }
        // Reached only when an IOException was caught above; code 2 is what this class returns
        // whenever an exception is caught.
        return new NIIPSecResult[] { new NIIPSecResultImpl(false, 
                2L, fileName, currentHmc) };
    }
    
    /**
     * Lists every entry name in the certs directory as a certificate, flagging whether the secrets
     * hold a private key entry under that same name. No filtering by extension is done, and the
     * whole list is wrapped in a single query result.
     */
    public NIIPSecCertQueryResult[] getIPSecCertificates(int hmcId)
            throws NIServerException {

        //check if IPSec is supported
        checkIPSecEnabled();

        //check if HMC resource is on current HMC
        int currentHmc = NISecurityUtil.getHMC();
        if (hmcId != currentHmc) {
            if (NISecurityUtil.dualHMCsConfigured()) {
                return new NIIPSecCertQueryResult[] { new NIIPSecCertQueryResultImpl(
                        null, false, -1099688680L) };
            } else {
                return new NIIPSecCertQueryResult[0];
            }
        }

        File dirFile = new File(IPSEC_CERTS_DIR);
        List resourceList = new ArrayList();
        // get all the file names in the directory

        String filenames[] = dirFile.list();

        for (int i = 0; i < filenames.length; i++) {
            // mark whether a private key exists for the certificate
            String filename = filenames[i];
            
            // hasPrivateKey is keyed by the certificate file name, the same name
            // addIPSecCertificate passes to addPrivKeyEntry.
            NIIPSecCertificateImpl cert = new NIIPSecCertificateImpl(
                    filename, NIIPSecSecrets.getIPSecSecrets().hasPrivateKey(filename),
                    currentHmc);
            resourceList.add(cert);
        }
        return new NIIPSecCertQueryResult[] { new NIIPSecCertQueryResultImpl(
                resourceList, true, 0L) };
    }
    
    /**
     * Removes each named certificate under one lock hold and returns one result per name in input
     * order; an HMC mismatch on a dual-HMC setup yields a failed result for every name instead.
     */
    public NIIPSecResult[] removeIPSecCertificates(int hmcId,
            String[] fileNames) throws NIServerException {

        //check if IPSec is supported
        checkIPSecEnabled();

        List<NIIPSecResult> resultList = new ArrayList<NIIPSecResult>();

        //check if HMC resource is on current HMC
        int currentHmc = NISecurityUtil.getHMC();
        if (hmcId != currentHmc) {
            if (NISecurityUtil.dualHMCsConfigured()) {
                for (int i = 0; i < fileNames.length; ++i) {
                    resultList.add(new NIIPSecResultImpl(false, 
                            -1099688680L, fileNames[i], hmcId));
                }
                return resultList.toArray(new NIIPSecResult[resultList.size()]);
            } else {
                return new NIIPSecResult[0];
            }
        }

        // removeIPSecCertificate takes no lock of its own, so holding ipsecMutex here covers the
        // whole batch.
        synchronized (ipsecMutex) {
            for (int i = 0; i < fileNames.length; ++i) {
                resultList.add(removeIPSecCertificate(hmcId, fileNames[i]));
            }
        }
        return resultList.toArray(new NIIPSecResult[resultList.size()]);
    }
    
    /**
     * Removes one certificate and whatever secret is recorded under its name. A name that resolves
     * outside the certs directory is refused. If the secrets record a private key for it, that key
     * file and entry are removed; otherwise any PSK stored under the name is removed. File delete
     * results are not checked, and the secrets are then saved. Both callers hold ipsecMutex.
     */
    private NIIPSecResult removeIPSecCertificate(int hmcId, String fileName) {
        try {     
            if (!isInDirectory(new File(IPSEC_CERTS_DIR), new File(IPSEC_CERTS_DIR, fileName))) {
                return new NIIPSecResultImpl(false, -1099688368L, fileName, hmcId);
            }
            if (NIIPSecSecrets.getIPSecSecrets().hasPrivateKey(fileName)) {
                //delete private key file and the associated entry in ipsec.secrets.
                File privateKeyFile = new File(NIIPSecSecrets.getIPSecSecrets().
                        getPrivKeyPath(fileName));
                privateKeyFile.delete();
                NIIPSecSecrets.getIPSecSecrets().removePrivKeyEntry(fileName);
            } else {
                //delete PSK for the name fileName
                NIIPSecSecrets.getIPSecSecrets().removePSKPhrase(fileName);
            }
            //delete the certificate file
            File filePath = new File(IPSEC_CERTS_DIR, fileName);
            filePath.delete();
            
            //save secrets
            saveIPSecSecrets();
            return new NIIPSecResultImpl(true, 0L, fileName, hmcId);            

        } catch (IOException e) {
            logger.error("exception was caught while removing ipsec certificate.");
            logger.throwable(e);
            // This failure result carries no resource name, unlike the other results of this
            // method.
            return new NIIPSecResultImpl(false, 2L, hmcId);
        }        
    }
    
  /**
   * Builds the stored key file name from the certificate's base name and the original key file's
   * extension, each split at the last dot. Examples: (server.pem, my.key) gives server_key.key;
   * (server, keyfile) gives server_key; (a.b.crt, k.tar.pem) gives a.b_key.pem.
   */
  private String getPrivateKeyFilename(String fileName, String originalKeyFileName) {
    //strip the extension from fileName
    int index = fileName.lastIndexOf('.');
    String baseName;
    if (index < 0) {
      baseName = fileName;
    } else {
      baseName = fileName.substring(0, index);
    }

    //get original key file extension
    index = originalKeyFileName.lastIndexOf('.');
    String keyFileExtension;
    if (index < 0) {
      keyFileExtension = "";
    } else {
      keyFileExtension = originalKeyFileName.substring(index);
    }
    return baseName + "_" + "key" + keyFileExtension;
  }

  /**
   * Creates every connection defined in one imported file. The file must sit inside the client's
   * import directory. It is split into one file per conn section in the IPSec_Creation working
   * directory, and each piece is parsed before the live configuration is touched, so an invalid or
   * duplicate name rejects the whole file. The imported file is deleted once splitting ends, and
   * after the creation stage the whole import directory is removed. Results come back one per
   * connection in file order.
   */
  public NIIPSecResult[] createIPSecConnections(int hmcId,
                                                String connectionFile,
                                                String PSKPassPhrase,
                                                NIIPSecCreate[] options) throws NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    int currentHmc = NISecurityUtil.getHMC();

    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured())
        return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                          -1099688680L,
                                                          hmcId)};
      else
        return new NIIPSecResult[0];
    }

    List<NIIPSecResult> resultList = new ArrayList<NIIPSecResult>();

    //get import directory
    String importDir = getIPSecFileImportDir();
    String connfileName = null;

    boolean force = false;
    if (options != null) {
      for (int i = 0; i < options.length; ++i) {
        if (options[i] instanceof NIIPSecCreateForce)
          force = true;
      }
    }

    // Containment is checked on canonical paths; a name such as ../other would otherwise reach
    // outside the client's directory.
    File importFile = new File(importDir, connectionFile);
    if (!isInDirectory(new File(importDir), importFile)) {
      logger.error("connection file is not inside the import directory.");
      return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                        2L,
                                                        currentHmc)};
    }
    File connCreationDir = new File(getIPSecCreateWorkingDir());
    List<String> connNames;
    List<IPSecConnectionFile> ipSecConnectionFiles;
    try {
      //split connection file(s)
      connNames = splitIPSecConnectionFile(importFile, connCreationDir);
      // A file without any conn line yields no connections and is reported as a failure with its
      // own code.
      if (connNames.size() == 0) {
        return new NIIPSecResult[] {
            new NIIPSecResultImpl(false,
                                  -1099688384L,
                                  currentHmc)};
      }
      //parse connection files
      ipSecConnectionFiles = new ArrayList<IPSecConnectionFile>();
      // Each split piece is parsed into a name and a key/value map; parseIPSecConnectionFile can
      // also throw InvalidIPSecConnectionNameException, which is handled below.
      for (String connName : connNames) {
        connfileName = getConnectionFileName(connName);
        ipSecConnectionFiles.add(parseIPSecConnectionFile(new File(
            connCreationDir, connfileName)));
      }
    } catch (InvalidIPSecConnectionNameException e) {
      // Splitting or parsing errors remove the working directory, so half-written pieces do not
      // remain next to the import.
      logger.debug_general("Invalid IPSec connection in connection file:" + e);
      NISecurityUtil.cleanupFolder(connCreationDir);
      return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                        -1099688381L,
                                                        currentHmc)};
    } catch (DuplicateIPSecConnectionException e) {
      logger.debug_general(
          "Duplicate IPSec connection in connection file:" + e);
      NISecurityUtil.cleanupFolder(connCreationDir);
      return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                        -1099688383L,
                                                        currentHmc)};
    } catch (Exception e) {
      NISecurityUtil.cleanupFolder(connCreationDir);
      logger.error("exception was caught while splitting connection file.");
      logger.throwable(e);
      return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                        2L,
                                                        currentHmc)};
    } finally {
      // Deleting the imported file here covers the success path and each early return above.
      if (importFile != null && importFile.exists()) {
        importFile.delete();
      }
    }

    try {

      synchronized (ipsecMutex) {
        // Rewrites ipsec.conf from the default copy if it has no include line; this is done once
        // per batch, before any connection file is added.
        verifyHmcIPSecEnv();

        //empty output file before execute ipsec commands
        newIPSecOutputFile(
            "Output of creating IPSecurity connections:");

        //create ipsec connections
        for (IPSecConnectionFile ipSecConnectionFile : ipSecConnectionFiles) {
          // Connections are created one at a time in file order; a failure in one does not stop
          // the rest, because createIPSecConnection reports its errors as results.
          resultList.add(createIPSecConnection(currentHmc, ipSecConnectionFile,
                                               PSKPassPhrase, force));
        }
      }
      return resultList.toArray(new NIIPSecResult[resultList.size()]);

    } catch (Exception e) {
      logger.error(
          "exception was caught while creating the ipsec connection.");
      logger.throwable(e);
      return new NIIPSecResult[] {new NIIPSecResultImpl(false,
                                                        2L,
                                                        currentHmc)};
    }
    finally {
      //delete import folder
      NISecurityUtil.cleanupFolder(new File(importDir));
    }

  }

    /**
     * Installs one parsed connection into the include directory and loads it into a running
     * daemon. It rejects keyexchange ikev1 and checks the PSK against the one already stored. An
     * existing connection of the same name is either refused or, with overwrite, taken down and
     * backed up; then the file is copied and ipsec update is called. If the daemon has stopped
     * after the update, the new file and PSK are removed, the backup and old PSK restored, the
     * daemons restarted and a failure returned. Callers hold ipsecMutex.
     */
    private NIIPSecResult createIPSecConnection(int currentHmc, IPSecConnectionFile ipSecConnectionFile,
            String pskPassPhase, boolean overwrite) {
        File connFile = null;
        File backupFile = null;
        String pskToRestore = null;
        try {
            // The daemon state is sampled once, before any change, and decides whether the old
            // connection is taken down and whether ipsec update is attempted.
            boolean isIPSecRunning = isIPSecDaemonRunning();
            //check if the keytype is IKEV1
            if ("ikev1".equalsIgnoreCase(ipSecConnectionFile.get("keyexchange"))) {
              return new NIIPSecResultImpl(false,
                                           -1099688371L,
                                           ipSecConnectionFile.getName(),
                                           currentHmc);
            }            
            
            //check if authentication method is PSK
            String authMethod;   
            // An authby of psk or secret means PSK; rsasig or no authby means RSA; any other value
            // is UNKNOWN. RSA and UNKNOWN both skip the PSK steps below, so they are handled the
            // same way.
            String authBy = ipSecConnectionFile.get("authby");
            if ("psk".equalsIgnoreCase(authBy) || "secret".equalsIgnoreCase(authBy)) {
                authMethod = "PSK";
            } else if ("rsasig".equalsIgnoreCase(authBy) || authBy == null)  {
                authMethod = "RSA";
            } else {
                authMethod = "UNKNOWN";
            }
            if ("PSK".equals(authMethod)) {
                // The no-argument getPSKPhrase gives the phrase already stored. A new PSK
                // connection must reuse it, so a different phrase is refused, while with no stored
                // phrase any non-null phrase is accepted.
                String existingPSKPhrase = NIIPSecSecrets.getIPSecSecrets().getPSKPhrase();
                if (pskPassPhase == null) {
                    return new NIIPSecResultImpl(false,
                            -1099688380L,
                            ipSecConnectionFile.getName(), currentHmc);
                } else if (pskPassPhase != null && existingPSKPhrase != null
                        && !pskPassPhase.equals(existingPSKPhrase)) {
                    return new NIIPSecResultImpl(false,
                            -1099688379L,
                            ipSecConnectionFile.getName(), currentHmc);
                } 
            }
            //prepare backup directory
            File connBackupDir = new File(IPSEC_CREATE_RECOVER_BACKUP_DIR);
            // The backup directory is created if needed and then emptied, so only this call's
            // backup can be restored below.
            if (!connBackupDir.exists()) {
                connBackupDir.mkdir();
            }
            //it is possible that connBackupDir exists and contains files
            NISecurityUtil.cleanupFolder(connBackupDir);
  
            String connFileName = getConnectionFileName(ipSecConnectionFile.
                                                        getName());
            File connDirFile = new File(
                    IPSEC_HMC_CONN_INCLUDE_DIR, connFileName);
            //check if the same name connection exists already or not
            if (connDirFile.exists()) {
              if (overwrite) {

                //re-create the connection.
                //1. stop the connection if the IPSec daemon is already running
                //2. back up the existing connection file to "/tmp/hmc_conns_bak"
                //and remember its PSK phrase.
                //Note that if IPSec daemon is not running, the connection is deactivated already,
                //no need to do step 1 and 2.
                if (isIPSecRunning) {
                  deactivateIPSecConnection(currentHmc,
                      ipSecConnectionFile.getName());
                  backupFile = new File(
                      IPSEC_CREATE_RECOVER_BACKUP_DIR, connFileName);
                  NISecurityUtil.CopyFile(connDirFile, backupFile);
                  // The old connection's PSK is kept in memory so that it can be put back if the
                  // replacement fails.
                  pskToRestore = NIIPSecSecrets.getIPSecSecrets().
                      getPSKPhrase(ipSecConnectionFile.getName());
                }
                //delete existing connection and PSK
                connDirFile.delete();
                NIIPSecSecrets.getIPSecSecrets().removePSKPhrase(ipSecConnectionFile.
                    getName());
              } else {
                return new NIIPSecResultImpl(false,
                                             -1099688382L,
                                             ipSecConnectionFile.getName(),
                                             currentHmc);
              }
            }

            // copy connection file from working dir to hmc_conns dir
            connFile = new File(getIPSecCreateWorkingDir(), connFileName);

            //add the pskPassPhase to ipsec.secrets
            if ("PSK".equals(authMethod)) {
              // The PSK entry is saved, and reread by a running daemon, before the connection file
              // is copied in, so the secret is in place when update loads the connection.
              NIIPSecSecrets.getIPSecSecrets().addPSKPhrase(pskPassPhase,
                  ipSecConnectionFile.getName());
              //save secrets
              saveIPSecSecrets();
            }
            NISecurityUtil.CopyFile(connFile, connDirFile);
            NISecurityUtil.setFileOnlyAccessByRoot(connDirFile.getCanonicalPath());

            //if IPSec daemon is not running, the connection is stored but not loaded
            if (!isIPSecRunning) {
              // With the daemon not running, the connection is stored but not loaded, and this is
              // reported as a failure with its own code rather than as success.
              return new NIIPSecResultImpl(false, -1099688378L,
                                           ipSecConnectionFile.getName(),
                                           currentHmc);
            }
            //tell daemon to update with the new connection file/secrets
            StringBuffer output = new StringBuffer();
            StringBuffer errorOutput = new StringBuffer();
            // The exit code of ipsec update is only logged; the daemon no longer running
            // afterwards is what triggers the rollback below.
            callIPSecUpdate(output, errorOutput);
            //check if daemon is running after the update, if so return OK
            if (isIPSecDaemonRunning()) {
              return new NIIPSecResultImpl(true, 0L,
                                           ipSecConnectionFile.getName(),
                                           currentHmc);
            } else {
                //stop ipsec daemons
                stopIPSecDaemons();
                //execute ipsec start
                List<String> command = new Vector<String>();
                // First restart, with the new file still in place; its exit code is ignored and
                // its output goes to the output log.
                command.add(IPSEC_COMMAND_IPSEC);
                command.add("start");

                executeIPSecCommand(command, output, errorOutput);
                saveIPSecOutput(
                    "The output of command ipsec start:",
                    output.toString(), errorOutput.toString());

                //delete invalid connection file
                connDirFile.delete();
                //if it is a backup, move it back
                if (backupFile != null && backupFile.exists()) {
                    // The replaced definition is restored only when a backup was made, which needs
                    // overwrite and a daemon that was running at the start.
                    NISecurityUtil.CopyFile(backupFile, connDirFile);
                    NISecurityUtil.setFileOnlyAccessByRoot(connDirFile.getCanonicalPath());
                }
                // Removes the PSK added for the rejected connection, then puts back the one
                // recorded for the replaced connection, if any, before the secrets are saved.
                if ("PSK".equals(authMethod)) {
                    NIIPSecSecrets.getIPSecSecrets().removePSKPhrase(ipSecConnectionFile.getName());
                }
                if (pskToRestore != null) {
                    NIIPSecSecrets.getIPSecSecrets().addPSKPhrase(pskToRestore, ipSecConnectionFile.getName());
                }
                saveIPSecSecrets();

                //stop ipsec daemons
                stopIPSecDaemons();

                //then start ipsec
                command = new Vector<String>();
                // Second restart, now with the previous configuration; output and errorOutput
                // still hold the first start's text, so the error log below shows both runs.
                command.add(IPSEC_COMMAND_IPSEC);
                command.add("start");
                
                int exitCode = executeIPSecCommand(command, output, errorOutput);
                if ( exitCode != 0) {
                    logger.error("command " + IPSEC_COMMAND_IPSEC + " start failed with return code: [" + exitCode + "], standard output:[ "
                            + output + "], standard error:[ " + errorOutput + "]");
                }
                
                // stopIPSecDaemons deleted the running marker, so it is recreated only if this
                // restart brought the daemon back.
                if (isIPSecDaemonRunning()) {
                    //touch running file
                    File runningFile = new File(IPSEC_RUNNING_TOUCH_FILE);
                    runningFile.createNewFile();
                }

                // This failure result is returned whether or not the restart succeeded.
                return new NIIPSecResultImpl(false,
                        -1099688377L,
                        ipSecConnectionFile.getName(), currentHmc);
            }
        } catch (Exception e) {
            logger.error("exception was caught while creating the connection");
            logger.throwable(e);
            return new NIIPSecResultImpl(false, 2L,
                    currentHmc);
        } finally {
            // The working copy and the backup are removed on every exit path; the import directory
            // itself is cleaned up by the caller.
            if (connFile != null && connFile.exists()) {
                connFile.delete();
                connFile = null;
            }
            if (backupFile != null && backupFile.exists()) {
                backupFile.delete();
                backupFile = null;
            }
        }
    }

  /**
   * Splits a connection file into one file per conn section in directory ctd and returns the
   * connection names in file order. A state value tracks position: 0 before the first conn line, 1
   * on a conn line, 2 on the lines after it. Lines in state 0 are dropped, and every other line
   * goes to the current connection's file, so any non-conn line after a conn section belongs to
   * that section. Each piece starts with an empty line followed by its conn line.
   */
  private List<String> splitIPSecConnectionFile(File connectionFile,
                                                File ctd) throws
      DuplicateIPSecConnectionException, InvalidIPSecConnectionNameException,
      IOException {
    List<String> connNameList = new ArrayList<String>();
    BufferedReader reader = null;
    PrintWriter writer = null;
    FileOutputStream fos = null;
    String currentConn = "";

    //prepare connection creation directory
    if (ctd.exists()) {
      if (ctd.isDirectory()) {
        //it is possible that ctd exists and contains files
        NISecurityUtil.cleanupFolder(ctd);
      } else if (ctd.isFile()) {
        ctd.delete();
        ctd.mkdir();
      }
    } else {
      ctd.mkdir();
    }
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(connectionFile)));
      String line;
      boolean isConnLine;
      // 0: outside a connection, 1: on a "conn" line, 2: inside a connection
      int status = 0;
      while ((line = reader.readLine()) != null) {
        isConnLine = false;
        // A conn line starts with conn, has a space, tab or form feed right after it and is longer
        // than five characters: conn a qualifies, while connection x and conn followed by a single
        // space do not. Indented conn lines are not recognised.
        if ( line.startsWith("conn") && 
            line.length() > "conn".length() + 1 && 
            " \t\f".indexOf(line.charAt("conn".length())) >= 0 ) {
          currentConn = parseConnectionName(line);
          isConnLine = true;
        }
        
        if (isConnLine) {
          // The duplicate check compares only with names seen earlier in this file, not with
          // connections already installed.
          if (connNameList.contains(currentConn)) {
            throw new DuplicateIPSecConnectionException();
          } else {
            status = 1;
          }
        } else {
          // Example: lines [config setup, conn a, x=1, conn b, y=2] give states 0, 1, 2, 1, 2,
          // writing a.conn with conn a and x=1 and b.conn with conn b and y=2.
          if (status == 1 || status == 2) {
            status = 2;
          } else {
            status = 0;
          }
        }
        
        if (status == 1) {
          // Closing the previous piece before opening the next flushes its PrintWriter, so only
          // one piece is open at a time.
          if (writer != null) {
              writer.close();
              writer = null;
          }
          if (fos != null) {
              fos.close();
              fos = null;
          }
          connNameList.add(currentConn);
          String connfileName = getConnectionFileName(currentConn);
          fos = new FileOutputStream(new File (ctd, connfileName));
          writer = new PrintWriter(fos);
          writer.println();
        }
        if (status == 1 || status == 2) {
            writer.println(line);
        }
      } // while ((line = reader.readLine()) != null)
    } finally {
      // The last piece is never closed inside the loop, so it is closed here, along with the
      // reader.
      if (writer != null) {
        writer.close();
        writer = null;
      }
      if (fos != null) {
        fos.close();
        fos=null;
      }
      if (reader != null) {
        reader.close();
        reader = null;
      }
    }
    return connNameList;
  }

  /**
   * Deletes each named connection, then runs ipsec update once for the batch. If the daemon was
   * running beforehand, it is stopped when no connection file remains; otherwise the current
   * connection list is fetched, and any deletion reported as successful whose name still appears
   * becomes a failure. If the daemon was not running, every success becomes a failure with its own
   * code, since the deletion could not be confirmed.
   */
  public NIIPSecResult[] deleteIPSecConnections(int hmcId, String[] names) throws
      NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    List<NIIPSecResult> resultList = new ArrayList<NIIPSecResult>();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured()) {
        for (int i = 0; i < names.length; ++i) {
          resultList.add(new NIIPSecResultImpl(false,
                                               -1099688680L, names[i],
                                               hmcId));
        }
        return resultList.toArray(new NIIPSecResult[resultList.size()]);
      } else {
        return new NIIPSecResult[0];
      }
    }

    synchronized (ipsecMutex) {
      // Sampled once, before any deletion, to choose the verification step below.
      boolean ipsecDaemonRunning = isIPSecDaemonRunning();
      for (int i = 0; i < names.length; ++i) {
        resultList.add(deleteIPSecConnection(hmcId, names[i]));
      }

      //ipsec_update to refresh ipsec.conf
      callIPSecUpdate(new StringBuffer(), new StringBuffer());

      if (ipsecDaemonRunning) {
        //if there is no more connection, stop the daemons
        if (getConnectionFiles().size() == 0) {
          stopIPSecDaemons();
        } else {
          //check if there is still any connections in "ipsec statusall" output
          NIIPSecConnQueryResult[] queryResults = getIPSecConnections(hmcId);
          logger.debug_general("checking if deleted connections still shows in ipsec statusall. The result of getIPSecConnections():" + queryResults);
          if(queryResults!=null){
            logger.debug_general("length of queryResults:" + queryResults.length);
            for(int i=0; i<queryResults.length; i++){
              logger.debug_general("queryResults["+i+"]:" + queryResults[i]);
            }
          }
          if (queryResults!=null && queryResults.length > 0) {
            NIIPSecConnQueryResult queryResult = queryResults[0];
            if (queryResult.isSuccessful()) {
              // A successful query with no connection list leaves nothing to compare, so the
              // results stand as they are.
              if(queryResult.getIPSecConnections()==null){
                return resultList.toArray(new NIIPSecResult[resultList.size()]);
              }
              // compare connection name from queryResults with the names of the connections that are deleted.
              // if there is a match, still returns failed. 
              for (int i = 0; i < resultList.size(); i++) {
                // The cast holds because each entry was produced by deleteIPSecConnection as an
                // NIIPSecResultImpl.
                NIIPSecResultImpl result = (NIIPSecResultImpl) resultList.get(i);
                if(!result.isSuccessful()){
                  logger.debug_general("result ["+result+"] is not successful. ignore the check.");
                  continue;
                }
                String resName = result.getResourceName();
                // A name still listed replaces the success at the same index with a failure
                // carrying its own code.
                for (NIIPSecConnectionImpl conn : (List<NIIPSecConnectionImpl>) (List) queryResult.getIPSecConnections()) {
                  if (resName.equals(conn.getConnectionName())){
                    //the connection is still known to the daemon although deleteIPSecConnection succeeded
                    resultList.set(i, new NIIPSecResultImpl(false, -1099688375L,
                        result.getResourceName(), hmcId));
                  }
                }
              }                         
            }
          }
        }        
      } else {
        List<NIIPSecResult> newResultList = new ArrayList<NIIPSecResult>();
        // even a return code 0 is return by delete execution, since ipsec daemon is not running,
        //it doesn't mean the deletion is really successful
        for (NIIPSecResult result : resultList) {
          if (result.isSuccessful()) {
            newResultList.add(new NIIPSecResultImpl(false,
                                                    -1099688376L,
                                                    result.getResourceName(),
                                                    result.getHMC()));
          } else {
            newResultList.add(result);
          }
        }
        resultList = newResultList;
      }      
      return resultList.toArray(new NIIPSecResult[resultList.size()]);
    }
  }

  /**
   * Deletes one connection: it validates the name, checks ipsec.conf, runs ipsec down (twice, see
   * deactivateIPSecConnection) with its exit code ignored, removes the .conn file if present,
   * drops any PSK under the name and saves the secrets. A missing file still counts as success; a
   * delete that fails throws and becomes code 2.
   */
  private NIIPSecResult deleteIPSecConnection(int hmcId, String resourceName) {

    try {

      // The name check limits the value to letters, digits, dots, hyphens and underscores before
      // it is used as a file name and as an ipsec argument.
      if (!isValidIPsecConnectionName(resourceName)) {
        return new NIIPSecResultImpl(false, -1099688381L, resourceName, hmcId);
      }
      verifyHmcIPSecEnv();
      deactivateIPSecConnection(hmcId, resourceName);
      //delete the connection dir file
      File connDirFile = new File(IPSEC_HMC_CONN_INCLUDE_DIR,
                                  getConnectionFileName(resourceName));
      if (connDirFile.exists()) {
        if (!connDirFile.delete())
          throw new IOException("Failed to delete connection file: " + connDirFile.getAbsolutePath());
      }

      //delete the PSK in ipsec.secrets
      NIIPSecSecrets.getIPSecSecrets().removePSKPhrase(resourceName);

      //save secrets
      saveIPSecSecrets();
      return new NIIPSecResultImpl(true, 0L, resourceName, hmcId);
    } catch (Exception e) {
      logger.error("exception was caught while deleting the connection");
      logger.throwable(e);
      return new NIIPSecResultImpl(false, 2L, resourceName, hmcId);
    }
  }

  /**
   * Starts the daemons when at least one .conn file exists. If the daemon is already running, it
   * recreates the running marker and reports success without restarting. Otherwise it first stops
   * any daemons named in leftover pid files and deletes those files, runs ipsec start and logs the
   * output; exit code 2 and other positive codes map to two different failure codes, and any other
   * code is treated as started.
   */
  public NIIPSecResult[] startIPSecDaemon(int hmcId) throws NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured())
        return new NIIPSecResult[] { new NIIPSecResultImpl(false,
                                          -1099688680L, hmcId) };
      else
        return new NIIPSecResult[0];
    }

    List<String> connectionFiles = getConnectionFiles();

    //if no existing connections, return error
    if (connectionFiles.size() == 0) {
      return new NIIPSecResult[] { new NIIPSecResultImpl(false, -1099688374L, currentHmc) };
    }

    try {

      synchronized (ipsecMutex) {

        //Check if ipsec daemon is already running
        if (isIPSecDaemonRunning()) {
          //touch running file
          File runningFile = new File(IPSEC_RUNNING_TOUCH_FILE);
          // createNewFile leaves an existing marker as it is, so this only fills in a missing one.
          runningFile.createNewFile();
          return new NIIPSecResult[] { new NIIPSecResultImpl(true,
              0L, hmcId) };
        }

        //stop ipsec daemons
        stopIPSecDaemons();

        //empty output file before execute ipsec commands
        newIPSecOutputFile("Output of starting IPSecurity daemon:");

        //execute ipsec start
        List<String> command = new Vector<String>();
        command.add(IPSEC_COMMAND_IPSEC);
        command.add("start");

        StringBuffer output = new StringBuffer();
        StringBuffer errorOutput = new StringBuffer();
        int exitCode = executeIPSecCommand(command, output, errorOutput);

        //save output
        saveIPSecOutput("The output of command ipsec start:", output.toString(),
                        errorOutput.toString());

        // Exit code 2 gets its own failure code; other positive codes share the code also used for
        // a failed ipsec up.
        if (exitCode == 2) {
          return new NIIPSecResult[] { new NIIPSecResultImpl(false,
              -1099688372L, currentHmc) };
        } else if (exitCode > 0) {
          logger.error("command " + IPSEC_COMMAND_IPSEC +
                       " start failed with return code: [" + exitCode +
                       "], standard output:[ " + output +
                       "], standard error:[ " + errorOutput + "]");
          
          return new NIIPSecResult[] { new NIIPSecResultImpl(false, -1099688373L, currentHmc) };
        }

        //touch running file
        File runningFile = new File(IPSEC_RUNNING_TOUCH_FILE);
        runningFile.createNewFile();

        return new NIIPSecResult[] { new NIIPSecResultImpl(true, 0L, currentHmc) };
      }
    } catch (Exception e) {
      logger.error("exception was caught while executing the ipsec command");
      logger.throwable(e);
      return new NIIPSecResult[] { new NIIPSecResultImpl(false, 2L, currentHmc) };
    }
  }

  /**
   * Runs ipsec stop, ignoring its result and any exception, then kills any daemons still named in
   * pid files. Once past the enabled and HMC checks, it reports success whatever happened.
   */
  public NIIPSecResult[] stopIPSecDaemon(int hmcId) throws NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured()) {
        return new NIIPSecResult[] { new NIIPSecResultImpl(false, -1099688680L, hmcId) };
      } else {
          return new NIIPSecResult[0];
      }
    }
    // The lock is held across both steps, so no start or create runs between ipsec stop and the
    // pid-file kills.
    synchronized (ipsecMutex) {
      try {
          List<String> command = new Vector<String>();
          command.add(IPSEC_COMMAND_IPSEC);
          command.add("stop");
          executeIPSecCommand(command, new StringBuffer(), new StringBuffer());
      } catch (Exception e) {
          logger.error("exception was caught while executing the ipsec command");
          logger.throwable(e);
      }
      // Runs even if ipsec stop threw, to end any daemons still listed in pid files.
      stopIPSecDaemons();
    }
    return new NIIPSecResult[] { new NIIPSecResultImpl(true, 0L, currentHmc) };
  }

  /**
   * Public and static so it can be called without an instance. It stops charon, then pluto, then
   * starter, each only if its pid file names a process running the expected binary, and removes
   * the running marker.
   */
  public static void stopIPSecDaemons() {
      synchronized (ipsecMutex) {
          // stop the charon, pluto and starter daemons and remove the running touch file
          
          stopIPSecDaemon(IPSEC_CHARON_DAEMON_PID_FILE_PATH, "/usr/lib/ipsec/charon");
          stopIPSecDaemon(IPSEC_PLUTO_DAEMON_PID_FILE_PATH, "/usr/lib/ipsec/pluto");
          stopIPSecDaemon(IPSEC_STARTER_DAEMON_PID_FILE_PATH, "/usr/lib/ipsec/starter");
          
          File runningFile = new File(IPSEC_RUNNING_TOUCH_FILE);
          if (runningFile.exists()) {
              runningFile.delete();
          }
      }
  }

  /**
   * Stops one daemon by its pid file. The pid is read from the first line, and SIGTERM is sent
   * only if /proc/<pid>/exe resolves to processFilePath, so a reused pid belonging to another
   * program is left alone. The pid file is deleted in the finally block whether or not the kill
   * happened, and a missing pid file returns at once.
   */
  private static void stopIPSecDaemon(String daemonPidFilePath, String processFilePath) {
    File starterDaemonPidFile = null;
    BufferedReader reader = null;
    try {
        starterDaemonPidFile = new File(daemonPidFilePath);
        if (!starterDaemonPidFile.exists()) {
            return;
        }
        
        reader = new BufferedReader(new FileReader(starterDaemonPidFile));
        int pid = Integer.parseInt(reader.readLine());
        //check if the process with the pid is the expected daemon:
        File procExeFile = new File(IPSEC_HMC_PROC_DIR + File.separator + pid + File.separator + "exe");
        // Example: pid 1234 checks /proc/1234/exe, whose canonical path resolves the link to the
        // running binary; it must equal a path such as /usr/lib/ipsec/charon for the kill to
        // happen.
        if (procExeFile.exists() && procExeFile.getCanonicalPath().equals(processFilePath)) {
            killProcess(pid, SIG_TERM);
        } else {
            logger.warning("The process with pid " + pid + " is not [" + processFilePath + "], will not kill this process.");
        }
    } catch (FileNotFoundException e) {
      //pid file doesn't exist
      logger.warning("pid file not found: " + daemonPidFilePath);
      logger.throwable(e);
    } catch (IOException e) {
      logger.error("exception was caught while reading pid file: " + daemonPidFilePath);
      logger.throwable(e);
    } finally {
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (IOException e) {
                logger.throwable(e);
            }
        }
        if (starterDaemonPidFile != null) {
            starterDaemonPidFile.delete();
        }
    }
  }

  /**
   * Brings up each given connection with ipsec up under the lock, returning one result per
   * connection in input order. The output log is reset once for the batch and receives each
   * command's output.
   */
  public NIIPSecResult[] activateIPSecConnections(int hmcId,
                                                  NIIPSecConnection[] ipSecConnections) throws
      NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    List<NIIPSecResult> resultList = new ArrayList<NIIPSecResult>();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured()) {
        for (int i = 0; i < ipSecConnections.length; ++i) {
          resultList.add(new NIIPSecResultImpl(false,
                                               -1099688680L,
                                               ipSecConnections[i].getConnectionName(),
                                               hmcId));
        }
        return resultList.toArray(new NIIPSecResult[resultList.size()]);
      } else {
        return new NIIPSecResult[0];
      }
    }

    // The daemon check runs outside the lock; when the daemon is down, no command runs and every
    // connection fails with the same code.
    if (!isIPSecDaemonRunning()) {
      for (int i = 0; i < ipSecConnections.length; ++i) {
        resultList.add(new NIIPSecResultImpl(false,
                                             -1099688370L,
                                             ipSecConnections[i].
                                             getConnectionName(), hmcId));
      }
      return resultList.toArray(new NIIPSecResult[resultList.size()]);
    }

    synchronized (ipsecMutex) {
      //empty output file before execute ipsec commands
      newIPSecOutputFile("Output of activating IPSecurity connections:");

      for (int i = 0; i < ipSecConnections.length; ++i) {
        resultList.add(activateIPSecConnection(hmcId, ipSecConnections[i]));
      }
    }
    return resultList.toArray(new NIIPSecResult[resultList.size()]);
  }

  /**
   * Runs ipsec up for one connection and appends its output to the log. Only exit codes above zero
   * count as failure, and an exception yields code 2.
   */
  private NIIPSecResult activateIPSecConnection(int hmcId,
                                                NIIPSecConnection
                                                ipSecConnection) {
    String connName = ipSecConnection.getConnectionName();
    try {
      List<String> command = new Vector<String>();
      command.add(IPSEC_COMMAND_IPSEC);
      command.add("up");
      command.add(connName);
      StringBuffer standardOutput = new StringBuffer();
      StringBuffer standardError = new StringBuffer();
      int exitCode = executeIPSecCommand(command, standardOutput, standardError);

      //save output
      saveIPSecOutput("The output of command ipsec up " + connName + ":",
                      standardOutput.toString(), standardError.toString());

      // check return code of execution
      if (exitCode > 0) {
        logger.error("command " + IPSEC_COMMAND_IPSEC +
                     " up failed with return code: [" + exitCode +
                     "], standard output:[ " + standardOutput +
                     "], standard error:[ " + standardError + "]");
        return new NIIPSecResultImpl(false, 
                -1099688373L, connName, hmcId);        
      } else {
        return new NIIPSecResultImpl(true, 
                0L, connName, hmcId);
      }
    } catch (Exception e) {
      logger.error("exception was caught while executing the ipsec command");
      logger.throwable(e);
      return new NIIPSecResultImpl(false, 
              2L, connName, hmcId);              
    }
  }

  /**
   * Takes down each given connection under the lock. As with activation, a stopped daemon fails
   * every entry without running any command, and the exit code of the second ipsec down attempt
   * decides each result.
   */
  public NIIPSecResult[] deactivateIPSecConnections(int hmcId,
                                                    NIIPSecConnection[] ipSecConnections) throws
      NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    List<NIIPSecResult> resultList = new ArrayList<NIIPSecResult>();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured()) {
        for (int i = 0; i < ipSecConnections.length; ++i) {
          resultList.add(new NIIPSecResultImpl(false,
                                               -1099688680L,
                                               ipSecConnections[i].getConnectionName(), 
                                               hmcId));
        }
        return resultList.toArray(new NIIPSecResult[resultList.size()]);
      } else {
        return new NIIPSecResult[0];
      }
    }

    if (!isIPSecDaemonRunning()) {
      for (int i = 0; i < ipSecConnections.length; ++i) {
        resultList.add(new NIIPSecResultImpl(false,
                                             -1099688370L,
                                             ipSecConnections[i].
                                             getConnectionName(), hmcId));
      }
      return resultList.toArray(new NIIPSecResult[resultList.size()]);
    }

    synchronized (ipsecMutex) {
      for (int i = 0; i < ipSecConnections.length; ++i) {
        String connectionName = ipSecConnections[i].getConnectionName();
        try {
          // A failing ipsec down does not throw; only an IOException from running the command
          // lands in the catch below.
          int exitCode = deactivateIPSecConnection(hmcId, connectionName);

          if (exitCode > 0) {
            resultList.add(new NIIPSecResultImpl(false, 
                    -1099688373L, connectionName, hmcId));
          } else {
            resultList.add(new NIIPSecResultImpl(true, 0L, connectionName, hmcId));
          }
        } catch (IOException e) {
          logger.error("exception was caught while deactivate connection");
          logger.throwable(e);
          resultList.add(new NIIPSecResultImpl(false, 
                  2L, connectionName, hmcId));
        }
      }
    }
    return resultList.toArray(new NIIPSecResult[resultList.size()]);
  }

  /**
   * Runs ipsec down for the connection twice, one second apart, logging non-zero exits, and
   * returns the second run's exit code, so a failed first attempt followed by a successful second
   * counts as success. Both runs append to the same buffers, so the second log message includes
   * the first run's output too.
   */
  private int deactivateIPSecConnection(int hmcId, String connName) throws
      IOException, NIServerException {
    List<String> command = new Vector<String>();
    command.add(IPSEC_COMMAND_IPSEC);
    command.add("down");
    command.add(connName);
    StringBuffer standardOutput = new StringBuffer();
    StringBuffer standardError = new StringBuffer();
    int exitCode = executeIPSecCommand(command, standardOutput, standardError);
    if ( exitCode != 0) {
        logger.error("command " + IPSEC_COMMAND_IPSEC + " down failed with return code: [" + exitCode + "], standard output:[ "
                + standardOutput + "], standard error:[ " + standardError + "]");
    }
    //always run the command a second time; its exit code is the result
    try {
        Thread.sleep(1000);
    } catch (InterruptedException e) {}
    exitCode = executeIPSecCommand(command, standardOutput, standardError);
    if ( exitCode != 0) {
        logger.error("Second try: command " + IPSEC_COMMAND_IPSEC + " down failed with return code: [" + exitCode 
                + "], standard output:[ " + standardOutput + "], standard error:[ " + standardError + "]");
    }
    
    return exitCode;
  }

  /**
   * Reports connections and whether the daemon is running. With the daemon stopped, each .conn
   * file becomes a connection with status 3. With it running, the statusall output is parsed for
   * connections and their states, and each .conn file whose name passes the name check and is not
   * already listed is added with status -3. An exception yields a failed result with code 2 and no
   * list.
   */
  public NIIPSecConnQueryResult[] getIPSecConnections(int hmcId) throws
      NIServerException {

    //check if IPSec is supported
    checkIPSecEnabled();

    // The daemon state is read before the HMC check, so even the mismatch result carries it.
    boolean isDaemonRunning = isIPSecDaemonRunning();

    //check if HMC resource is on current HMC
    int currentHmc = NISecurityUtil.getHMC();
    if (hmcId != currentHmc) {
      if (NISecurityUtil.dualHMCsConfigured()) {
        return new NIIPSecConnQueryResult[] {
            new NIIPSecConnQueryResultImpl(isDaemonRunning, null, false,
                                           -1099688680L)};
      } else {
        return new NIIPSecConnQueryResult[0];
      }
    }

    try {
      List resourceList;
      List<String> connectionFiles = getConnectionFiles();

      if (!isDaemonRunning) {
        //if daemon is not running, return all available connections from the include directory and return part of status info
        resourceList = new ArrayList<NIIPSecConnectionImpl> (connectionFiles.size());
        for (String connectionFile : connectionFiles) {
          // The filter only passes names ending in .conn, in any letter case, so a dot exists;
          // hmc1.conn gives hmc1.
          String connectionName = connectionFile.substring(0, connectionFile.lastIndexOf("."));

          resourceList.add(new NIIPSecConnectionImpl(connectionName, 
                                                     3, hmcId));
        }
      } else {
        //if daemon is running, return active connections (by parsing the cmd ipsec statusall’s output) and entries from the include directory
        List<String> command = new Vector<String>();
        command.add(IPSEC_COMMAND_IPSEC);
        command.add("statusall");
        StringBuffer standardOutput = new StringBuffer();
        StringBuffer standardError = new StringBuffer();
        // The exit code is ignored; only the standard output is parsed.
        executeIPSecCommand(command, standardOutput, standardError);
        
        logger.debug_general("The output of ipsec statusall: standard output:[ " + standardOutput + "], standard error:[ " + standardError + "]");

        resourceList = parseLsipsecOutput(standardOutput, hmcId);

        // add each connection file that is not in the daemon's output
        NIIPSecConnectionImpl ipSecConnection = null;
        for (String connFile : connectionFiles) {
            String connName = connFile.substring(0, connFile.lastIndexOf("."));
            
            // skip names that are not valid connection names
            if (!isValidIPsecConnectionName(connName)) {
                continue;
            }           
          // Status -3 marks a connection found only as a file while the daemon runs; status 3 is
          // used for every file when the daemon is stopped.
          ipSecConnection = new NIIPSecConnectionImpl(connName, 
                  -3, hmcId);

          // contains relies on NIIPSecConnectionImpl's equals to decide whether the parsed output
          // already lists this connection.
          if (!resourceList.contains(ipSecConnection)) {
            resourceList.add(ipSecConnection);
          }
        }

      }
      return new NIIPSecConnQueryResult[] {new NIIPSecConnQueryResultImpl(
          isDaemonRunning, resourceList, true, 0L)};
    } catch (Exception e) {
      logger.error("exception was caught while executing the ipsec command");
      logger.throwable(e);
    }
    return new NIIPSecConnQueryResult[] { new NIIPSecConnQueryResultImpl(
        isDaemonRunning, null, false, 2L)};
  }

  /**
   * Treats the daemon as running when the starter pid file exists, its first line parses as an
   * integer and /proc holds an entry for that pid. Which program owns the pid is not checked here,
   * unlike in stopIPSecDaemon, and any read or parse error means not running.
   */
  public static boolean isIPSecDaemonRunning() {
    File pidFile = new File(IPSEC_STARTER_DAEMON_PID_FILE_PATH);
    if (!pidFile.exists()) {return false;}
    int pid;
    BufferedReader r = null;
    try {
      r = new BufferedReader(new
                                            FileReader(
                                                IPSEC_STARTER_DAEMON_PID_FILE_PATH));
      pid = Integer.parseInt(r.readLine());
    } catch (Exception e) {
      logger.warning(
          "Exception caught while reading ipsec starter pid file" +
          IPSEC_STARTER_DAEMON_PID_FILE_PATH);
      logger.throwable(e);
      return false;
    } finally {
      if (r != null) {
        try {
          r.close();
        } catch (IOException e) {}
      }
    }
    File pidDirFile = new File(IPSEC_HMC_PROC_DIR, String.valueOf(pid));
    if (!pidDirFile.exists()) {return false;}
    return true;
  }

  /**
   * Runs a command with STRONGSWAN_WORKING_DIRECTORY as its working directory and the agent's own
   * environment, collecting stdout and stderr into the given buffers on two reader threads. The
   * exit value is polled once a second; after IPSEC_COMMAND_TIMEOUT seconds the process is
   * destroyed and -1 is returned. The readers are stopped and joined before returning, and the
   * process streams are closed in finally.
   */
  private static int executeIPSecCommand(List<String> command,
                                          StringBuffer standardOutput,
                                          StringBuffer standardError) throws IOException {
    Process process = null;
    int exitCode = -1;

    try {
      //prepare commands
      List<String> enhancedCommand = new Vector<String>(command);
      // Example: [ipsec, up, hmc1] becomes [/usr/bin/unbuffer, ipsec, up, hmc1] when that file
      // exists.
      if (new File(UNBUFFER_COMMAND).exists())
          enhancedCommand.add(0, UNBUFFER_COMMAND);
      
      StringBuffer enhancedCommandSB = new StringBuffer();
      for(int i=0; i<enhancedCommand.size(); i++) {
          enhancedCommandSB.append(" ").append(enhancedCommand.get(i));
      }
      
      logger.debug_general("Executing ipsec command:" + enhancedCommandSB.toString());

      // check if STRONGSWAN_WORKING_DIRECTORY exists, if not, create it
      File strongswanWD = new File(STRONGSWAN_WORKING_DIRECTORY);
      if (!strongswanWD.exists()) {
          strongswanWD.mkdirs();
      }

      //execute the process
      process = Runtime.getRuntime()
              .exec(enhancedCommand.toArray(new String[enhancedCommand.size()]), null, strongswanWD);
      
      // Reading both streams at the same time keeps the child from blocking when a pipe buffer
      // fills up.
      NIProcessOutputReader ireader = new NIProcessOutputReader(
              process.getInputStream(), standardOutput);
      NIProcessOutputReader ereader = new NIProcessOutputReader(
              process.getErrorStream(), standardError);
      ireader.start();
      ereader.start();
      
      long startTime = System.currentTimeMillis();
      boolean isCommandTimeout = false;
      
      while(true) {
          // The timeout is checked before each poll, so the wait can run up to about one poll
          // interval past the limit.
          if (System.currentTimeMillis() - startTime > IPSEC_COMMAND_TIMEOUT*1000) {
              isCommandTimeout = true;
              break;
          }
          
          try {            
              // exitValue throws IllegalThreadStateException while the process is still alive,
              // which lets this loop poll without blocking.
              exitCode = process.exitValue();
              break;
          } catch (IllegalThreadStateException e) {
              try {
                  Thread.sleep(1000);
              } catch (InterruptedException ex) {
                  logger.error("InterruptedException caught while reading command output.");
                  logger.throwable(ex);
                  // Restores the interrupt flag so callers can still see the interruption.
                  Thread.currentThread().interrupt();
              }
          }
      }

      // exitCode keeps its initial -1 in this case.
      if (isCommandTimeout) {
          logger.error("Command execution timeout after " + IPSEC_COMMAND_TIMEOUT + " seconds.");
          process.destroy();
      }

      // read any remaining output
      ireader.setStop(true);
      // Both readers are told to stop and then joined, so output already produced is in the
      // buffers when the exit code is returned.
      ereader.setStop(true);
      try {
          ireader.join();
      } catch (InterruptedException e) {
          logger.error("InterruptedException caught while waiting for standard output reader to complete.");
          logger.throwable(e);
          Thread.currentThread().interrupt();
      }
      try {
          ereader.join();
      } catch (InterruptedException e) {
          logger.error("InterruptedException caught while waiting for standard error reader to complete.");
          logger.throwable(e);
          Thread.currentThread().interrupt();
      }

      logger.debug_general("Done executing ipsec command:" + enhancedCommandSB.toString());

      return exitCode;      

    } finally { //cleanup resources
      if (process != null) {
        try {
            process.getInputStream().close();
        } catch (IOException e) {
            logger.error("Exception caught while closing input stream of ipsec command.");
            logger.throwable(e);
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            logger.error("Exception caught while closing output stream of ipsec command.");
            logger.throwable(e);
        }
        try {
            process.getErrorStream().close();
        } catch (IOException e) {
            logger.error("Exception caught while closing error stream of ipsec command.");
            logger.throwable(e);
        }
      }
    }
  }
  
  /**
   * Sends the signal with the kill command through executeIPSecCommand, so it gets the same
   * timeout and unbuffer prefix; returns kill's exit code, or -1 on an exception.
   */
  private static int killProcess(int pid, int signal) {
      try {
          List<String> command = new Vector<String>();
          command.add("kill");
          command.add(String.valueOf(signal));
          command.add(String.valueOf(pid));
          return executeIPSecCommand(command, new StringBuffer(), new StringBuffer());
      } catch (Exception e) {
          logger.error("Exception caught while kill process " + pid);
          logger.throwable(e);
      }
      return -1;
  }


  /**
   * Builds connection states from ipsec statusall text. Lines up to Connections: are skipped. In
   * the Connections section each new name before the first colon gets status 0, and a line
   * containing ... makes that name the address holder, with its bracketed parts removed, for
   * itself and the names that follow. In Security Associations a name[n] line sets a status from
   * its first word, and a name{n} INSTALLED block copies its address holder's status when the
   * addresses match. Only names passing the connection name check are returned, in HashMap order.
   */
  private List parseLsipsecOutput(StringBuffer lsipsecOutput, int hmcId) {
    Map<String,Integer> connections = new HashMap<String, Integer>();
    //map of connection name to the connection name that carries its IP addresses
    Map<String, String> parentConnOf =  new HashMap<String,String>();
    //map of parent connection name and its IP addresses without the bracketed parts
    Map<String, String> connAddressMap = new HashMap<String, String>();
    
    final String LINE_SEPARATOR = System.getProperty("line.separator");

    // Lines are split on the platform line separator.
    List lineList = Arrays.asList(lsipsecOutput.toString().split(LINE_SEPARATOR));
    
    Iterator it = lineList.iterator();

    String line = "";
    while (it.hasNext()) {
      line = (String) it.next();
      if (line.startsWith("Connections:")) {
        break;
      }
    }

    //read connection information
    if (line.startsWith("Connections:")) {       
      line = "";
      String lastConn = "";
      String connNameWithBracet;
      String currentFullConnForIP = "";
      while (it.hasNext()) {                
        line = (String) it.next();
        //reach the end of connection section
        if (line.startsWith("Security Associations:")) {
          break;
        }
        if (line.indexOf(':') < 0) {
            continue;
        }
        
        connNameWithBracet = line.substring(0, line.indexOf(':')).trim();
        
        String IPInfoString = line.substring(line.indexOf(':') + 1);

        if (!lastConn.equals(connNameWithBracet)) {
            //get the IP addresses without the bracketed parts
            if (IPInfoString.indexOf("...") >= 0) {                
                currentFullConnForIP = connNameWithBracet;
                connAddressMap.put(currentFullConnForIP, IPInfoString.trim().replaceAll("\\[.+?\\]", ""));
            }                
          // Status 0 is the starting value; the Security Associations section may replace it.
          connections.put(connNameWithBracet, new Integer(0));
          // Names seen before any ... line map to the empty string, which has no address entry.
          parentConnOf.put(connNameWithBracet, currentFullConnForIP);
          lastConn = connNameWithBracet;
        }
      }
    }

    //read security association information
    if (line.startsWith("Security Associations:")) {
        String lastConnWithBrace = "";
        String connWithBrace = "";
        String IPserver = "";
        line = "";
        // line starts empty, so the first pass only advances the iterator; each pass handles line
        // and then reads the next one, except the curly-bracket branch, which has already read
        // ahead and uses continue to process that line.
        saLoop:
        while (true) {            
          //look at the first token after connection name to get the state of the association
          if (line.indexOf(':') >= 0) {
            
            connWithBrace = line.substring(0, line.indexOf(':')).trim();

            String IPInfoString = line.substring(line.indexOf(':') + 1);

            if (!lastConnWithBrace.equals(connWithBrace)) {
                
              // to check if it is a connection with square bracket or curly bracket or no bracket
              int indexOfSB = connWithBrace.indexOf('[');
              int indexOfCB = connWithBrace.indexOf('{');
              if (indexOfSB >= 0) {
                  String connNameWithSquareBracket = connWithBrace.substring(0, indexOfSB).trim();
                  
                  // get the ESTABLISHED, CONNECTING etc.
                  StringTokenizer st = new StringTokenizer(IPInfoString, " \t\n\r\f:,[]{}");                  
                  try {
                      String statusInSA = st.nextToken().trim();
                      // get the IP address info
                      IPserver = IPInfoString.substring(IPInfoString.indexOf(",")+1).trim().replaceAll("\\[.+?\\]", "");
                      if ("ESTABLISHED".equals(statusInSA)) {
                          connections.put(connNameWithSquareBracket, new Integer(1));
                      } else if ("CONNECTING".equals(statusInSA)) {
                          connections.put(connNameWithSquareBracket, new Integer(2));
                      } else if ("CREATED".equals(statusInSA)) {
                          connections.put(connNameWithSquareBracket, new Integer(4));
                      } else if ("REKEYING".equals(statusInSA)) {
                          connections.put(connNameWithSquareBracket, new Integer(5));
                      } else if ("DELETING".equals(statusInSA)) {
                          connections.put(connNameWithSquareBracket, new Integer(6));
                      } else {
                          connections.put(connNameWithSquareBracket, new Integer(-1));
                          logger.warning("an unrecognized status found in SA section: " + statusInSA);
                      }
                  } catch (NoSuchElementException e) {
                      logger.warning("can not find state word after ':' for connection:  " + connNameWithSquareBracket);
                      connections.put(connNameWithSquareBracket, new Integer(-2));
                  }
              }                                            
              else if (indexOfCB >= 0){ 
                  // A connection with curly bracket takes the status of its parent connection
                  // when its "===" line matches the parent's IP addresses.
                  
                  String connNameWithCurlyBracket = connWithBrace.substring(0, indexOfCB).trim();
                  StringTokenizer st = new StringTokenizer(IPInfoString, " \t\n\r\f:,[]{}");                  
                  String statusInSA = st.nextToken().trim();
                  
                  // Example: if the last [n] line gave IPserver '10.0.0.1...10.0.0.2' and hmc1's
                  // address holder recorded the same text, a hmc1{1} line containing === copies
                  // the holder's status, such as 1, to hmc1; otherwise hmc1 becomes -2. The ===
                  // line itself is not parsed for addresses.
                  if ("INSTALLED".equals(statusInSA)) {
                      boolean isParentConnFound = false; 
                      // check the current and following lines of this connection for "===". If the IP addresses
                      // match the parent connection, the parent connection status is assigned to this connection;
                      // otherwise it is marked as missing.
                      while(line.trim().startsWith(connWithBrace)) {
                          String infoStringOfCurlyBraceConn = line.substring(line.indexOf(':') + 1);
                          if (infoStringOfCurlyBraceConn.indexOf("===") >= 0) {
                              String connFormualName = parentConnOf.get(connNameWithCurlyBracket);
                              if (connFormualName != null) {
                                  if (IPserver.equals(connAddressMap.get(connFormualName))) {
                                      isParentConnFound = true;
                                      connections.put(connNameWithCurlyBracket, connections.get(connFormualName));
                                  }
                              }
                          }                          
                          if (it.hasNext()) {
                              line = (String) it.next();                       
                          } else {
                              if (!isParentConnFound) {
                                  //mark this connection as missing
                                  logger.warning("can not find IP address in duplicate connection for " + connNameWithCurlyBracket + "");
                                  connections.put(connNameWithCurlyBracket, new Integer(-2));                                  
                              }
                              break saLoop;
                          }
                      }
                      
                      if (!isParentConnFound) {
                        //mark this connection as missing
                        logger.warning("can not find IP address in duplicate connection for " + connNameWithCurlyBracket + "");
                        connections.put(connNameWithCurlyBracket, new Integer(-2));
                        
                      }
                      // the line that ended the loop above has not been processed yet
                      continue;
                  }
              } 
              else { //no bracket
                  // Names without [n] or {n} get -2 only when a matching .conn file exists;
                  // otherwise their status from the Connections section, or none, stands.
                  String connNameWithoutAnyBracket = connWithBrace;
                  logger.warning("can not find either [] or {} for connection:  "
                          + connNameWithoutAnyBracket);
                  File connFile = new File(IPSEC_HMC_CONN_INCLUDE_DIR, getConnectionFileName(connNameWithoutAnyBracket));
                  //if there is a connection file, mark this connection as missing
                  if (connFile.exists()) {
                      connections.put(connNameWithoutAnyBracket, new Integer(-2));
                  } 
              }
              // Repeated lines for the same name are skipped by comparing against
              // lastConnWithBrace.
              lastConnWithBrace = connWithBrace;
            }
          }
          if (!it.hasNext()) { break; }
          line = (String) it.next();
        }
    } //end of reading security association info

    List<NIIPSecConnectionImpl> ipSecConnections = new ArrayList<NIIPSecConnectionImpl>();
    
    // Names from both sections are filtered by the connection name pattern, which drops entries
    // such as names containing spaces.
    for (String connName : connections.keySet()) {
        // skip names that are not valid connection names
        if (!isValidIPsecConnectionName(connName)) {
            continue;
        }       
        
        int status = connections.get(connName).intValue();
        ipSecConnections.add(new NIIPSecConnectionImpl(connName, status, hmcId)); 
    }
    
    return ipSecConnections;
  }

  /**
   * Must run on an NICommandProcessor thread, or the cast throws ClassCastException. Each client
   * connection token gets its own directory under /extra/var/essni/import.
   */
  private String getIPSecFileImportDir() {
    // Return a directory unique for the client connection
    String token = ((NICommandProcessor) Thread.currentThread()).
        getClientConnectionToken();
    File dir = new File("/extra/var/essni/import/", token);
    return dir.getAbsolutePath();
  }
  
  /**
   * The working directory for split connection files sits inside the import directory, so cleaning
   * the import directory removes it as well.
   */
  private String getIPSecCreateWorkingDir(){
      return new File(getIPSecFileImportDir(), "IPSec_Creation").getAbsolutePath();
  }

  /**
   * Compares canonical paths, so .. segments and symbolic links are resolved first, and appends
   * the separator so a sibling such as /a/bc is not taken as inside /a/b. The directory itself
   * does not count as inside itself, and an IOException counts as outside.
   */
  private static boolean isInDirectory(File dir, File file) {
    try {
      String dirPath = dir.getCanonicalPath();
      return file.getCanonicalPath().startsWith(dirPath + File.separator);
    } catch (IOException e) {
      logger.throwable(e);
      return false;
    }
  }

  /**
   * Example: hmc1 becomes hmc1.conn.
   */
  private String getConnectionFileName(String connectionName) {
    return new StringBuffer().append(connectionName).append(IPSEC_CONN_FILE_EXTENSION).toString();
  }

  /**
   * Names in the include directory that end in .conn in any letter case; the returned list is
   * fixed-size.
   */
  private List<String> getConnectionFiles() {
    File dir = new File(IPSEC_HMC_CONN_INCLUDE_DIR);
    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.toLowerCase().endsWith(IPSEC_CONN_FILE_EXTENSION);
      }
    };
    return Arrays.asList(dir.list(filter));
  }

  /**
   * Runs ipsec update; a non-zero exit is logged and returned, and an exception returns -1 instead
   * of propagating. The callers shown ignore the return value.
   */
  private int callIPSecUpdate(StringBuffer standardOutput, StringBuffer standardError) {
    try {
        List<String> command = new Vector<String>();
        command.add(IPSEC_COMMAND_IPSEC);
        command.add("update");
        int exitCode = executeIPSecCommand(command, standardOutput, standardError);
        if ( exitCode != 0) {
            logger.error("command " + IPSEC_COMMAND_IPSEC + " update failed with return code: [" + exitCode + "], standard output:[ "
                    + standardOutput + "], standard error:[ " + standardError + "]");
        }
        return exitCode;
    } catch (Exception e) {
        logger.error("error while call ipsec update");
        logger.throwable(e);
        return -1;
    }    
  }

  /**
   * Reads the connection name from its conn line and each indented key=value line into the map.
   * Text after # is dropped and the line is lowercased before matching, so keys and values are
   * stored in lower case: '  authby=PSK' gives authby mapped to psk. Lines without leading
   * whitespace or without a word key are ignored.
   */
  private IPSecConnectionFile parseIPSecConnectionFile(File connectionFile) throws
      FileNotFoundException, IOException, InvalidIPSecConnectionNameException {

    IPSecConnectionFile ipSecConnectionFile = new IPSecConnectionFile();
    BufferedReader reader = null;
    // Group 1 is the key word; group 2 is the rest of the line after = and any spaces.
    Pattern pattern = Pattern.compile("^\\s+(\\w+)\\s*=\\s*(.*)");
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(connectionFile)));
      String line;
      while ((line = reader.readLine()) != null) {
        if (    
            line.startsWith("conn") && 
            line.length() > ("conn".length() + 1) && 
            " \t\f".indexOf(line.charAt("conn".length())) >= 0
        ){
          // A later conn line in the same file would overwrite the name; split pieces hold only
          // one.
          ipSecConnectionFile.setName(parseConnectionName(line));
        } else {
          //remove comments from line
          line = line.replaceAll("#.*$","");
          //save parameters
          Matcher matcher = pattern.matcher(line.toLowerCase());
          if (matcher.matches()) {
            ipSecConnectionFile.put(matcher.group(1), matcher.group(2));
          }
        }
      }
    } finally {
      if (reader != null) {
        reader.close();
        reader = null;
      }
    }

    return ipSecConnectionFile;
  }

  /**
   * Leaves /etc/ipsec.conf alone when any of its lines starts with include at column zero; when
   * the file is missing or has no such line, it is replaced by the default copy.
   */
  private void verifyHmcIPSecEnv() throws IOException {
    File ipsecConfFile = new File(IPSEC_CONF_FILE);
    boolean overwrite = true;

    BufferedReader reader = null;
    try {
      if (ipsecConfFile.exists()) {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(ipsecConfFile)));
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.startsWith("include")) {
            overwrite = false;            
          }
        }
      }            
    } finally {
      if (reader != null) {
        reader.close();
        reader = null;
      }
    }
      
    if (overwrite) {
      NISecurityUtil.CopyFile(new File (IPSEC_CONF_FILE_DEFAULT), new File(IPSEC_CONF_FILE));
    }
  }

  /**
   * Takes the text after conn: a name in double quotes is read up to the next quote, otherwise a
   * trailing # comment is removed. Examples: 'conn "hmc-1" # x' gives hmc-1 and 'conn hmc1 # x'
   * gives hmc1. A missing closing quote or a name failing the pattern throws
   * InvalidIPSecConnectionNameException.
   */
  private String parseConnectionName(String line) throws
      InvalidIPSecConnectionNameException {

    String temName = line.substring("conn".length()).trim();
    String connName = null;

    if (temName.startsWith("\"")) {
      int endQuotationMarkIndex = temName.indexOf("\"", 1);
      if (endQuotationMarkIndex < 1) {
        throw new InvalidIPSecConnectionNameException(
            "Invalid connection name in line: [" + line + "]");
      }
      connName = temName.substring(1, endQuotationMarkIndex);
    } else{
      //remove comments from temName
      connName = temName.replaceAll("#.*$","").trim();   
    }
    
    if (!isValidIPsecConnectionName(connName)) {
      throw new InvalidIPSecConnectionNameException(
          "Invalid connection name in line: [" + line + "]");
    }

    return connName;
  }

  /**
   * Accepts one or more ASCII letters, digits, dots, hyphens or underscores; the empty string and
   * names with spaces or slashes fail.
   */
  private static boolean isValidIPsecConnectionName(String connName) {
    //connection name can not include other characters than [0-9a-zA-Z\.\-_]
    Pattern p = Pattern.compile("^[0-9a-zA-Z\\.\\-_]+$");
    Matcher m = p.matcher(connName);
    return m.matches();
  }
  
  /**
   * Same character rule as isValidIPsecConnectionName, applied to certificate file names.
   */
  private static boolean isValidIPsecCertName(String certName) {
      //cert name can not include other characters than [0-9a-zA-Z\.\-_]
      Pattern p = Pattern.compile("^[0-9a-zA-Z\\.\\-_]+$");
      Matcher m = p.matcher(certName);
      return m.matches();
    }

  /**
   * Thrown while splitting or parsing when a conn line has no usable name; createIPSecConnections
   * turns it into one failed result for the whole file.
   */
  private class InvalidIPSecConnectionNameException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidIPSecConnectionNameException() {
      super();
    }

    public InvalidIPSecConnectionNameException(String msg) {
      super(msg);
    }
  }

  /**
   * Thrown by splitIPSecConnectionFile when a name repeats within one imported file.
   */
  private class DuplicateIPSecConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public DuplicateIPSecConnectionException() {
      super();
    }

    public DuplicateIPSecConnectionException(String msg) {
      super(msg);
    }
  }

  /**
   * Parsed form of one split connection piece, holding its name and its lowercased key/value
   * settings, read by createIPSecConnection.
   */
  private class IPSecConnectionFile {

    private String Name;
    /**
     * Keys are setting names such as authby or keyexchange; get returns null for a key that is
     * absent.
     */
    private HashMap<String, String> fields_map = new HashMap<String, String> ();

    public IPSecConnectionFile() {}

    public String getName() {
      return Name;
    }

    public void setName(String name) {
      this.Name = name;
    }

    public String put(String key, String value) {
      return this.fields_map.put(key, value);
    }
    
    public String get(String name) {
      return fields_map.get(name);
    }
  }

  /**
   * Replaces the output log with a fresh file whose first line is message; errors are logged and
   * not thrown, so a failed reset does not stop the command batch.
   */
  private void newIPSecOutputFile(String message) {
      //empty output file before execute ipsec commands
      FileOutputStream fos = null;
      PrintWriter writer = null;
      try {
          // delete the log file and start a new one
          File ipsecOutputFile = new File(IPSEC_COMMAND_OUTPUT_FILE);
          if (ipsecOutputFile.exists()) {
              ipsecOutputFile.delete();
          }
          ipsecOutputFile.createNewFile();
          
          fos = new FileOutputStream(IPSEC_COMMAND_OUTPUT_FILE, true);
          writer = new PrintWriter(fos);
          writer.println(message);
          
      } catch (IOException e) {
          logger.error("exception was caught while emptying the ipsec output file");
          logger.throwable(e);
      } finally {
          if (writer != null) {
            writer.close();
            writer = null;
          }
          if (fos != null) {
              try {
              fos.close();
              } catch(IOException e){}
            fos=null;
          }          
      }
  }

  /**
   * Appends one separator-led section with the description and both streams to the output log,
   * creating the file if it is absent; write problems are only logged.
   */
  private void saveIPSecOutput(String description,
                               String standardOutput, String standardError) {
    FileOutputStream fos = null;
    PrintWriter writer = null;
    try {
      fos = new FileOutputStream(IPSEC_COMMAND_OUTPUT_FILE, true);
      writer = new PrintWriter(fos);

      writer.println("-------------------------------------------------");
      writer.println(description);
      writer.println("The standard output of command---->");
      writer.println(standardOutput);
      writer.println("The standard error of command---->");
      writer.println(standardError);
    } catch (FileNotFoundException e) {
      logger.error("exception was caught while save the ipsec output");
      logger.throwable(e);
    } finally {
        if (writer != null) {
          writer.close();
          writer = null;
        }
        if (fos != null) {
            try {
            fos.close();
            } catch(IOException e){}
          fos=null;
        }          
    }
  }
  
  // save the ipsec.secrets file, if the IPSec service is running, call "ipsec rereadsecrets"
  private void saveIPSecSecrets() throws IOException {
      // Writes the in-memory secrets to disk first, then asks the daemon to reread them only if it
      // is running. A non-zero exit is logged and not thrown, while an IOException from saving or
      // running the command propagates to the caller.
      NIIPSecSecrets.getIPSecSecrets().save();
      
      //if daemon is running, call ipsec rereadsecrets to make the changes effective
      if (isIPSecDaemonRunning()) {
          List<String> command = new Vector<String>();
          command.add(IPSEC_COMMAND_IPSEC);
          command.add("rereadsecrets");
          StringBuffer standardOutput = new StringBuffer();
          StringBuffer standardError = new StringBuffer();
          int exitCode = executeIPSecCommand(command, standardOutput, standardError);
          if ( exitCode != 0) {
              logger.error("command " + IPSEC_COMMAND_IPSEC + " rereadsecrets failed with return code: [" + exitCode + "], standard output:[ "
                      + standardOutput + "], standard error:[ " + standardError + "]");
          }          
      }
  }
}
