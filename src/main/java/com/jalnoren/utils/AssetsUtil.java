/*
 * Reads and probes files in the app's assets. A static list caches paths known to exist: addFiles
 * seeds it, and checkFileExist adds each path it confirms by opening it, while nothing here
 * removes entries. filepathes lists a folder as a bracketed name string, getAssetsString reads a
 * text asset as UTF-8 lines, and readFromAssets returns the raw bytes. Failures are logged and
 * turned into false, [], null or an empty array, never thrown.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalnoren.app.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {

    /**
     * Cache of asset paths known to exist. It only grows, and it can hold duplicates because
     * addFiles does not check what is already there.
     */
    static List<String> assetFileList = new ArrayList<String>();

    public static void addFiles(List<String> strs) {
        // Null or empty lists are ignored.
        if (strs != null && strs.size() != 0) {
            assetFileList.addAll(strs);
        }
    }

    /**
     * A cache hit returns true without touching AssetManager. Otherwise the path is opened and
     * closed at once and cached on success, and any failure, such as a missing file, gives false.
     * Misses are never cached, so a missing path is opened again on every check.
     */
    public static boolean checkFileExist(final Context context, String checkPath) {
        if (assetFileList.contains(checkPath)) {
            return true;
        }
        AssetManager assetMg = context.getAssets();
        boolean ret = false;
        try {
            assetMg.open(checkPath).close();
            assetFileList.add(checkPath);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a quoted name list, e.g. ["a.mp4","b.mp4"]; an empty folder gives "[]". Names are not
     * escaped.
     */
    public static String filepathes(String path) {
        StringBuffer out = new StringBuffer();
        out.append("[");
        AssetManager assets = App.get().getAssets();
        // If listing throws, nothing is appended, so the result is [].
        try {
            String[] files = assets.list(path);
            for(int i=0; i< files.length; i++) {
                // Every name except the one at index files.length - 1 gets a comma after it, so
                // the list never ends with a trailing comma.
                out.append((i < (files.length -1)) ? "\"" + files[i] + "\"," : "\"" + files[i] + "\"");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        out.append("]");
        return out.toString();
    }

    /**
     * A null context falls back to the application context. A failed open, an empty file or an
     * error partway through reading all give null.
     */
    public static String getAssetsString(Context context, final String fileName) {
        InputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader br = null;

        try{
            if(context == null) {
                context = App.get().getApplicationContext();
            }
            stream = context.getAssets().open(fileName);
            if(stream == null) {
                return null;
            }

            String content = null;
            reader = new InputStreamReader(stream, "UTF-8");
            br = new BufferedReader(reader);
            String line = null;
            StringBuffer out = null;
            try {
                while ((line = br.readLine()) != null) {
                    // The separator goes before every line except the first, so lines a and b
                    // become "a\nb", with no final newline.
                    if (out == null) {
                        out = new StringBuffer();
                    } else {
                        out.append("\n");
                    }
                    out.append(line);
                }
                if(out != null) {
                    content = out.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The finally block still runs after this return and closes the streams.
            return content;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped in its own try, so a failure closing one object does not skip
            // the others.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Any failure gives an
     * empty array rather than null.
     */
    public static byte[] readFromAssets(final String fileName){
        InputStream stream = null;
        try{
            stream  = App.get().getAssets().open(fileName);

            byte [] buffer  = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closes the stream when sizing or reading threw; after a normal read the stream gets
            // closed a second time here.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception, so callers never receive null.
        return new byte[0];
    }


}
