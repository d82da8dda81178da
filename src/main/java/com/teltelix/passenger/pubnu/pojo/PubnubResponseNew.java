/*
 * Read-only message with seven String fields, a list of PubnubCarTypes, a list of MasArr groups
 * and a ConfigurationData object. Each MasArr pairs a tid string with a list of Mas entries, and
 * each Mas holds the strings mid, lt, lg and loc. Every level has getters only, so only reflection
 * can fill it, and any level left out stays null.
 */
package com.teltelix.passenger.pubnu.pojo;

import com.teltelix.passenger.pojo.ConfigurationData;
import java.util.ArrayList;

/**
 * Nearby drivers (masArr, per vehicle type tid), vehicle types and configuration (a = 2).
 */
public class PubnubResponseNew
{
    /**
     * All seven top-level values are Strings, flag and bookingStatus included, so callers compare
     * them as text rather than as numbers.
     */
    private String a, flag, bookingStatus, bid, expiredTime, lt, lg;
    private ArrayList<PubnubCarTypes> types;
    private ArrayList<MasArr> masArr;
    private ConfigurationData configData;

    public String getA() {
        return a;
    }

    public String getFlag() {
        return flag;
    }

    public String getBookingStatus() {
        return bookingStatus;
    }

    public String getBid() {
        return bid;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getLt() {
        return lt;
    }

    public String getLg() {
        return lg;
    }

    public ArrayList<PubnubCarTypes> getTypes() {
        return types;
    }

    public ArrayList<MasArr> getMasArr() {
        return masArr;
    }

    public ConfigurationData getConfigData() {
        return configData;
    }

    /**
     * One group holds a single tid and the Mas entries listed under it; a group can come with its
     * mas list null or empty.
     */
    public static class MasArr {
        private String tid;
        private ArrayList<Mas> mas;

        public String getTid() {
            return tid;
        }

        public ArrayList<Mas> getMas() {
            return mas;
        }
    }

    /**
     * Mas has lt and lg of its own, separate from the top-level lt and lg of the message.
     */
    public static class Mas {
        private String mid, lt, lg, loc;

        public String getMid() {
            return mid;
        }

        public String getLt() {
            return lt;
        }

        public String getLg() {
            return lg;
        }

        public String getLoc() {
            return loc;
        }
    }
}
