/*
 * Holds groups of Android permissions for runtime requests, mutable static flags and values shared
 * between screens, and the region used by the S3 upload helper.
 */
package com.dalvetra.utilities;

import android.Manifest;

import com.amazonaws.regions.Regions;

public class VariableConstants {
    /**
     * The location group also asks for phone state.
     */
    public static String[] loc_perms = new String[]{
            Manifest.permission. ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    public static String[] gallery_read_write_perms = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] camera_perms = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] call_perms = new String[]{
            Manifest.permission. CALL_PHONE};

    /**
     * These are process-wide mutable values that other classes read and write; they start from
     * these values when the process starts.
     */
    public static boolean IS_VEHICLE_ADDED=false;
    public static String PUSH_MESSAGE="";
    public static boolean isComingFromSearch=false;
    public static boolean isComingFromScroll=false;
    public static boolean CONFIRMATION_CALLED=false;
    public static boolean SEARCH_CALLED=false;
    public static String TYPE="";
    public static int COUNTER=0;
    public static boolean FARE_ESTIMATE_CALLED=false;
    /**
     * Package-private, so only classes in this package can read it; the upload helper uses it for
     * both the credentials provider and the S3 client.
     */
    static Regions AMAZON_REGION = Regions.US_EAST_1;
    
}
