/*
 * Receives a result object together with the key of its request.
 */
package com.cylafen.bicepsphotoeditor.d;

public interface ResultCallback {
    public void onResult(String requestKey, Object result);
}
