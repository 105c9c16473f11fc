// Stand-in for Google Play services (games: InvitationCallback), used because the real library is not served here.
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
    public abstract void onInvitationReceived(Invitation invitation);
    public abstract void onInvitationRemoved(String invitationId);
}
