package com.norsavia.shared.iface;

import android.content.Context;

import com.norsavia.core.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Utility {

    private Utility() {
    }

    /**
     * Unpacks the zipped AV bases held in a raw resource into <code>dir</code>, overwriting the
     * files there. Failures leave what was already unpacked.
     */
    public static void extractAvBasesFromResource(Context context, String dir, int rawId) {
        ZipInputStream zip = null;
        try {
            InputStream raw = context.getResources().openRawResource(rawId);
            zip = new ZipInputStream(raw);
            File base = new File(dir);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(base, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    StreamUtils.copyStream(zip, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            // the bases stay as they were
        } finally {
            StreamUtils.closeQuietly(zip);
        }
    }
}
