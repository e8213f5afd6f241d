/*
 * Plain address holder. Its text fields default to empty strings and its list of areas of interest
 * starts empty, so a new instance has no null fields.
 */
package com.sydedex.android.location.sharedObjects;

import java.util.ArrayList;

public class MiAddressSignal {
    public String name = "";
    public String street = "";
    public String streetNumber = "";
    public String city = "";
    public String zip = "";
    public String country = "";
    public String countryCode = "";
    public String county = "";
    public String state = "";
    public String neighborhood  = "";
    public ArrayList<String> areasOfInterest = new ArrayList<>();
}
