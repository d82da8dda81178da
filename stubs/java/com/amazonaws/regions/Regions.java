// Stand-in for the AWS SDK for Android: the AWS regions the app names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
