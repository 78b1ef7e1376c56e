/*
 * Contract for sending commands and registering listeners, implemented by Order.
 */
package com.zendedor.taxi.client;

public interface Processor {
	boolean write(Object cmd);
	
	void registReceiceListener(ReceiveListener listener);
	
	void removeReceiceListener(ReceiveListener listener);
}
