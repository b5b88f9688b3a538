/*
 * Declares an abstract class with no members and no explicit superclass.
 */
package com.syvinor.nurseryrhymespro.fragment;

public abstract class BaseListFragment {
}
