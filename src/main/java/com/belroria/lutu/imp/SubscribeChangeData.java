/*
 * Pushes JSON data in with a status code, and reads saved JSON back out.
 */
package com.belroria.lutu.imp;

import org.json.JSONObject;

public interface SubscribeChangeData {
    public abstract void updateData(JSONObject data, int status);
    public abstract JSONObject getSaveData();
}
