/*
 * Decides whether work that requires a connected network may run, using the network state tracker
 * built from the given context and task executor. hasConstraint selects work specs whose required
 * network type is CONNECTED. isConstrained receives the tracker's latest value, casts it to
 * NetworkState and returns true while the work must wait.
 */
package constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;

/**
 * A work constraint controller keyed off {@link NetworkState}.
 */
public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(Object value) {
        return isNetworkConstrained((NetworkState) value);
    }

    /**
     * Whether the network is constrained: true when not connected or, from API 26, not validated.
     */
    boolean isNetworkConstrained(NetworkState state) {
        // On API 26 and later, a connected but unvalidated network still counts as constrained:
        // connected=true with validated=false gives true. Older versions look only at the
        // connected flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? !state.isConnected() || !state.isValidated()
                : !state.isConnected();
    }
}
