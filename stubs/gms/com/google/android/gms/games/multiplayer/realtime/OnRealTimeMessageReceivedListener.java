// Stand-in for Google Play services (games: OnRealTimeMessageReceivedListener), used because the real library is not served here.
package com.google.android.gms.games.multiplayer.realtime;

public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
