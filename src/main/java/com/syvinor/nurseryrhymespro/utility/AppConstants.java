package com.syvinor.nurseryrhymespro.utility;

/**
 * Video ids of the preset playlists (Classics, Christmas, Halloween, the family channel, dance).
 * CategoryRepository keeps only the ids that the chosen language's catalogue has, so an id the
 * catalogue lacks is skipped.
 */
public class AppConstants {
    public static final String[] mClassicVideos = {"NR_US_0001", "NR_US_0002", "NR_US_0003"};
    public static final String[] mChristmasVideos = {"NR_US_0101", "NR_US_0102"};
    public static final String[] mHalloweensVideos = {"NR_US_0201", "NR_US_0202"};
    public static final String[] mBABYTAKUVideos = {"NR_US_0301", "NR_US_0302"};
    public static final String[] mDancePartyVideos = {"NR_US_0401", "NR_US_0402"};
}
