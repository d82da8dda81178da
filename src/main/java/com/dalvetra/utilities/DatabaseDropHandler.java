package com.dalvetra.utilities;

import android.content.Context;

import java.util.List;

/**
 * Local store of recent drop-off addresses (flag "1"): the pickup store's table in a database
 * file of its own.
 */
public class DatabaseDropHandler extends DatabasePickupHandler {

    public DatabaseDropHandler(Context context) {
        super(context, "drop_locations.db");
    }

    /**
     * The first argument is the local row id; callers pass "" and the row id is assigned here.
     */
    public void addDropLocation(String rowId, String formattedAddress, String latitude, String longitude,
                                String description, String flag) {
        addPickupLocation(rowId, null, formattedAddress, latitude, longitude, description, flag);
    }

    /** Recent drop-off addresses, newest first. */
    public List<DBLocations> getNonFavAddressForDrop() {
        return getNonfavAddress();
    }
}
