// Stand-in for DroidNet's DroidListener (connectivity changes).
package com.droidnet;

public interface DroidListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
