/*
 * Wraps a PKCS#11 library in the abstract PKCS11, Slot, Session and object types by keeping raw
 * native handles in small inner classes and passing them to static native methods. The outer
 * instance owns the module handle; each Slot, Session and TokenObject holds only its own id or
 * handle and reads module from the outer instance on every call. A TokenObject also keeps its
 * Session, because every object call needs both the session handle and the object handle.
 * libInitialize must run before any other call, since module stays zero until then.
 */
package com.ibm.pkcs11.nat;

import com.ibm.pkcs11.PKCS11;
import com.ibm.pkcs11.PKCS11Exception;
import com.ibm.pkcs11.PKCS11Info;
import com.ibm.pkcs11.PKCS11Object;
import com.ibm.pkcs11.PKCS11Session;
import com.ibm.pkcs11.PKCS11SessionInfo;
import com.ibm.pkcs11.PKCS11Slot;
import com.ibm.pkcs11.PKCS11SlotInfo;
import com.ibm.pkcs11.PKCS11TokenInfo;

/**
 * Access to a PKCS#11 library through native methods.  The native methods
 * work on the handles of the library, its slots, sessions and objects, and
 * throw a <code>PKCS11Exception</code> with the return value of a failing
 * function.  The JNI library that implements them must have been loaded
 * (with <code>System.loadLibrary</code>) before this class is used.
 */
public final class NativePKCS11 extends PKCS11
{
    private final String libraryName;
    /**
     * Native module handle, zero until the first libInitialize; inner classes read it at call time
     * rather than copying it at construction.
     */
    private long module;

    /**
     * Construct the access to the given PKCS#11 library.
     *
     * @param libraryName the file name of the PKCS#11 library.
     */
    public NativePKCS11(String libraryName)
    {
        this.libraryName = libraryName;
    }

    /**
     * The library is loaded at most once per instance, but initialize runs on every call, so a
     * second libInitialize reuses the same module handle and initializes it again.
     */
    public synchronized void libInitialize() throws PKCS11Exception
    {
        if (module == 0) {
            module = loadModule(libraryName);
        }
        initialize(module);
    }

    /**
     * Does nothing if the library was never loaded; module is not reset to zero, so a later
     * libInitialize skips loading and initializes the existing handle.
     */
    public synchronized void libFinalize() throws PKCS11Exception
    {
        if (module != 0) {
            finalizeModule(module);
        }
    }

    public PKCS11Info getInfo() throws PKCS11Exception
    {
        return getInfo(module);
    }

    /**
     * Each native slot id becomes one Slot, in the order the library returned them; an empty id
     * array gives an empty slot array.
     */
    public PKCS11Slot[] getSlotList(boolean tokenPresent) throws PKCS11Exception
    {
        long[] ids = getSlotList(module, tokenPresent);
        PKCS11Slot[] slots = new PKCS11Slot[ids.length];
        for (int i = 0; i < ids.length; i++) {
            slots[i] = new Slot(ids[i]);
        }
        return slots;
    }

    /**
     * The returned slot id is wrapped as is, with no check for a null or empty result.
     */
    public PKCS11Slot waitForSlotEvent(boolean blocking) throws PKCS11Exception
    {
        return new Slot(waitForSlotEvent(module, blocking));
    }

    /**
     * A Slot holds only the slot id, so two Slot objects for the same id act on the same native
     * slot.
     */
    private final class Slot extends PKCS11Slot
    {
        private final long id;

        Slot(long id)
        {
            this.id = id;
        }

        public PKCS11 getPKCS11()
        {
            return NativePKCS11.this;
        }

        public PKCS11SlotInfo getInfo() throws PKCS11Exception
        {
            return getSlotInfo(module, id);
        }

        public PKCS11TokenInfo getTokenInfo() throws PKCS11Exception
        {
            return NativePKCS11.getTokenInfo(module, id);
        }

        /**
         * Each call opens a new native session and wraps its handle in a new Session.
         */
        public PKCS11Session openSession(int flags, Object application, Object notify) throws PKCS11Exception
        {
            return new Session(NativePKCS11.openSession(module, id, flags));
        }

