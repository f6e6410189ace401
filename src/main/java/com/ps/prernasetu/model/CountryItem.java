/*
 * Immutable pair whose two values are fixed in the constructor. With no setters, an item never
 * changes after it is built.
 */
package com.ps.prernasetu.model;

/**
 * One country or state from the getcountry / gestate replies: its id and its name.
 */
public class CountryItem {
    private String id;
    private String countryName;

    public CountryItem(String id, String countryName) {
        this.id = id;
        this.countryName = countryName;
    }

    public String getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }
}
