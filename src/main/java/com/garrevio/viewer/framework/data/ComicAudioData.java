package com.garrevio.viewer.framework.data;

/**
 * The host's callback of the comic control: errors found while the comic is opened and shown.
 */
public interface ComicAudioData extends ComicErrorListener {
}
