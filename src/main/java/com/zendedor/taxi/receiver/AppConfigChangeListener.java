/*
 * Declares a single no-argument callback, appConfigChanged, for implementers to be notified
 * through.
 */
package com.zendedor.taxi.receiver;

public interface AppConfigChangeListener {
	void appConfigChanged();
}
