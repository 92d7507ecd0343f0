// Stands in for the player SDK's PlayerCallback (the renderer is not rebuilt).
package com.lorririx.smart.playsdk.callback;

/**
 * What a player fragment may call back on its host. The host (VideoPlayerActivity) overrides
 * nothing, so the stand-in declares no methods: it only marks the host the fragments are given.
 */
public interface PlayerCallback {
}
