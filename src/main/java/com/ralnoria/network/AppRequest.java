/*
 * Lets a BaseTask report when its request starts, completes or fails; the token-expiry callback
 * receives no task.
 */
package com.ralnoria.network;

public interface AppRequest {

    public <T> void onRequestStarted(BaseTask<T> request);

    public <T> void onTokenExpired();

    public <T> void onRequestCompleted(BaseTask<T> request);

    public <T> void onRequestFailed(BaseTask<T> request);
}
