package com.ibm.jsse;

/**
 * The key of an application value bound to a session.  A value is bound in
 * the security context of the caller, so the key holds that context as well
 * as the name.
 */
final class SessionValueKey {
    /**
     * One shared object, so without a security manager keys with the same name compare equal.
     */
    private static final Object NO_CONTEXT = new Object();
    private final String name;
    private final Object context;

    SessionValueKey(String name) {
        this.name = name;
        // The context is captured at construction, so the same name bound from two different
        // contexts gives two distinct keys.
        this.context = currentContext();
    }

    /**
     * Returns the security context of the caller, or a shared object when
     * there is no security manager.
     */
    static Object currentContext() {
        SecurityManager manager = System.getSecurityManager();
        return manager == null ? NO_CONTEXT : manager.getSecurityContext();
    }

    Object getContext() {
        return context;
    }

    String getName() {
        return name;
    }

    public int hashCode() {
        // Combines both fields that equals compares, keeping hashCode consistent with equals.
        return name.hashCode() ^ context.hashCode();
    }

    public boolean equals(Object o) {
        return o instanceof SessionValueKey && ((SessionValueKey)o).name.equals(name)
            && ((SessionValueKey)o).context.equals(context);
    }
}
