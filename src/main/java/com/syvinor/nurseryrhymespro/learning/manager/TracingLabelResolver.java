/*
 * Picks the raw audio resource that goes with a tracing object; LearnActivityConfig exposes it as
 * getTracingAudio. The checks run in a fixed order and the first one that holds wins, so an object
 * that passes both the number and the shape test gets the number audio. Anything matching no test
 * gets the letter audio.
 */
package com.syvinor.nurseryrhymespro.learning.manager;

import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import com.syvinor.nurseryrhymespro.R;

final class TracingLabelResolver extends Lambda implements Function1 {

    public static final TracingLabelResolver INSTANCE = new TracingLabelResolver();

    TracingLabelResolver() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return invoke((LActTracingObj) obj);
    }

    @NotNull
    public final Integer invoke(@NotNull LActTracingObj obj) {
        int string;
        Intrinsics.checkNotNullParameter(obj, "obj");
        if (PackUtil.Companion.isNumberActivity(obj.getType(), obj.getTracingType())) {
            string = R.raw.trace_audio_number;
        } else if (PackUtil.Companion.isShapeActivity(obj.getType(), obj.getTracingType())) {
            string = R.raw.trace_audio_shape;
        } else if (PackUtil.Companion.isTracingWordActivity(obj) && PackUtil.Companion.isTracingWordNumberActivity(obj)) {
            string = R.raw.trace_audio_word_number;
        } else if (PackUtil.Companion.isTracingLinkedObjActivity(obj)) {
            string = R.raw.trace_audio_shape;
        } else {
            string = R.raw.trace_audio_letter;
        }
        return Integer.valueOf(string);
    }
}
