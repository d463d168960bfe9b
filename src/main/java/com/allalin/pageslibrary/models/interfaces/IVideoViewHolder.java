/*
 * Declares the playback commands and the playing state that a media holder exposes, whatever its
 * view type.
 */
package com.allalin.pageslibrary.models.interfaces;

import androidx.annotation.Keep;

/**
 * A page element holder that plays media (movies and sounds), driven by button actions.
 */
@Keep
public interface IVideoViewHolder {

    void play();

    void pause();

    /**
     * Pauses and rewinds, so the next play starts from the beginning.
     */
    void stop();

    void resume();

    boolean isPlaying();
}
