// Sign-in stand-in; see androidx.credentials.CredentialManager.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private final boolean filterByAuthorizedAccounts;
    private final String serverClientId;

    private GetGoogleIdOption(boolean filterByAuthorizedAccounts, String serverClientId) {
        this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
        this.serverClientId = serverClientId;
    }

    public boolean isFilterByAuthorizedAccounts() {
        return filterByAuthorizedAccounts;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static class Builder {
        private boolean filterByAuthorizedAccounts = true;
        private String serverClientId;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            filterByAuthorizedAccounts = filter;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** No effect here: the stand-in always picks the first account without a picker. */
        public Builder setAutoSelectEnabled(boolean autoSelect) {
            return this;
        }

        /**
         * Unlike the library, an empty or missing server client ID is accepted here.
         */
        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(filterByAuthorizedAccounts, serverClientId);
        }
    }
}
