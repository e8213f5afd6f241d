/*
 * Holds a note and parking and toll amounts, which start empty and zero.
 */
package com.sydedex.android.location.sharedObjects;

public class MiDriveNotesSignal {
    public String note = "";
    public double parkingMoney = 0.0;
    public double tollMoney = 0.0;
}
