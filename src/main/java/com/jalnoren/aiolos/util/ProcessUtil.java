/*
 * Answers two questions about the running process: whether it is the app's main process, and which
 * native libraries are mapped into it, read line by line from the kernel's map listing.
 */
package com.jalnoren.aiolos.util;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {

    public static boolean isMainProcess(Context context) {
        // Application.getProcessName needs API 28; a secondary process, such as one named with the
        // package plus ":push", fails this comparison.
        return context.getPackageName().equals(Application.getProcessName());
    }

    /**
     * The native libraries mapped into this process, read from /proc/self/maps.
     */
    public static List<String> getLoadedLibraries() {
        List<String> libraries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The path begins at the first slash, so lines without a path are skipped. A
                // library mapped in several segments is added once per line.
                int start = line.indexOf('/');
                if (start >= 0 && line.contains(".so")) {
                    libraries.add(line.substring(start));
                }
            }
        } catch (IOException e) {
            // On a read failure the list keeps whatever was read before it, possibly nothing.
            LogUtil2.warn("loaded libraries not read: " + e);
        }
        return libraries;
    }
}
