/*
 * Wraps Android's FileObserver so that file events under a path go to a FileEventListener that can
 * be replaced at any time. stopWatching also clears the listener, so events handled after that
 * point are ignored.
 */
package com.syvinor.nurseryrhymespro.learning.manager;

import android.os.FileObserver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileChangeObserver extends FileObserver {
    @Nullable
    private FileEventListener callback;

    public final void setCallback(@Nullable FileEventListener callback) {
        this.callback = callback;
    }

    @Nullable
    public final FileEventListener getCallback() {
        return this.callback;
    }

    public FileChangeObserver(@NotNull String path, int mask, @Nullable FileEventListener callback) {
        super(path, mask);
        this.callback = callback;
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        this.callback = null;
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if stopWatching clears the field in between.
        FileEventListener listener = this.callback;
        if (listener != null) {
            listener.onFileEvent(event, path);
        }

    }

    public interface FileEventListener {
        void onFileEvent(int event, @Nullable String path);
    }
}
