package com.ibm.jsse;

/**
 * Defines a class from the bytes of a class file.
 */
final class ByteArrayClassLoader extends ClassLoader {

  ByteArrayClassLoader()
  {
    super(ByteArrayClassLoader.class.getClassLoader());
  }

  /**
   * Defines the class held in the given class file bytes.
   */
  Class define(byte[] classBytes)
  {
    // A null name lets the class file supply the class name.
    return defineClass(null, classBytes, 0, classBytes.length);
  }
}
