/*
 * Lays out an app folder on external storage and offers file helpers around it. init fixes the
 * base path once, and each directory getter appends a subfolder name and creates that folder on
 * demand. The log, image and crash-file helpers build on those getters. Text writes use GBK, the
 * path-based read uses the platform default charset, and the stream read uses UTF-8. init must run
 * before any getter, since they all build on sBaseDir.
 */
package com.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * Ends with "/", so getters append subfolder names directly: base ".../app/" plus "log" gives
     * ".../app/log".
     */
    public static String sBaseDir;

    private static final String IMAGE_CACHE_DIR = "imgCache";
    private static final String LOG_DIR = "log";
    private static final String TEMP_DIR = "tmp";

    /**
     * Acts only while sBaseDir is empty, so a second call keeps the first path. An empty dirName
     * falls back to the package's application name, and then to the fixed literal.
     */
    public static void init(Context context, String dirName) {
        if (TextUtils.isEmpty(sBaseDir)) {
            if (TextUtils.isEmpty(dirName)) {
                String appName = "";
                try {
                    appName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                            0).applicationInfo.name;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                dirName = appName;
            }
            if (TextUtils.isEmpty(dirName)) {
                dirName = "idiot";
            }

            sBaseDir = MountedSDCard.getInstance()
                    .getExternalSdPath(false) + "/" + dirName + "/";
        }
    }

    public static String getBaseDir() {
        return sBaseDir;
    }

    public static String getImgCacheDir() {
        return createDir(sBaseDir + IMAGE_CACHE_DIR);
    }

    public static String getTempDir() {
        return createDir(sBaseDir + TEMP_DIR);
    }

    public static String getLogDir() {
        return createDir(sBaseDir + LOG_DIR);
    }

    /**
     * Deletes a directory of that name so a file can take its place, then creates the file if it
     * is missing. Creation failures are ignored, and the path is returned anyway.
     */
    public static String getCommonLogFile() {
        File logFile = new File(getLogDir(), "common.log");
        if (logFile.isDirectory()) {
            logFile.delete();
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
            }
        }
        return logFile.getAbsolutePath();
    }

    /**
     * Removes a regular file sitting on the path before mkdirs creates the directory and any
     * missing parents. The name comes back unchanged whether or not creation worked.
     */
    private static String createDir(String name) {
        File dir = new File(name);

        if (dir.exists() && dir.isFile())
            dir.delete();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return name;
    }

    /**
     * Does nothing when either path is empty, the source is not a readable regular file, or the
     * target exists and rewrite is false. Copy errors are swallowed.
     */
    public static void copyfile(String fromFile, String toFile, Boolean rewrite) {
        if (TextUtils.isEmpty(fromFile) || TextUtils.isEmpty(toFile))
            return;

        File oldfile = new File(fromFile);
        File newfile = new File(toFile);
        if (!oldfile.exists() || !oldfile.isFile() || !oldfile.canRead()) {
            return;
        }

        // Creates the target's missing parent folders first so that FileOutputStream can open the
        // target.
        if (!newfile.getParentFile().exists()) {
            newfile.getParentFile().mkdirs();
        }

        if (newfile.exists()) { // 存在文件
            if (!rewrite) {
                return;
            }
            newfile.delete();
        }
        try (InputStream inStream = new FileInputStream(oldfile); // 读入原文件
             FileOutputStream fs = new FileOutputStream(newfile)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in chunks of up to 1024 bytes until read signals end of stream.
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }

        } catch (Exception e) {

        }

    }

    @SuppressLint("SimpleDateFormat")
    private static String createImageName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");

        Date date = new Date(System.currentTimeMillis());

        String timeStamp = timeStampFormat.format(date);
        return timeStamp;
    }

    /**
     * The file is not created here and is only registered for deletion when the VM exits. The
     * returned path is where PhotoUtils asks the camera to write.
     */
    public static String getImagePath() {
        File f = new File(FileUtils.getImgCacheDir(), createImageName() + ".jpeg");
        f.deleteOnExit();
        return f.getAbsolutePath();
    }

    public static void write2File(String path, byte[] data) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeCommonLog(String data) {
        write(getCommonLogFile(), data, true);
    }

    /**
     * Encodes the content as GBK and ends it with CRLF. With append true it adds to the end of the
     * file, otherwise it truncates. Errors are only logged through LogUtil.d.
     */
    public static void write(String filePath, String content, boolean append) {
        FileOutputStream fos = null;
        Writer out = null;
        try {
            fos = new FileOutputStream(filePath, append);
            out = new OutputStreamWriter(fos, "gbk");
            out.write(content + "\r\n");
            out.flush();
        } catch (FileNotFoundException e) {
            LogUtil.d("FileNotFoundException " + filePath);
        } catch (IOException e) {
            LogUtil.d("IOException " + filePath);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.d("IOException " + filePath);
                }
            }
        }
    }

    /**
     * Appends CRLF to each line and trims the result, so trailing line breaks and surrounding
     * whitespace disappear. A missing file yields an empty string.
     */
    public static String readFromFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String read = null;

            while ((read = br.readLine()) != null) {
                sb.append(read + "\r\n");
            }
        } catch (FileNotFoundException e) {
            LogUtil.d("FileNotFoundException " + filePath);
        } catch (IOException e) {
            LogUtil.d("IOException " + filePath);
        }
        return sb.toString().trim();
    }

    /**
     * Closes the caller's stream in finally even on failure, and passes any IOException on to the
     * caller.
     */
    public static String readFromFile(InputStream inputStream) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            inputStream.close();
        }
        return writer.toString();
    }
    
    /**
     * Creates a new log file named from the current time. Creation errors are printed, and the
     * File is still returned.
     */
    public static File getExceptionFile() {
        File dirFile = new File(getLogDir());
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File errFile = new File(dirFile,DateFormat.format("[crash]yyyy_MM_dd kk_mm_ss", System.currentTimeMillis()) + ".log");
        try {
            errFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errFile;
    }
}