        public void closeAllSessions() throws PKCS11Exception
        {
            NativePKCS11.closeAllSessions(module, id);
        }
    }

    /**
     * A Session holds one native session handle; the search, sign and decrypt methods rely on the
     * token's own per-session state, so calls must follow the init, then work, then final order of
     * PKCS11Session.
     */
    private final class Session extends PKCS11Session
    {
        private final long handle;

        Session(long handle)
        {
            this.handle = handle;
        }

        public void login(boolean so, String pin) throws PKCS11Exception
        {
            // Maps the flag to PKCS#11 user type codes, where CKU_SO is 0 and CKU_USER is 1.
            NativePKCS11.login(module, handle, so ? 0 : 1, pin);
        }

        public void initPIN(String pin) throws PKCS11Exception
        {
            NativePKCS11.initPIN(module, handle, pin);
        }

        public void setPIN(String oldPin, String newPin) throws PKCS11Exception
        {
            NativePKCS11.setPIN(module, handle, oldPin, newPin);
        }

        public PKCS11SessionInfo getInfo() throws PKCS11Exception
        {
            return getSessionInfo(module, handle);
        }

        public PKCS11Object createObject(int[] types, Object[] values) throws PKCS11Exception
        {
            return new TokenObject(this, NativePKCS11.createObject(module, handle, types, values));
        }

        public void findObjectsInit(int[] types, Object[] values) throws PKCS11Exception
        {
            NativePKCS11.findObjectsInit(module, handle, types, values);
        }

        public PKCS11Object findObject() throws PKCS11Exception
        {
            // A zero handle is the PKCS#11 invalid handle, which the native search returns when no
            // more objects match.
            long object = NativePKCS11.findObject(module, handle);
            return object == 0 ? null : new TokenObject(this, object);
        }

        public void findObjectsFinal() throws PKCS11Exception
        {
            NativePKCS11.findObjectsFinal(module, handle);
        }

        public void generateRandom(byte[] data, int offset, int length) throws PKCS11Exception
        {
            NativePKCS11.generateRandom(module, handle, data, offset, length);
        }

        public PKCS11Object[] generateKeyPair(int mechanism, Object parameter,
            int[] publicTypes, Object[] publicValues, int[] privateTypes, Object[] privateValues)
            throws PKCS11Exception
        {
            // The native call returns two handles, public key first and private key second, which
            // keeps the order PKCS11Session.generateKeyPair promises.
            long[] keys = NativePKCS11.generateKeyPair(module, handle, mechanism, parameter,
                publicTypes, publicValues, privateTypes, privateValues);
            return new PKCS11Object[] { new TokenObject(this, keys[0]), new TokenObject(this, keys[1]) };
        }

        public void signInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception
        {
            // The key must be a TokenObject created by a NativePKCS11; any other PKCS11Object
            // subclass fails here with a ClassCastException before the native call.
            NativePKCS11.signInit(module, handle, mechanism, parameter, ((TokenObject)key).handle);
        }

        public int sign(byte[] data, int offset, int length, byte[] out, int outOffset) throws PKCS11Exception
        {
            return NativePKCS11.sign(module, handle, data, offset, length, out, outOffset);
        }

        public void decryptInit(int mechanism, Object parameter, PKCS11Object key) throws PKCS11Exception
        {
            // Uses the same cast as signInit, so the same restriction on the key applies.
            NativePKCS11.decryptInit(module, handle, mechanism, parameter, ((TokenObject)key).handle);
        }

        public int decrypt(byte[] data, int offset, int length, byte[] out, int outOffset) throws PKCS11Exception
        {
            return NativePKCS11.decrypt(module, handle, data, offset, length, out, outOffset);
        }
    }

    /**
     * A TokenObject ties an object handle to the Session it was created or found in, so attribute
     * and destroy calls go through that session's handle.
     */
    private final class TokenObject extends PKCS11Object
    {
        private final Session session;
        private final long handle;

