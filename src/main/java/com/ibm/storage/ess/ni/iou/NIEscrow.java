package com.ibm.storage.ess.ni.iou;

import com.ibm.storage.ess.ni.exception.NIServerException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Holds the result of one request until it arrives, and issues IOUs for it. The side that gets
 * the result settles the escrow once, with the result or with the failure.
 */
public class NIEscrow {

	private final Class resultType;

	private boolean settled;

	private Object result;

	private NIServerException failure;

	NIEscrow(Class resultType) {
		this.resultType = resultType;
	}

	/**
	 * @return an object of the result type and of {@link NIIou} that redeems this escrow
	 */
	public Object issueIou() {
		return Proxy.newProxyInstance(resultType.getClassLoader(), new Class[] { resultType, NIIou.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Object value = redeem();
						// NIIou.redeem returns the result itself; any other method is called on
						// the result, so a failed escrow throws from every method.
						if (method.getDeclaringClass() == NIIou.class) {
							return value;
						}
						try {
							return method.invoke(value, args);
						} catch (InvocationTargetException e) {
							// Rethrows what the result's method threw, not the reflection wrapper.
							throw e.getCause();
						}
					}
				});
	}

	public synchronized void deposit(Object result) {
		// Only the first deposit or failure counts; later ones are ignored.
		if (!settled) {
			this.result = result;
			settled = true;
			notifyAll();
		}
	}

	public synchronized void fail(NIServerException failure) {
		if (!settled) {
			this.failure = failure;
			settled = true;
			notifyAll();
		}
	}

	/**
	 * Waits until the escrow is settled.
	 *
	 * @return the result
	 * @throws NIServerException when the request failed or timed out
	 */
	public synchronized Object redeem() throws InterruptedException, NIServerException {
		// Loops because wait can return without a notify.
		while (!settled) {
			wait();
		}
		if (failure != null) {
			throw failure;
		}
		return result;
	}
}
