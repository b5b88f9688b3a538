/*
 * Empty abstract class that declares no members, behavior or state.
 */
package com.syvinor.nurseryrhymespro.activity;

public abstract class EmptyBaseActivity {}
