/*
 * Decides whether work that asks for a network that is not roaming may run, driven by the network
 * state tracker created from the context and task executor. hasConstraint selects specs whose
 * required type is NOT_ROAMING. isConstrained casts each tracker value to NetworkState and returns
 * true while the work has to wait.
 */
package constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;

/**
 * A work constraint controller keyed off {@link NetworkState}.
 */
public class NetworkNotRoamingController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(Object value) {
        return isNetworkConstrained((NetworkState) value);
    }

    /**
     * Checks {@link NetworkState#isNotRoaming}
     *
     * @param state The current {@link NetworkState}
     */
    boolean isNetworkConstrained(NetworkState state) {
        // Below API 24 the roaming flag is not read. The result falls back to connectivity alone,
        // and a debug line is logged on every evaluation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, "
                    + "only checking for connected state.");
            return !state.isConnected();
        }

        // From API 24 both conditions must hold. For example, a connected but roaming network
        // gives false || true = true, so the work stays constrained.
        return !state.isConnected() || !state.isNotRoaming();
    }
}
