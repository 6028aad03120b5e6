package com.valderia.core;

public class ListenerDelegate {

    /** Told when the login notice has been shown and closed. */
    public interface NoticeListener {
        void success();
    }
}
