// Stand-in for Google Play services (games: GamesClient), used because the real library is not served here.
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesClient {
    GamesClient() {
    }

    /** Always a null bundle: the app was not opened from an invitation notification. */
    public Task<Bundle> getActivationHint() {
        return Tasks.forResult(null);
    }
}
