// Stand-in for Google Play services' Google+ API entry point (com.google.android.gms.plus), used
// because no registry serves it: AccountApi.clearDefaultAccount forgets nothing, as the stand-in
// keeps no default account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {
        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
