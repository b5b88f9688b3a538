package com.syvinor.nurseryrhymespro.fragment;

import androidx.fragment.app.Fragment;

/**
 * Declares no members of its own; subclasses are plain fragments.
 */
public abstract class BaseFragment extends Fragment {
}
