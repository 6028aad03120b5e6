/*
 * Stand-in for the Facebook SDK (com.facebook.CallbackManager): takes the activity results of
 * Facebook's screens and hands each to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** A result handler for one request code. */
    interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The manager Factory.create() makes; LoginManager registers its handler here. */
    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void registerHandler(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(resultCode, data);
        }
    }
}
