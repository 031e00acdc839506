/*
 * Keeps one shared SocketManager instance, built when the class loads, and stores a context in a
 * static field that every constructor call overwrites.
 */
package com.calridor.OldNetworkWorking;

import android.content.Context;

public class SocketManager {
    private static Context context;

    public SocketManager(Context context) {
        SocketManager.context = context;
    }

    private static SocketManager singletonSocket = new SocketManager(context);

    public static SocketManager getInstance() {
        return singletonSocket;
    }

}
