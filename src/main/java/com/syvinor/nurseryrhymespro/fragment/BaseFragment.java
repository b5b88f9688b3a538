package com.syvinor.nurseryrhymespro.fragment;

/**
 * Declares no members; subclasses inherit nothing beyond Object from it.
 */
public abstract class BaseFragment {
}
