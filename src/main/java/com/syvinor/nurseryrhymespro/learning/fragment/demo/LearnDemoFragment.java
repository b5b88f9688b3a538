/*
 * Stores a DemoPlayCallback that its owner sets and reads back, and offers network, click, refresh
 * and zoom hooks that do nothing at this level. Detaching drops the callback.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo;

import com.syvinor.nurseryrhymespro.fragment.BaseFragment2;

public class LearnDemoFragment extends BaseFragment2 {

    private DemoPlayCallback callback;

    public interface DemoPlayCallback {
        void onDemoPlayBtnClicked(Object obj, boolean isPlay);
    }

    public DemoPlayCallback getCallback() {
        return callback;
    }

    public void onNetworkChanged(boolean isEnable) {
    }

    public void onClickedFromOutside() {
    }

    public void refresh(Object obj) {
    }

    public void setCallback(DemoPlayCallback demoPlayCallback) {
        this.callback = demoPlayCallback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, getCallback returns null, so any caller must null-check the result before
        // using it.
        setCallback(null);
    }

    public void zoomIn() {
    }
}
