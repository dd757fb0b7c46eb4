/*
 * Appends a message to a file under StoragePaths.iCheckDir, preceded by a timestamp header line,
 * and returns whether the file could be opened and handled.
 */
package com.elvimex.icheck.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    public static boolean appendLog(String logFilePath, String logMsg) {
        boolean result = true;
        boolean failed = false;
        // Each entry is a timestamp line ending in CRLF, followed by the message, which now also
        // ends in CRLF.
        logMsg += "\r\n";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");

        BufferedOutputStream os = null;
        try {
            // Opened in append mode, so earlier entries are kept. The path is plain string
            // concatenation of the directory and logFilePath, with no separator added.
            os = new BufferedOutputStream(new FileOutputStream(
                    StoragePaths.iCheckDir + logFilePath, true));
            String prefix = dateFormat.format(new Date())
                    + "/////////////////////\r\n";
            os.write(prefix.getBytes());
            os.write(logMsg.getBytes());
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            // 只有出错且无法关闭文件时才返回false
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (failed) {
                        result = false;
                    }
                }
            } else {
                // os is null only when opening the file failed, so an unopenable path returns
                // false. A write error followed by a successful close still returns true.
                result = false;
            }
        }
        return result;
    }
}
