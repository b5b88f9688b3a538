/*
 * Reads JSON text either from a raw app resource or from a file path and returns it as a String.
 * The raw reader returns null on an I/O error. The path reader returns null only for a null
 * argument or a missing file. When opening or reading the file fails, it logs the error and
 * returns the empty string instead.
 */
package com.syvinor.nurseryrhymespro.learning.manager;

import android.content.Context;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.text.Charsets;

public final class LanguageDataLoader {
    private static final String TAG = "LanguageData";
    public static final LanguageDataLoader INSTANCE = new LanguageDataLoader();

    private LanguageDataLoader() {
    }

    @Nullable
    public static String loadJSONFromRaw(@NotNull Context context, int resID) {
        Intrinsics.checkNotNullParameter(context, "context");
        try (InputStream stream = context.getResources().openRawResource(resID)) {
            Intrinsics.checkNotNullExpressionValue(stream, "context.resources.openRawResource(resID)");
            // The buffer is sized from available() and filled by a single read. The bytes are then
            // decoded as UTF-8.
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return new String(buffer, Charsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String loadJSONFromPath(@Nullable Context context, @Nullable String filePath) {
        // The context is only null-checked here; the file is opened by its path alone.
        if (context == null) {
            return null;
        }
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        String data = "";
        try (FileInputStream stream = new FileInputStream(file)) {
            // This reader uses the platform default charset, unlike the raw loader, which names
            // UTF-8 explicitly.
            InputStreamReader inputStreamReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            // readLine strips line terminators, so lines are joined with nothing between them. For
            // example, a file with the lines {, "a":1 and } comes back as {"a":1}.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    stringBuilder.append(line);
                }
            }
            stream.close();
            data = stringBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(data, "stringBuilder.toString()");
        } catch (FileNotFoundException e) {
            StringBuilder sb = new StringBuilder();
            Logger.error("login activity", sb.append("File not found: ").append(e).toString());
        } catch (IOException e2) {
            StringBuilder sb2 = new StringBuilder();
            Logger.error("login activity", sb2.append("Can not read file: ").append(e2).toString());
        }
        // data is still empty here if opening or reading threw. An empty file and a failed read
        // both yield an empty string.
        return data;
    }
}
