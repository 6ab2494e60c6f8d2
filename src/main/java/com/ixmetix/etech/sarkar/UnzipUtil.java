/*
 * Streams a zip archive entry by entry into a target folder, creating any subfolders it needs. It
 * keeps the two paths it is given and reads the file only when unzip is called.
 */
package com.ixmetix.etech.sarkar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    private final String zipFile;
    private final String location;

    public UnzipUtil(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    // Extracts every entry of the zip into the location, writing over what is there.
    public void unzip() throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are joined to location as given, so a name like a/b.db ends up in a
                // subfolder a.
                File target = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the parent folder even when the archive has no directory entry for it,
                // or lists that entry later.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // read returns -1 at the end of the current entry rather than the whole
                    // archive, so the outer loop then moves on to the next entry.
                    while ((read = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
