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
public class NetworkMeteredController extends ConstraintController {
    /**
     * Tag for the warning logged on devices below API 26, where the metered check is skipped.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(Object value) {
        return isNetworkConstrained((NetworkState) value);
    }

    /**
     * Whether the network is constrained. This is true if we are not connected or, from API 26,
     * not connected to a metered network.
     *
     * @param state The current {@link NetworkState}
     */
    boolean isNetworkConstrained(NetworkState state) {
        // Below API 26 the metered flag is ignored, so METERED work only waits for any connection
        // and may run on an unmetered one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, "
                    + "only checking for connected state.");
            return !state.isConnected();
        }

        // Work runs only when it is both connected and metered; an unmetered connection keeps it
        // constrained.
        return !state.isConnected() || !state.isMetered();
    }
}
