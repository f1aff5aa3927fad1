// Stands in for Google Vision's Barcode: a detected code and its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;

    public Barcode() {
    }
}
