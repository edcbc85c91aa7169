/*
 * A skin value and its signature; either is rejected when null, or when longer than 32768 and 8192
 * characters respectively.
 */
package dev.weltatec.core;

public record SkinProperty(String value, String signature) {
    public SkinProperty {
        if (value == null || value.length() > 32768 || signature == null || signature.length() > 8192) {
            throw new IllegalArgumentException("Invalid skin property");
        }
    }
}
