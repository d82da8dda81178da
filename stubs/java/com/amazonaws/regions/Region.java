// Stand-in for the AWS SDK for Android: one AWS region.
package com.amazonaws.regions;

public final class Region {
    private Region() {
    }

    public static Region getRegion(Regions region) {
        return new Region();
    }
}
