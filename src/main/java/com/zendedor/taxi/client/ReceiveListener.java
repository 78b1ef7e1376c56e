/*
 * Callback that receives each message the client handler gets from the server.
 */
package com.zendedor.taxi.client;

import com.zendedor.server.base.IToTerminalData;

public interface ReceiveListener {
	
	void onReceive(IToTerminalData data);
}
