/*
 * Abstract type with no members, so it requires nothing of subclasses.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

public abstract class LearningBaseActivity {
}
