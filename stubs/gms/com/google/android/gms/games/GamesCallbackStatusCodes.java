// Stand-in for Google Play services (games: GamesCallbackStatusCodes), used because the real library is not served here.
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;
}
