/*
 * Keeps an in-memory copy of an IPsec secrets file as an ordered list of entries, one per line.
 * Callers can look up, add and remove pre-shared-key and private-key entries, each found by its
 * trailing comment. The single instance is created on the first call to getIPSecSecrets, which
 * reads the whole file once. After that, changes exist only in the list until save rewrites the
 * file from it. Lines the parser does not fully recognise are kept word for word as raw entries,
 * so save writes them back unchanged and lookups never match them.
 */
package com.ibm.storage.ess.ni.agent.hmc.ipsec;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NIIPSecSecrets {

    private static final Logger logger = NILoggerFactory.getLogger(NIIPSecSecrets.class);
    
    public static final String TYPE_PSK = "PSK";
    public static final String TYPE_RSA = "RSA";
    public static final String TYPE_UNKNOWN = "UNKNOWN";

    /**
     * The essni.ipsec.secrets system property can override this path, and save writes back to the
     * same path.
     */
    public static final String IPSEC_SECRETS_FILE=System.getProperty("essni.ipsec.secrets", "/etc/ipsec.secrets");

    /**
     * Holds NIIPSecSecretsEntry objects in file order. New entries are appended, so save writes
     * them after every line read from the file.
     */
    private List secrets = new LinkedList();
    private static NIIPSecSecrets singletonInstance;

    /**
     * The first caller triggers the file read; every later call returns the same instance and the
     * same list.
     */
    public static NIIPSecSecrets getIPSecSecrets() {
        if (singletonInstance == null)
            singletonInstance = new NIIPSecSecrets();
        return singletonInstance;
    }

    /**
     * A read failure is logged instead of thrown. The list then holds whatever lines were read
     * before the error, which may be none.
     */
    private NIIPSecSecrets() {
        try {
            initialize(new File(IPSEC_SECRETS_FILE));
        } catch (IOException e) {
            logger.error("exception was caught while reading in ipsec secrets file");
            logger.throwable(e);
        }
    }

    private void initialize(File ipsecConfFile) throws IOException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(ipsecConfFile)));

            String data = null;
            while ((data = reader.readLine()) != null) {
                // Every entry starts as a raw copy of its line. Only a parsed line with a trailing
                // # comment is switched to structured output further down.
                NIIPSecSecretsEntry secret = new NIIPSecSecretsEntry();
                secret.setRawString(data);
                secret.setRawString(true);

                // Leading whitespace is ignored when detecting comment and include lines.
                if (data.trim().startsWith("#") || data.trim().startsWith("include")) {
                    // comment and include lines are kept as raw strings
                } else {
                    // try and parse
                    int colonIndex = data.indexOf(':');
                    // A line with no colon stays raw and is not parsed further. The selector is
                    // the text before the first colon.
                    if (colonIndex >= 0) {
                        String identifier = data.substring(0, colonIndex).trim();
                        String rest = data.substring(colonIndex + 1).trim();
                        secret.setSelector(identifier);
                        if (rest.startsWith(TYPE_PSK) || rest.startsWith(TYPE_RSA)) {
                            // psk or rsa
                            int typeLength = TYPE_PSK.length();
                            String type = rest.substring(0, typeLength);
                            // Skips the type and one following character. A line that ends right
                            // after the type leaves rest empty.
                            rest = rest.substring(Math.min(typeLength + 1, rest.length())).trim();
                            secret.setType(type);
                            if (TYPE_RSA.equals(type)) {
                                // could be a private key path, must be first
                                if (rest.length() > 0 && rest.charAt(0) == '\"') {
                                    // private key path
                                    int endQuote = rest.indexOf('\"', 1);
                                    String privateKeyPath = rest.substring(1, endQuote);
                                    rest = rest.substring(endQuote + 1).trim();
                                    secret.setPrivKeyPath(privateKeyPath);
                                    // An optional second quoted string after the key path is taken
                                    // as its pass phrase.
                                    if (rest.length() > 0 && rest.charAt(0) == '\"') {
                                        endQuote = rest.indexOf('\"', 1);
                                        String pass = rest.substring(1, endQuote);
                                        rest = rest.substring(endQuote + 1).trim();
                                        secret.setPhrase(pass);
                                    }
                                } else {
                                    // unquoted key data stays a raw string
                                    secrets.add(secret);
                                    // continue skips the add at the bottom of the loop, which
                                    // would otherwise add this entry a second time.
                                    continue;
                                }
                            } else if (TYPE_PSK.equals(type)) {
                                // first char is quote
                                if (rest.length() > 0 && rest.charAt(0) == '\"') {
                                    int endQuote = rest.indexOf('\"', 1);
                                    String phrase = rest.substring(1, endQuote);
                                    rest = rest.substring(endQuote + 1).trim();
                                    secret.setPhrase(phrase);
                                }
                            }
                            // Without a trailing # comment, the entry stays raw even if a type,
                            // phrase or key path was parsed. Every lookup matches on comment, so
                            // none of them can find it.
                            if (rest.length() > 0 && rest.charAt(0) == '#') {
                                // comment
                                secret.setComment(rest.substring(1).trim());
                                secret.setRawString(false);
                            }
                        }
                    }
                }
                secrets.add(secret);
            }
        } finally {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        }

    }

    /**
     * Overwrites the file with one line per entry, using each entry's toString. Raw lines come
     * back exactly as read, and structured entries come back in a normalised form. Opening the
     * file can throw FileNotFoundException before anything is written.
     */
    public void save() throws FileNotFoundException {
        FileOutputStream fos = null;
        PrintWriter pw = null;
        try {
            fos = new FileOutputStream(IPSEC_SECRETS_FILE);
            pw = new PrintWriter(fos);
            for (Object o : secrets) {
                pw.println(o);
            }
        } finally {
            if (pw != null) {
                pw.close();
                pw = null;
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
                fos = null;
            }
        }
        
        // ensure that only root can read or write to this file
        NISecurityUtil.setFileOnlyAccessByRoot(IPSEC_SECRETS_FILE);
    }

    /**
     * Returns the phrase of the first structured PSK entry in list order, whatever its comment, or
     * null if there is none.
     */
    public String getPSKPhrase() {
        for (Object o : secrets) {
            NIIPSecSecretsEntry secret = (NIIPSecSecretsEntry) o;
            if (!secret.isRawString()) {
                if (TYPE_PSK.equals(secret.getType())) {
                    return secret.getPhrase();
                }
            }
        }
        return null;
    }

    /**
     * comment must not be null, because equals is called on it. The first structured PSK entry
     * with a matching comment wins. getPrivKeyPath, hasPrivateKey and removeSecret follow the same
     * rule.
     */
    public String getPSKPhrase(String comment) {
        for (Object o : secrets) {
            NIIPSecSecretsEntry secret = (NIIPSecSecretsEntry) o;
            if (!secret.isRawString()) {
                if (TYPE_PSK.equals(secret.getType())) {
                    if (comment.equals(secret.getComment())) {
                        return secret.getPhrase();
                    }
                }
            }
        }
        return null;
    }

    /**
     * There is no check for an existing entry with the same comment, so repeated calls leave
     * duplicates. Lookups return the first, and removePSKPhrase removes all of them. The selector
     * stays empty, so for phrase abc and comment peerA, save writes the line  : PSK  "abc" #peerA.
     */
    public void addPSKPhrase(String phrase, String comment) {
        NIIPSecSecretsEntry secret = new NIIPSecSecretsEntry();
        secret.setType(TYPE_PSK);
        secret.setPhrase(phrase);
        secret.setComment(comment);
        secrets.add(secret);
    }

    public String getPrivKeyPath(String comment) {
        for (Object o : secrets) {
            NIIPSecSecretsEntry secret = (NIIPSecSecretsEntry) o;
            if (!secret.isRawString()) {
                if (TYPE_RSA.equals(secret.getType())) {
                    if (comment.equals(secret.getComment())) {
                        return secret.getPrivKeyPath();
                    }
                }
            }
        }
        return null;
    }

    public void removePSKPhrase(String comment) {
        removeSecret(TYPE_PSK, comment);
    }

    /**
     * Add a private key entry.
     * @param comment unique identifier to the endpoint
     * @param privKeyPath private key path on disk
     * @param phrase pass phrase (null to ignore)
     */
    public void addPrivKeyEntry(String comment, String privKeyPath, String phrase) {
        NIIPSecSecretsEntry secret = new NIIPSecSecretsEntry();
        secret.setType(TYPE_RSA);
        secret.setPrivKeyPath(privKeyPath);
        secret.setPhrase(phrase);
        secret.setComment(comment);
        secrets.add(secret);
    }

    /**
     * Remove a private key entry. Nothing happens if the matching entry does not exist.
     * @param comment unique identifier to the endpoint
     */
    public void removePrivKeyEntry(String comment) {
        removeSecret(TYPE_RSA, comment);
    }

    public boolean hasPrivateKey(String comment) {
        for (Object o : secrets) {
            NIIPSecSecretsEntry secret = (NIIPSecSecretsEntry) o;
            if (!secret.isRawString()) {
                if (TYPE_RSA.equals(secret.getType())) {
                    if (comment.equals(secret.getComment())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Collects the matches first and removes them after the scan, because removing from the list
     * inside a for-each over it would fail. Every structured entry with the given type and comment
     * is removed.
     */
    private void removeSecret(String type, String comment) {
        List removeList = new ArrayList();
        for (Object o : secrets) {
            NIIPSecSecretsEntry secret = (NIIPSecSecretsEntry) o;
            if (!secret.isRawString()) {
                if (type.equals(secret.getType())) {
                    if (comment.equals(secret.getComment())) {
                        removeList.add(secret);
                    }
                }
            }
        }
        for (Object o : removeList) {
            // Entries do not override equals, so remove finds the exact object collected above.
            secrets.remove(o);
        }
    }

    /**
     * One line of the secrets file: either a raw line that toString returns unchanged, or parsed
     * fields that toString puts back together.
     */
    private class NIIPSecSecretsEntry {
        /**
         * Decides which of the two forms toString produces, and keeps raw entries out of every
         * lookup and removal.
         */
        private boolean isRawString;
        private String rawString;
        private String selector = "";
        private String type;
        private String privKeyPath;
        private String phrase;
        private String comment;

        public NIIPSecSecretsEntry() {
        }

        public String getSelector() {
            return selector;
        }

        public void setSelector(String selector) {
            this.selector = selector;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPrivKeyPath() {
            return privKeyPath;
        }

        public void setPrivKeyPath(String privKeyPath) {
            this.privKeyPath = privKeyPath;
        }

        public String getPhrase() {
            return phrase;
        }

        public void setPhrase(String phrase) {
            this.phrase = phrase;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public boolean isRawString() {
            return isRawString;
        }

        public void setRawString(boolean isRawString) {
            this.isRawString = isRawString;
        }

        public String getRawString() {
            return rawString;
        }

        public void setRawString(String rawString) {
            this.rawString = rawString;
        }

        @Override
        public String toString() {
            if (isRawString) {
                return rawString;
            } else {
                // Fields are joined with single spaces, and a null key path or phrase leaves an
                // empty slot. For example, an RSA entry with an empty selector, path /k.pem, no
                // phrase and comment c prints as  : RSA "/k.pem"  #c.
                StringBuffer sb = new StringBuffer();
                sb.append(selector);
                sb.append(" ");
                sb.append(":");
                sb.append(" ");
                sb.append(type);
                sb.append(" ");
                sb.append(privKeyPath == null ? "" : "\"" + privKeyPath + "\"");
                sb.append(" ");
                sb.append(phrase == null ? "" : "\"" + phrase + "\"");
                sb.append(" ");
                sb.append("#");
                sb.append(comment);
                return sb.toString();
            }
        }
    }
}
