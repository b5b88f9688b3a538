package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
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
         * Key names must match those ProgressWorker reads. Each call appends a one-time request to
         * one chain, so the events run in the order they come: two at once would both find no row
         * for the ids and insert it, and the second insert would abort.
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
            instance.beginUniqueWork("ProgressWorker", ExistingWorkPolicy.APPEND_OR_REPLACE, request).enqueue();

        }
    }
}
