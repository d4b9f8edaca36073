/*
 * Enumerates audio content formats and resolves any of a format's four identifiers (format name,
 * file extension, two type numbers) back to its constant through a lookup map that each constant
 * fills as it is constructed.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.HashMap;
import java.util.Map;

public enum AudioFileType {

    WMA("WMA", "wma", "1", "1"),
    MP3("MP3", "mp3", "2", "2"),
    MOVIE("MOVIE", "movie", "4", "4");

    String formatType;
    String fileType;
    String typeNumber1;
    String typeNumber2;

    AudioFileType(String formatType, String fileType, String typeNumber1, String typeNumber2) {
        this.formatType = formatType;
        this.fileType = fileType;
        this.typeNumber1 = typeNumber1;
        this.typeNumber2 = typeNumber2;

        // The map sits in a nested holder class because an enum constructor may not use the enum's
        // own static fields. The holder is initialised on the first put. A repeated key, such as
        // "1" for WMA, just overwrites itself.
        AudioFileTypeRegistry.types.put(formatType, this);
        AudioFileTypeRegistry.types.put(fileType, this);
        AudioFileTypeRegistry.types.put(typeNumber1, this);
        AudioFileTypeRegistry.types.put(typeNumber2, this);
    }

    public static AudioFileType find(String typeName) {
        // Lookup is exact and case-sensitive: "mp3" or "2" finds MP3, while "Mp3" or null throws
        // IllegalStateException.
        AudioFileType type = AudioFileTypeRegistry.types.get(typeName);

        if (type == null) {
            throw new IllegalStateException(String.format("Unsupported type %s.", typeName));
        }

        return type;
    }

    public String getFileTypeName() {
        return this.fileType;
    }

    public String getFormatName() {
        return this.formatType;
    }

    public String getTypeNumber1() {
        return this.typeNumber1;
    }

    public String getTypeNumber2() {
        return this.typeNumber2;
    }

    private static class AudioFileTypeRegistry {
        static Map<String, AudioFileType> types = new HashMap<String, AudioFileType>();
    }
}
