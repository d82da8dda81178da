package com.dalvetra.utilities;

/**
 * One favourite address. Its id is the server's address id, which the callers send back as
 * "ent_aid" and pass to {@link DatabasePickupHandler#favoriteDelete(String)}. The description is
 * the title the address was saved with.
 */
public class DB_Fav_Locations extends DBLocations {

    private final String id;

    public DB_Fav_Locations(String id, String formattedAddress, String latitude, String longitude, String description) {
        super(formattedAddress, latitude, longitude, description);
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String get_formattedAddress() {
        return getFormattedAddress();
    }

    public String get_latitude() {
        return getLatitude();
    }

    public String get_description() {
        return getAddressName();
    }
}