        TokenObject(Session session, long handle)
        {
            this.session = session;
            this.handle = handle;
        }

        public PKCS11Session getSession()
        {
            return session;
        }

        public Object getAttributeValue(int type) throws PKCS11Exception
        {
            // The native side builds the Java value, which the typed getters of PKCS11Object then
            // cast; a missing attribute returns null, and the unboxing getters then throw
            // NullPointerException.
            return NativePKCS11.getAttributeValue(module, session.handle, handle, type);
        }

        public void setAttributeValue(int type, Object value) throws PKCS11Exception
        {
            NativePKCS11.setAttributeValue(module, session.handle, handle, type, value);
        }

        public void destroy() throws PKCS11Exception
        {
            // The TokenObject stays usable as a Java object after this, but its handle no longer
            // names an object on the token.
            destroyObject(module, session.handle, handle);
        }
    }

    /**
     * All natives are static and take the module handle explicitly, so every wrapper must pass the
     * current value of module.
     */
    private static native long loadModule(String libraryName) throws PKCS11Exception;
    private static native void initialize(long module) throws PKCS11Exception;
    private static native void finalizeModule(long module) throws PKCS11Exception;
    private static native PKCS11Info getInfo(long module) throws PKCS11Exception;
    private static native long[] getSlotList(long module, boolean tokenPresent) throws PKCS11Exception;
    private static native long waitForSlotEvent(long module, boolean blocking) throws PKCS11Exception;
    private static native PKCS11SlotInfo getSlotInfo(long module, long slot) throws PKCS11Exception;
    private static native PKCS11TokenInfo getTokenInfo(long module, long slot) throws PKCS11Exception;
    /**
     * Returns the new session handle that Slot.openSession wraps.
     */
    private static native long openSession(long module, long slot, int flags) throws PKCS11Exception;
    private static native void closeAllSessions(long module, long slot) throws PKCS11Exception;
    private static native void login(long module, long session, int userType, String pin) throws PKCS11Exception;
    private static native void initPIN(long module, long session, String pin) throws PKCS11Exception;
    private static native void setPIN(long module, long session, String oldPin, String newPin) throws PKCS11Exception;
    private static native PKCS11SessionInfo getSessionInfo(long module, long session) throws PKCS11Exception;
    private static native long createObject(long module, long session, int[] types, Object[] values)
        throws PKCS11Exception;
    private static native void findObjectsInit(long module, long session, int[] types, Object[] values)
        throws PKCS11Exception;
    /**
     * Returns zero rather than throwing when the search has no more results.
     */
    private static native long findObject(long module, long session) throws PKCS11Exception;
    private static native void findObjectsFinal(long module, long session) throws PKCS11Exception;
    private static native void generateRandom(long module, long session, byte[] data, int offset, int length)
        throws PKCS11Exception;
    /**
     * Returns an array whose first element is the public key handle and whose second is the
     * private key handle.
     */
    private static native long[] generateKeyPair(long module, long session, int mechanism, Object parameter,
        int[] publicTypes, Object[] publicValues, int[] privateTypes, Object[] privateValues)
        throws PKCS11Exception;
    private static native void signInit(long module, long session, int mechanism, Object parameter, long key)
        throws PKCS11Exception;
    private static native int sign(long module, long session, byte[] data, int offset, int length,
        byte[] out, int outOffset) throws PKCS11Exception;
    private static native void decryptInit(long module, long session, int mechanism, Object parameter, long key)
        throws PKCS11Exception;
    private static native int decrypt(long module, long session, byte[] data, int offset, int length,
        byte[] out, int outOffset) throws PKCS11Exception;
    private static native Object getAttributeValue(long module, long session, long object, int type)
        throws PKCS11Exception;
    private static native void setAttributeValue(long module, long session, long object, int type, Object value)
        throws PKCS11Exception;
    /**
     * Takes the session handle as well as the object handle, matching the other per-object
     * natives.
     */
    private static native void destroyObject(long module, long session, long object) throws PKCS11Exception;
}
