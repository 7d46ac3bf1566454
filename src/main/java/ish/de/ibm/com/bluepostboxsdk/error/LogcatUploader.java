/*
 * Copies the device log buffer into a text file on external storage by running logcat and
 * streaming its output in fixed-size chunks. The call is static and blocks until the dump ends,
 * and I/O failures are printed rather than thrown.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatUploader {

    // Dumps the current logcat buffer into BpbLog.txt on external storage.
    public static void extractLogToFile() {
        String logDestFilePath = Environment.getExternalStorageDirectory()
                + File.separator + "BluePostBox" + File.separator + "bp_errors"
                + File.separator + "BpbLog.txt";

        File logFile = null;
        InputStreamReader reader = null;
        FileWriter writer = null;

        try {
            logFile = new File(logDestFilePath);

            // Creates the BluePostBox/bp_errors directories on first use so the file can be
            // opened.
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
                logFile.createNewFile();
            }

            // With -d, logcat dumps what is buffered and exits, so the read loop below reaches -1;
            // -v time adds a timestamp to each line.
            Process process = Runtime.getRuntime().exec("logcat -d -v time");
            reader = new InputStreamReader(process.getInputStream());
            // Without the append flag FileWriter truncates, so each call replaces the previous
            // dump.
            writer = new FileWriter(logFile);
            char[] buf = new char[10000];

            int n = 0;

            while ((n = reader.read(buf, 0, buf.length)) != -1)
                writer.write(buf, 0, n);

            reader.close();
            writer.close();
        } catch (IOException e) {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e2) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e2) {
                }

            e.printStackTrace();
        }
    }
}
