// Stand-in for the client side of the channel interface (CI) of the storage device, a native
// library that is not rebuilt here; not a class of the storage management library. Requests go
// to the device the stand-in plays from its data file (see NICIDevice).
package com.ibm.storage.ess.ni.jni.ci;

/**
 * Client of the channel interface: opens it and sends requests to the device's components,
 * synchronously (the answer is in the given buffer) or asynchronously (the answer is passed to
 * {@link #responseHandler(NICIBuffer)} on the interface's own thread).
 */
public abstract class NICIClientInt {

	private static final Object tagLock = new Object();

	private static int lastTag;

	private NICIDevice device;

	private Thread responder;

	private final java.util.LinkedList pending = new java.util.LinkedList();

	/**
	 * Opens the channel interface to the device of the data file named by system property
	 * {@value NICIDevice#DATA_PROPERTY}.
	 */
	public void niCIOpen() throws NICIException {
		device = NICIDevice.open();
	}

	/**
	 * Sends a request and waits for the answer.
	 *
	 * @return the CI tag ID of the request
	 */
	public int niCISendSyncRequest(byte[] request, NICIOptions options, NICIBuffer buffer)
			throws NICIConnectionException {
		int[] o = options.getOptions();
		NICIDevice device = openDevice();
		byte[] answer;
		int code = 0;
		synchronized (device) {
			answer = device.answer(o[NICIOptions.Component], o[NICIOptions.Command], request);
		}
		if (answer == null) {
			answer = request;
			code = NICIDevice.NO_SUCH_COMPONENT;
		}
		buffer.set(answer, new NICIStatus(code));
		return nextTag();
	}

	/**
	 * Queues a request; its answer is passed to {@link #responseHandler(NICIBuffer)}.
	 *
	 * @return the CI tag ID of the request
	 */
	public int niCISendRequest(final byte[] request, final NICIOptions options) throws NICIConnectionException {
		openDevice();
		synchronized (pending) {
			pending.add(new Object[] { request, options });
			if (responder == null) {
				responder = new Thread("NICIClientInt responder") {
					public void run() {
						respond();
					}
				};
				responder.setDaemon(true);
				responder.start();
			}
			pending.notifyAll();
		}
		return nextTag();
	}

	/**
	 * Handles the answer of a request sent with {@link #niCISendRequest(byte[], NICIOptions)}.
	 */
	public abstract void responseHandler(NICIBuffer buffer);

	private void respond() {
		while (true) {
			Object[] next;
			synchronized (pending) {
				while (pending.isEmpty()) {
					try {
						pending.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				next = (Object[]) pending.removeFirst();
			}
			NICIBuffer buffer = new NICIBuffer();
			try {
				niCISendSyncRequest((byte[]) next[0], (NICIOptions) next[1], buffer);
			} catch (NICIConnectionException e) {
				buffer.set((byte[]) next[0], new NICIStatus(e.getType()));
			}
			responseHandler(buffer);
		}
	}

	private NICIDevice openDevice() throws NICIConnectionException {
		if (device == null) {
			throw new NICIConnectionException(NICIDevice.NOT_OPEN, "The channel interface is not open");
		}
		return device;
	}

	private static int nextTag() {
		synchronized (tagLock) {
			return ++lastTag;
		}
	}
}
