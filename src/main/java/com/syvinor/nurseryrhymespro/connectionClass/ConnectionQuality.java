/*
 * Ranks connection quality from POOR up to EXCELLENT, with UNKNOWN as a separate value.
 */
package com.syvinor.nurseryrhymespro.connectionClass;

public enum ConnectionQuality {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
