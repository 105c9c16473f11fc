// Stand-in for Google Play services (games: GamesActivityResultCodes), used because the real library is not served here.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;
}
