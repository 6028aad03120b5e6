/* Stand-in for Twitter Kit (com.twitter.sdk.android.core.TwitterApiClient): the REST client; only the account service, answered from the session's registered user. */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    /**
     * Only the account service exists here; the real client also offers status, search and other
     * services.
     */
    public AccountService getAccountService() {
        return new AccountService() {
            @Override
            public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
                // includeEntities and skipStatus are ignored here.
                return new UserCall(session, Boolean.TRUE.equals(includeEmail));
            }
        };
    }

    /** A call that answers the session's user without a network. */
    private static final class UserCall implements Call<User> {
        private final TwitterSession session;
        private final boolean includeEmail;
        private boolean executed;
        private boolean canceled;

        UserCall(TwitterSession session, boolean includeEmail) {
            this.session = session;
            this.includeEmail = includeEmail;
        }

        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            User user = TwitterAuthClient.standInUserOf(session, includeEmail);
            if (user == null) {
                throw new IOException("invalid session");
            }
            return Response.success(user);
        }

        /**
         * Runs and answers on the calling thread, unlike Retrofit, which calls in the background
         * and answers on Android's main thread.
         */
        @Override
        public void enqueue(retrofit2.Callback<User> callback) {
            try {
                callback.onResponse(this, execute());
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new UserCall(session, includeEmail);
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
