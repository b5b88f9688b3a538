/*
 * Abstract class that declares no fields or methods, so it cannot be instantiated.
 */
package com.syvinor.nurseryrhymespro.utility;

public abstract class UtilityBase {

}
