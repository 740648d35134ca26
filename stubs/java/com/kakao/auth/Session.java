/* Stand-in for the Kakao SDK (not served by any registry here): a plain replacement so that the app runs. */
package com.kakao.auth;

/** The one sign-in session of the process: opened by the login button, closed by logout. */
public class Session {
    private static final Session CURRENT = new Session();
    private boolean opened;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public synchronized void open() {
        opened = true;
    }

    public synchronized void close() {
        opened = false;
    }

    public synchronized boolean isOpened() {
        return opened;
    }
}
