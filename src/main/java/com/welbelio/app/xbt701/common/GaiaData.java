/*
 * Holds public fields for LED state, volume, version and module id strings, plus fixed initial
 * default values.
 */
package com.welbelio.app.xbt701.common;

public class GaiaData {
    public boolean isLedOn;
    public String Default_Volume;
    public byte[] default_volume = {0, 0, 0}; // Module default_volume 은 0x0 이 정상값임..
    public String applicaion_version;
    public String module_id;
    public final int[] initialDefaultVolume = {9, 7, 7};
    public final int initialOrientaion = 0;
    public String api_verion;

    public GaiaData() {
    }

}
