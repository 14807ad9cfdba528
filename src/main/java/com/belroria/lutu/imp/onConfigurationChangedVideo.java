/*
 * Single callback that forwards the new Configuration object to the implementer.
 */
package com.belroria.lutu.imp;

import android.content.res.Configuration;

public interface onConfigurationChangedVideo {
    /**
     * 旋转屏幕时调用
     *
     * @param newConfig
     */
    void onConfigurationChangedVideo(Configuration newConfig);
}
