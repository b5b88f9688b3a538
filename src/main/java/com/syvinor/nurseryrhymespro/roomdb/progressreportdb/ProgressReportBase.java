/*
 * Abstract class with no fields or methods of its own.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

abstract public class ProgressReportBase {

}
