package com.fenveno.hoopoe;

/**
 * Query string for the fonts provider asking for one family by name.
 */
public class FontQuery {
    private final String familyName;

    public FontQuery(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName;
    }
}
