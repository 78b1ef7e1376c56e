// Stand-in for the Baidu location SDK's BDLocationListener (only the member this project calls).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
