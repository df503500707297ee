// Part of the stand-in for the channel interface (CI) of the storage device (a native library, not
// rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

/**
 * Options of a channel interface request, set by option ID: the component the request goes to
 * and the command for it.
 */
public class NICIOptions {

	public static final int Component = 0;

	public static final int Command = 3;

	private final int[] options = new int[4];

	public void setOption(int option, int value) throws NICIOptionException {
		if (option < 0 || option >= options.length) {
			throw new NICIOptionException(option, "No option " + option);
		}
		options[option] = value;
	}

	public int[] getOptions() {
		return (int[]) options.clone();
	}
}
