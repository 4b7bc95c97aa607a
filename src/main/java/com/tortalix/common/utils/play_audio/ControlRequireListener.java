/*
 * Play and pause requests a player view issues, keyed by audio URL.
 */
package com.tortalix.common.utils.play_audio;

public interface ControlRequireListener {
    void requirePlay(String url, float seekPoint);
    void requirePause(String url);
}
