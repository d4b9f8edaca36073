/*
 * Enumerates e-book file formats and maps any of a format's four identifiers (format name,
 * extension, two type numbers) to its constant through a registry filled by the constructor. It
 * mirrors AudioFileType but uses its own separate map.
 */
package com.fenvovik.ebook.common.b2c.common;

import java.util.HashMap;
import java.util.Map;

public enum ElectronicFileType {

    ePUB("ePUB", "epub", "5", "9"),
    PDF("PDF", "pdf", "1", "7"),
    ZIP("ZIP", "zip", "8", "8");

    String formatType;
    String fileType;
    String typeNumber1;
    String typeNumber2;

    ElectronicFileType(String formatType, String fileType, String typeNumber1, String typeNumber2) {
        this.formatType = formatType;
        this.fileType = fileType;
        this.typeNumber1 = typeNumber1;
        this.typeNumber2 = typeNumber2;

        // Keys are kept per enum, so "1" resolves to PDF here although AudioFileType maps "1" to
        // WMA. ZIP registers "8" twice, and the second put only overwrites the first.
        ElectronicFileTypeRegistry.types.put(formatType, this);
        ElectronicFileTypeRegistry.types.put(fileType, this);
        ElectronicFileTypeRegistry.types.put(typeNumber1, this);
        ElectronicFileTypeRegistry.types.put(typeNumber2, this);
    }

    public static ElectronicFileType find(String typeName) {
        // Matching is exact and case-sensitive: find("9") and find("epub") both give ePUB, while
        // "EPUB" or null throws IllegalStateException.
        ElectronicFileType type = ElectronicFileTypeRegistry.types.get(typeName);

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

    private static class ElectronicFileTypeRegistry {
        static Map<String, ElectronicFileType> types = new HashMap<String, ElectronicFileType>();
    }

}
