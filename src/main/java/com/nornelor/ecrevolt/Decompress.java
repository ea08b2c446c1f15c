/*
 * Extracts a zip archive into a target directory using two passes over the file. The first pass
 * counts the entries and adds up their declared uncompressed sizes. The second pass creates
 * folders for directory entries and writes each file entry, reporting the running byte fraction as
 * a percentage to an optional DataDownloader. unzip returns 0 on success, -9 if a sleep is
 * interrupted and -1 for any other exception.
 */
package com.nornelor.ecrevolt;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String _zipFile;
    private String _location;
    /**
     * Read buffer of 4096 bytes, shared by every unzip call on this instance; each read copies at
     * most this many bytes.
     */
    byte[] readbuffer = new byte[4096];

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        // Creates the target directory up front. Entry names are appended to _location directly,
        // so _location needs a trailing separator for entries to land inside it and pass the
        // canonical-path check.
        _dirChecker("");
    }

    public int unzip(DataDownloader cDataDownloader) {
        try {
            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            int totalcnt = 0;
            long totalSz = 0;
            // first pass: sum up the uncompressed size for progress reporting
            while ((ze = zin.getNextEntry()) != null) {
                totalcnt++;
                totalSz += ze.getSize();
                // Sleeps 3 ms per entry; an interruption here is caught below and gives -9.
                Thread.sleep(3);
            }
            zin.close();
            // A ZipInputStream cannot rewind, so the second pass reopens the file.
            fin = new FileInputStream(_zipFile);
            zin = new ZipInputStream(fin);
            long uncompressedSz = 0;
            int currentCnt = 0;
            while ((ze = zin.getNextEntry()) != null) {
                if (cDataDownloader != null) cDataDownloader.setStatusMsg("");
                if (ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else {
                    File outFile = new File(_location + ze.getName());
                    // skip entries that would end up outside the target directory
                    if (!outFile.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // an archive may list a file without an entry for its folder
                    outFile.getParentFile().mkdirs();
                    // Not closed, because closing it would also close zin. Reads stop at the end
                    // of the current entry.
                    BufferedInputStream in = new BufferedInputStream(zin);
                    FileOutputStream fout = new FileOutputStream(outFile);
                    while (true) {
                        int retVal = in.read(readbuffer, 0, readbuffer.length);
                        // A result of 0 or -1 ends this entry's copy loop.
                        if (retVal <= 0)
                            break;

                        fout.write(readbuffer, 0, retVal);
                        uncompressedSz += retVal;
                        // The fraction is the bytes written so far over the size total from the
                        // first pass. For example, 2048 of 8192 bytes gives 0.25, which is sent as
                        // setProgress(25, 1).
                        float perc = (float) uncompressedSz / (float) totalSz;
                        if (cDataDownloader != null)
                            cDataDownloader.setProgress((int) (perc * 100), 1);
                    }
                    Thread.sleep(5);
                    // Finishes the current entry before getNextEntry moves to the next one.
                    zin.closeEntry();
                    fout.close();
                    currentCnt++;

                }
            }
            zin.close();
        } catch (InterruptedException eInterrupt) {
            Log.e("Decompress", "unzip", eInterrupt);
            return -9;
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return -1;
        }
        return 0;
    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
