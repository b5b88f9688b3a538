package com.syvinor.nurseryrhymespro.roomdb;

import java.util.Date;

public class DateConverter {

    /**
     * convert The Long To Date
     * @param timestamp Type Long
     * @return Date
     */
    public static Date toDate(Long timestamp) {
        // Null maps to null both ways, so a missing date never becomes epoch 0.
        return timestamp == null ? null : new Date(timestamp);
    }


    /**
     * convert The Date To Long timestamp
     * @param date Type Date
     * @return Long
     */
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
