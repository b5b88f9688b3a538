package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.jetbrains.annotations.NotNull;

public final class ProgressReportScheduler {


    public static final Companion Companion = new Companion();

    // Kotlin callers call it on the class itself, as on a companion object.
    public static void updateProgressReport(@NotNull Context context, @NotNull String parentId, @NotNull String ActId,
                                            @NotNull String UniqueId, @NotNull String ActStatus) {
        Companion.updateProgressReport(context, parentId, ActId, UniqueId, ActStatus);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Key names must match those ProgressWorker reads. Each call enqueues an independent
         * one-time request, so two events for the same ids are separate jobs with no set order.
         */
        public final void updateProgressReport(@NotNull Context context,
                                               @NotNull String parentId,
                                               @NotNull String ActId,
                                               @NotNull String UniqueId,
                                               @NotNull String ActStatus) {


            Data.Builder data = new Data.Builder();
            data.putString("ParentId", parentId);
            data.putString("UniqueId", UniqueId);
            data.putString("ActId", ActId);
            data.putString("ActStatus", ActStatus);

            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ProgressWorker.class)
                    .setInputData(data.build())
                    .build();

            OneTimeWorkRequest request = oneTimeWorkRequest;
            WorkManager instance = WorkManager.getInstance(context);
            instance.beginWith(request).enqueue();

        }
    }
}
