/*
 * Callback reporting that a list refresh finished, with an event type.
 */
package com.lanvivan.coldjoke.manager;

public interface RefreshListCallback {
    void refreshDone(int eventType);
}
