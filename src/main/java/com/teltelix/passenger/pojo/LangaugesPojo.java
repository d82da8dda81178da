/*
 * Read-only pair of a list of LanguagesClass entries and one MandatoryVersion, whose only field is
 * the string andCust.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

public class LangaugesPojo
{
    private ArrayList<LanguagesClass> languages;
    private MandatoryVersion versions;

    public ArrayList<LanguagesClass> getLanguages() {
        return languages;
    }

    public MandatoryVersion getVersions() {
        return versions;
    }
}
