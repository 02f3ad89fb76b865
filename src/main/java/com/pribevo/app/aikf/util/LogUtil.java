/*
 * Routes debug, info, warn and error messages to logcat and, for some stages, to error.log on
 * external storage. Each level constant holds one console bit in its low half and one file bit in
 * its high half, and currentStage is a mask of such bits; printLog ANDs the two to decide where a
 * message goes. The static initializer runs once at class load, and only when currentStage has
 * high-half bits does it open the log file and wrap the writer in WriteLogRunnable. writeLog hands
 * entries to a single-thread executor, so file writes run off the caller's thread.
 */
package com.pribevo.app.aikf.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log工具，类似android.util.Log。
 */
public class LogUtil {

    public static String tag = "LogUtil"; // 默认tag
    /**
     * The low 16 bits select logcat (DEBUG 0x0001, INFO 0x0010, WARN 0x0100, ERROR 0x1000), and
     * the same digits shifted into the high 16 bits are the matching file bits.
     */
    private static final int LEVEL_DEBUG = 0x00010001;
    private static final int LEVEL_INFO = 0x00100010;
    private static final int LEVEL_WARN = 0x01000100;
    private static final int LEVEL_ERROR = 0x10001000;

    // 环境定义
    public static final int STAGE_DEVELOP = 0x00001111;
    /**
     * DEVELOP sets only the four console bits. ALPHA sets every console and file bit. BETA keeps
     * logcat only for INFO and ERROR (low half 0x1010) and sets all file bits. RELEASE clears
     * every console bit but keeps the file bits.
     */
    public static final int STAGE_ALPHA = 0x11111111;
    public static final int STAGE_BETA = 0x11111010;
    public static final int STAGE_RELEASE = 0x11110000;
    // 当前环境
    public static int currentStage = STAGE_DEVELOP;
    /**
     * Stays null unless the static block finds external storage mounted; the value ends with a
     * separator so that files are created inside the folder.
     */
    public static String logPath;
    /**
     * A single worker thread runs file writes one at a time in the order they are submitted.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static WriteLogRunnable writeLogRunnable;

    static {
        // Checked once at class load with the initial currentStage: DEVELOP's high half is 0, so
        // no file is opened, and a later change to currentStage does not open one.
        if ((currentStage & 0x11110000) != 0) {
            if (logPath == null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = Environment.getExternalStorageDirectory();
                // Builds the external storage root plus a folder named after the default tag.
                logPath = dir.getAbsolutePath() + File.separator + tag + File.separator;
            }
            File folder = new File(logPath);
            // mkdirs runs when the folder is missing or a file takes its path; a failure is only
            // logged.
            if (!folder.exists() || folder.isFile()) {
                if (!folder.mkdirs()) {
                    // writeLogRunnable is still null during this block, so this message can reach
                    // logcat only.
                    i(LogUtil.tag, "cant create log folder or folder exists");
                }
            }
            File file = new File(logPath, "error.log");
            try {
                // Opening with append set to false truncates error.log on every class load; a
                // header line with SDK level, device model and date then starts the file.
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                bufferedWriter.write("[SDK版本号:" + android.os.Build.VERSION.SDK_INT + ",手机的型号:" + android.os.Build.MODEL + ",时间:" + sdf.format(new Date()) + "]");
                bufferedWriter.newLine();
                bufferedWriter.flush();
                // Created only after the header is flushed; if opening the file fails,
                // writeLogRunnable stays null and writeLog drops all file output.
                writeLogRunnable = new WriteLogRunnable(bufferedWriter);
            } catch (IOException e) {
                e(LogUtil.tag, "", e);
            }
        }

    }

    public static void e(String msg) {
        e(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr == null) {
            printLog(tag, msg, LEVEL_ERROR);
        } else {
            printLog(tag, msg, tr, LEVEL_ERROR);
        }
    }

    public static void e(Object object, String msg) {
        e(object, msg, null);
    }

    /**
     * The tag becomes the runtime class's simple name, so an instance of a class named Foo logs
     * under "Foo", and a null object keeps the default tag. A String first argument selects the
     * String overloads instead.
     */
    public static void e(Object object, String msg, Throwable tr) {
        String tag = LogUtil.tag;
        if (object != null) {
            tag = object.getClass().getSimpleName();
        }
        e(tag, msg, tr);
    }

    public static void i(String msg) {
        i(tag, msg);
    }

