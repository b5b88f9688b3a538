package com.spotify.protocol.client;

import java.util.List;

/**
 * Stand-in for Subscription of Spotify's App Remote SDK (com.spotify.protocol.client), which no
 * registry serves here: events of one kind (here the player state) go to its callback, the
 * current one at once, until it is cancelled.
 */
public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private final List<Subscription<T>> mSubscriptions;
    private T mLastEvent;
    private EventCallback<T> mEventCallback;

    public Subscription(List<Subscription<T>> subscriptions, T currentEvent) {
        mSubscriptions = subscriptions;
        mLastEvent = currentEvent;
        mSubscriptions.add(this);
    }

    public Subscription<T> setEventCallback(EventCallback<T> eventCallback) {
        mEventCallback = eventCallback;
        onEvent(mLastEvent);
        return this;
    }

    public void onEvent(T data) {
        mLastEvent = data;
        if (mEventCallback != null) {
            mEventCallback.onEvent(data);
        }
    }

    public void cancel() {
        mSubscriptions.remove(this);
        mEventCallback = null;
    }
}
