package com.garrevio.viewer.framework.data;

/**
 * Gives the bytes of a page or thumbnail image file (the host decrypts protected pages here).
 */
public interface ComicDataSource {
    byte[] loadBytes(String imagePath);
}