    public static void i(String msg, Throwable tr) {
        i(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (tr == null) {
            printLog(tag, msg, LEVEL_INFO);
        } else {
            printLog(tag, msg, tr, LEVEL_INFO);
        }
    }

    public static void i(Object object, String msg) {
        i(object, msg, null);
    }

    public static void i(Object object, String msg, Throwable tr) {
        String tag = LogUtil.tag;
        if (object != null) {
            tag = object.getClass().getSimpleName();
        }
        i(tag, msg, tr);
    }

    public static void d(String msg) {
        d(tag, msg);
    }

    public static void d(String msg, Throwable tr) {
        d(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (tr == null) {
            printLog(tag, msg, LEVEL_DEBUG);
        } else {
            printLog(tag, msg, tr, LEVEL_DEBUG);
        }
    }

    public static void d(Object object, String msg) {
        d(object, msg, null);
    }

    public static void d(Object object, String msg, Throwable tr) {
        String tag = LogUtil.tag;
        if (object != null) {
            tag = object.getClass().getSimpleName();
        }
        d(tag, msg, tr);
    }


    public static void w(String msg) {
        w(tag, msg);
    }

    public static void w(String msg, Throwable tr) {
        w(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (tr == null) {
            printLog(tag, msg, LEVEL_WARN);
        } else {
            printLog(tag, msg, tr, LEVEL_WARN);
        }
    }

    public static void w(Object object, String msg) {
        w(object, msg, null);
    }

    public static void w(Object object, String msg, Throwable tr) {
        String tag = LogUtil.tag;
        if (object != null) {
            tag = object.getClass().getSimpleName();
        }
        w(tag, msg, tr);
    }

    private static void writeLog(String tag, String msg, Throwable tr) {
        // The one shared runnable has its fields set and is then submitted; nothing happens when
        // no writer was opened.
        if (writeLogRunnable != null) {
            writeLogRunnable.setTag(tag);
            writeLogRunnable.setMsg(msg);
            writeLogRunnable.setThrowable(tr);
            executorService.submit(writeLogRunnable);
        }
    }

    /**
     * 按日志级别和当前环境输出日志,并按需写入文件
     *
     * @param tag
     * @param msg
     * @param tr
     * @param logLevel
     */
    private static void printLog(String tag, String msg, Throwable tr, int logLevel) {
        // A null message is dropped, and an empty message is kept only when a throwable comes with
        // it.
        if (msg == null || ("".equals(msg) && tr == null)) {
            return;
        }
        switch (logLevel) {
            case LEVEL_DEBUG:
                // The console test masks the stage's low half with the level. For DEVELOP, 0x1111
                // & 0x00010001 = 1, so debug goes to logcat; for BETA, 0x1010 & 0x0001 = 0, so it
                // does not.
                if (((currentStage & 0x1111) & LEVEL_DEBUG) == 1) {
                    android.util.Log.d(tag, msg, tr);
                }
                // The file test keeps the stage's high half and ANDs it with 0x00010001, so it
                // passes when bit 0x10000 is set, as in ALPHA, BETA and RELEASE.
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, tr);
                }
                break;
            case LEVEL_INFO:
                if (((currentStage & 0x1111) & LEVEL_INFO) == 0x10) {
                    android.util.Log.i(tag, msg, tr);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, tr);
                }
                break;
            case LEVEL_WARN:
                if (((currentStage & 0x1111) & LEVEL_WARN) == 0x100) {
                    android.util.Log.w(tag, msg, tr);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, tr);
                }
                break;
            case LEVEL_ERROR:
                // For RELEASE the low half is 0, so error messages skip logcat and rely only on
                // the file branch.
                if (((currentStage & 0x1111) & LEVEL_ERROR) == 0x1000) {
                    android.util.Log.e(tag, msg, tr);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, tr);
                }
                break;
            default:
                break;
        }
    }

    private static void printLog(String tag, String msg, int logLevel) {
        // Without a throwable, both null and empty messages are skipped.
        if (msg == null || "".equals(msg)) {
            return;
        }
        switch (logLevel) {
            case LEVEL_DEBUG:
                if (((currentStage & 0x1111) & LEVEL_DEBUG) == 1) {
                    android.util.Log.d(tag, msg);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, null);
                }
                break;
            case LEVEL_INFO:
                if (((currentStage & 0x1111) & LEVEL_INFO) == 0x10) {
                    android.util.Log.i(tag, msg);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, null);
                }
                break;
            case LEVEL_WARN:
                if (((currentStage & 0x1111) & LEVEL_WARN) == 0x100) {
                    android.util.Log.w(tag, msg);
                }
                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, null);
                }
                break;
            case LEVEL_ERROR:
                if (((currentStage & 0x1111) & LEVEL_ERROR) == 0x1000) {
                    android.util.Log.e(tag, msg);
                }

                if (((currentStage & 0x11110000) & LEVEL_DEBUG) == 0x10000) {
                    writeLog(tag, msg, null);
                }
                break;
            default:
                break;
        }
    }


    private static class WriteLogRunnable implements Runnable {
        @Override
        public void run() {
            if (mBufferedWriter != null) {
                // 写入器在多次写入间共用,此处不关闭
                try {
                    if (mThrowable != null) {
                        // The throwable is written through its toString, so the line gets its
                        // class and message but not the stack trace.
                        mBufferedWriter.write(mTag + ":" + mMsg + "mThrowable:" + mThrowable);
                    } else {
                        mBufferedWriter.write(mTag + ":" + mMsg);
                    }
                    mBufferedWriter.newLine();
                    // Flushing after each entry makes every line reach error.log as soon as it is
                    // written.
                    mBufferedWriter.flush();
                } catch (IOException e) {
                    LogUtil.e(LogUtil.tag, "error to write log to the file", e);
                }
            } else {
                LogUtil.e(LogUtil.tag, "error to write log to file, outputStream is null");
            }
        }

        private BufferedWriter mBufferedWriter;
        private String mTag;
        private String mMsg;
        private Throwable mThrowable;

        public WriteLogRunnable(BufferedWriter bufferedWriter) {
            this.mBufferedWriter = bufferedWriter;
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        public void setMsg(String msg) {
            mMsg = msg;
        }

        public void setThrowable(Throwable throwable) {
            mThrowable = throwable;
        }
    }
}
