/*
 * Collects formatted log entries from write, batches them with RxJava and appends them to a file
 * on external storage, each non-empty entry AES-encrypted on its own and hex-encoded. write pushes
 * every entry into an emitter captured while the subscription field is built. The buffer releases
 * a batch every 10 seconds or at 100 entries, and BatchWriter handles it on the io scheduler. For
 * each batch, BatchWriter checks the storage permission and then prepares the file: it moves files
 * last modified before today into yyyyMMdd directories, prunes the oldest directories, and rotates
 * the file once it grows past the size limit. The static tag and the holder's context are shared
 * between the calling threads and the writer.
 */
package my.com.elnefen.SSMobileAndroidUtilEngine.logging.core;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import my.com.elnefen.SSMobileAndroidUtilEngine.common.PermissionUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.StorageUtil;
import my.com.elnefen.SSMobileAndroidUtilEngine.common.permission.PermissionHelper;
import my.com.elnefen.SSMobileUtilEngine.codec.HexUtil;
import my.com.elnefen.SSMobileUtilEngine.codec.StringCodecUtil;
import my.com.elnefen.SSMobileUtilEngine.common.StringFormatUtil;
import my.com.elnefen.SSMobileUtilEngine.security.CryptoUtil;

/**
 * Private class
 *
 * Handler class that write entire log content to external storage for files persistence.
 *
 */
class FileLogger implements LogHandler {

    // tag of the latest logged message
    protected static String tag;

    // define enable or disable for file logging
    private static final boolean enabled = true;

    // max file size
    private static final int maxFileSize = 5 * 1000 * 1000; // 5mb

    // max files, start archiving files exceeded this limit
    private static final int maxFiles = 20;

    // archive maxdays counted from latest, any exceed this range will be deleted
    private static final int maxDays = 7;

    // datePattern to derive key
    private static final String datePattern = "yyyyMMdd";

    // encrypt three key components
    private static final byte[] keyPart1 = new byte[] {
            (byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 };
    private static final byte[] keyPart2 = new byte[] {
            (byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 };
    /**
     * Passed as the second argument to every AES call in this class, both when deriving the
     * per-file key and when encrypting lines.
     */
    private static final byte[] key = new byte[] {
            (byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00
            ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 ,(byte)0x00 };

    /**
     * The holder creates the singleton on first access. Its context is replaced on every
     * getInstance call, and BatchWriter reads it only when a batch is written.
     */
    private static class InstanceHolder {
        private static Context context;
        private static final FileLogger instance = new FileLogger();
    }

    // A bridge object to emit log into
    private ObservableEmitter<String> emitter = null;
    /**
     * Observable.create runs subscribe at once during this field's initialisation, so emitter is
     * set before the constructor returns. buffer emits a list after 10 s or 100 entries, whichever
     * comes first; an interval with no entries still emits an empty list.
     */
    private final Disposable subscription = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            // serialize makes the emitter deliver onNext calls one at a time, so write can be
            // called from several threads.
            FileLogger.this.emitter = emitter.serialize();
        }

    })
    .buffer(10000, TimeUnit.MILLISECONDS, 100)
    .observeOn(Schedulers.io())
    .subscribe(new BatchWriter());

    private FileLogger() {
    }

    /**
     * Every call overwrites the shared context, so the context passed by the latest caller is the
     * one used for the permission check and broadcast.
     */
    public static FileLogger getInstance(Context context) {
        InstanceHolder.context = context;
        return InstanceHolder.instance;
    }

    @Override
    public void write(String shortlevel, String tag, String message, Throwable tr) {
        // Once the pipeline is disposed, entries are dropped rather than pushed to an emitter that
        // no longer forwards them.
        if (subscription.isDisposed()) {
            return;
        }

        // This assigns the static field, so the writer's error messages use the tag of the most
        // recent entry, not the tag of the failing batch.
        this.tag = tag;

        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String logEntry = String.format("[%s %s - %s] %s", timeStamp, tag, shortlevel, message);

        if (tr != null) {
            // Only tr.toString() is appended, that is the class name and message; the stack trace
            // is not logged.
            logEntry = String.format("%s\n%s", logEntry, tr.toString());
        }

        emitter.onNext(logEntry);
    }

    /**
     * Private class BatchWriter
     *
     * Consume and process the log message
     *
     */
    private static class BatchWriter implements Consumer<List<String>> {

        /**
         * Prepare status or actions before writting actual log
         *
         * @throws Exception
         */
        private File prepareLogFile() throws Exception {
            // The same path is resolved for every batch, so archiving and rotation always work on
            // the same base name and directory.
            File file = StorageUtil.External.getExternalStorageFile("ss/log/ssmobilelog", "txt");

            // Archiving runs before the size check, so a file that was moved into a dated
            // directory is no longer measured for rotation.
            if (file.exists() == true) {
                archiveOldLogs(file);
                rotateIfLarge(file);
            }
            else {
                StorageUtil.External.createFileIfNotExist(file, true);
            }

            return file;
        }

        /**
         * Generating encrypted log lines based on specified log file and lines
         *
         * @param file
         * @param lines
         */
        private List<String> encryptLines(File file, List<String> lines){
            // Returns null for a null batch. Empty strings are skipped, so the list can be shorter
            // than the input.
            List<String> encryptedLines = null;
            if (lines != null) {
                encryptedLines = new ArrayList<String>();
                // The key depends only on the file name, so every line in the same file is
                // encrypted under the same derived key.
                byte[] targetKey = deriveKey(file.getName());
                for (String line : lines) {
                    if (!StringFormatUtil.isEmptyString(line)) {
                        byte[] enc = CryptoUtil.AES.encrypt(targetKey, key, StringCodecUtil.encodeUTF8(line));
                        String encLine = HexUtil.encodeToString(enc);
                        encryptedLines.add(encLine);
                    }
                }
            }
            return encryptedLines;
        }

        /**
         * Privagte method to archive old log files
         *
         * @param file current log file
         */
        private void archiveOldLogs(final File file) {
            // today is cleared to midnight, and deadlineMills marks the start of the current day.
            File logDir = file.getParentFile();

            // midnight of today
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            final long deadlineMills = today.getTimeInMillis();

            File[] files = logDir.listFiles(new FileFilter(){

                public boolean accept(File pathname) {
                    // Files match when their names start with the current log's name, which also
                    // covers numbered backups such as name.2.
                    return pathname.isFile() && pathname.getName().startsWith(file.getName()) && pathname.lastModified() < deadlineMills;
                }});
            // The directory work runs only if at least one matching file dates from before today,
            // so it happens at most once per day as long as writes keep the file fresh.
            if(files != null && files.length > 0) {
                // 1. remove old log dir if exceed maxDays
                pruneOldDirectories(file);

                // midnight of yesterday
                today.add(Calendar.DATE, -1);
                // This is midnight of yesterday. The same Calendar is moved back one day after
                // deadlineMills has already been read.
                long cutTime_yesterday = today.getTimeInMillis();

                // 2. move log files into dated directories
                groupLogsByDate(file, deadlineMills, cutTime_yesterday);
            }
        }

        /**
         * Grouping log file into dated directory
         *
         * @param file
         * @param deadlineMills
         * @param yestDateMills
         */
        private void groupLogsByDate(final File file, final long deadlineMills, final long yestDateMills) {
            final File logDir = file.getParentFile();
            // Unlike the filter in archiveOldLogs, this one has no date condition, so files
            // modified today are moved as well.
            Observable.fromArray(logDir.listFiles(new FileFilter(){

                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().startsWith(file.getName());
                }}))
            .sorted(new Comparator<File>(){
                public int compareByName(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
                @Override
                public int compare(File o1, File o2) {
                    return compareByName(o1, o2);
                }})
            .groupBy(new Function<File, String>(){
                @Override
                public String apply(File arg0) throws Exception {
                    String dirName = null;
                    SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
                    // A file modified after today's midnight goes into yesterday's folder. For
                    // example, a backup written at 01:00 today is filed under yesterday's yyyyMMdd
                    // name instead of today's.
                    if (arg0.lastModified() > deadlineMills) {
                        dirName = sdf.format(new Date(yestDateMills));
                    }
                    else {
                        dirName = sdf.format(new Date(arg0.lastModified()));
                    }
                    return dirName;
                }})
            .subscribe(new Consumer<GroupedObservable<String, File>>(){
                @Override
                public void accept(final GroupedObservable<String, File> arg0) throws Exception {
                    String dirName   = arg0.getKey();
                    final File targetDir = new File(logDir.getAbsolutePath() + File.separator + dirName);
                    if (targetDir.exists()) {
                        // File.delete removes only files and empty directories, so a directory
                        // that already holds logs stays in place.
                        targetDir.delete();
                    }
                    StorageUtil.External.createFileIfNotExist(targetDir, false);

                    arg0.subscribe(new Consumer<File>(){

                        @Override
                        public void accept(File subArg0) throws Exception {
                            // The file keeps its name inside the dated directory. The boolean
                            // result of renameTo is ignored.
                            subArg0.renameTo(new File(targetDir.getAbsolutePath() + File.separator + subArg0.getName()));
                        }});
                }});
        }

        /**
         * Derive Key for encryption
         *
         * @param datePattern name the key is derived from
         * @return byte[] Padded Key
         */
        private byte[] deriveKey(String datePattern) {
            try {
                // The parameter receives the log file's name, not a date. Each part must produce
                // at least 16 bytes, or arraycopy throws, and the error is wrapped below.
                byte[] part1 = CryptoUtil.AES.encrypt(keyPart1, key, StringCodecUtil.encodeUTF8(datePattern));
                byte[] part2 = CryptoUtil.AES.encrypt(keyPart2, key, StringCodecUtil.encodeUTF8(datePattern));

                // The 32-byte key is the first 16 bytes of part1 followed by the first 16 bytes of
                // part2.
                byte[] finalKey = new byte[32];
                System.arraycopy(part1, 0, finalKey, 0, 16);
                System.arraycopy(part2, 0, finalKey, 16, 16);

                return finalKey;
            }
            catch(Exception e) {
                // Only the message is kept, not the cause. The RuntimeException propagates through
                // encryptLines and writeLogs and is logged in accept.
                throw new RuntimeException("Generate Key fail. " + e.getMessage());
            }
        }

        /**
         * Private method to delete older log directories
         *
         * @param file current log file
         */
        private void pruneOldDirectories(final File file) {
            File logDir = file.getParentFile();
            // Only directories are listed. Their yyyyMMdd names sort in date order, so the
            // descending sort places the newest first.
            Observable.fromArray(logDir.listFiles(new FileFilter(){

                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }}))
            .sorted(new Comparator<File>(){
                public int compareByName(File o1, File o2) {
                    return o2.getName().compareTo(o1.getName());
                }
                @Override
                public int compare(File o1, File o2) {
                    return compareByName(o1, o2);
                }})
            .skip(maxDays - 1)
            .subscribe(new Consumer<File>(){
                @Override
                public void accept(File arg0) throws Exception {
                    StorageUtil.External.deleteFileRecursively(arg0);
                }});
        }

        /**
         * Private: write actual log in batch
         *
         * @param logs list of message
         */
        private void writeLogs(List<String> logs) throws Exception {
            // Get state of WRITE_EXTERNAL_STORAGE
            PermissionUtil.PermissionState state = PermissionUtil.check(InstanceHolder.context, "android.permission.WRITE_EXTERNAL_STORAGE");

            // If permission is required and not granted, the batch is discarded after the
            // broadcast with request code 10001. Nothing is queued for later.
            if (PermissionUtil.checkPermissionRequired() && state != PermissionUtil.PermissionState.GRANT) {
                try {
                    PermissionHelper.broadcastPermissionResult(InstanceHolder.context, 10001, state);
                }
                catch (Exception e) {
                    Log.e(tag, "Exception occurred during broadcast permission request WRITE_EXTERNAL_STORAGE.");
                }
            }
            else {
                // Persist to external file
                File file = prepareLogFile();
                List<String> encLines = encryptLines(file, logs);
                // The encrypted lines are written to the file with true passed as the third
                // argument.
                StorageUtil.External.writeFile(file, encLines, true);
            }
        }

        /**
         * Rotation of log files when the current log file is too big:
         * files beyond maxFiles are deleted, then the remaining files are renumbered
         * as "ssmobilelog.txt.1", "ssmobilelog.txt.2", ...
         *
         * @param file
         */
        private void rotateIfLarge(final File file) {
            File logDir = file.getParentFile();
            // 5,000,000 bytes is the threshold. A file of exactly that size is not rotated.
            if (file.exists() && file.length() > maxFileSize) {
                Observable.fromArray(logDir.listFiles(new FileFilter(){

                    public boolean accept(File pathname) {
                        return pathname.isFile() && pathname.getName().startsWith(file.getName());
                    }}))
                .sorted(new Comparator<File>(){
                    public int compareByName(File o1, File o2) {
                        int a = backupIndex(o1, file.getName());
                        int b = backupIndex(o2, file.getName());
                        // Sorts ascending by backup index: names with non-numeric suffixes (-1)
                        // come first, then the base file (0), then .1, .2 and so on.
                        return a < b ? -1 : (a == b ? 0 : 1);
                    }
                    @Override
                    public int compare(File o1, File o2) {
                        return compareByName(o1, o2);
                    }})
                .skip(maxFiles - 1)
                .subscribe(new Observer<File>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    public void deleteDirectory(File directory) {
                        directory.delete();
                    }

                    @Override
                    public void onNext(File t) {
                        deleteDirectory(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Renumbering runs only after every deletion has finished, because
                        // onComplete fires at the end of the stream.
                        renumberBackups(file);
                    }});
            }
        }

        /**
         * Private method to rename log files with numbered suffixes
         */
        private void renumberBackups(final File file) {
            File logDir = file.getParentFile();
            final String absolutePath = file.getAbsolutePath();
            Observable.fromArray(logDir.listFiles(new FileFilter(){

                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().startsWith(file.getName());
                }}))
            .sorted(new Comparator<File>(){
                public int compareByName(File o1, File o2) {
                    // The arguments are swapped, so the sort is by descending index.
                    // Highest-numbered files are renamed first, so each target name has already
                    // been moved on when its turn comes.
                    int a = backupIndex(o2, file.getName());
                    int b = backupIndex(o1, file.getName());
                    return a < b ? -1 : (a == b ? 0 : 1);
                }
                @Override
                public int compare(File o1, File o2) {
                    return compareByName(o1, o2);
                }})
            .subscribe(new Consumer<File>(){

                private int counter = 0;
                @Override
                public void accept(File arg0) throws Exception {
                    // Each file moves up one index: base (0) becomes .1, and .18 becomes .19.
                    // After this the base name is free, and the next write starts a new file.
                    Integer suffix = new Integer(backupIndex(arg0, file.getName()) + 1);
                    String fileName = absolutePath + "." + suffix.toString();
                    arg0.renameTo(new File(fileName));
                }});
        }

        private static int backupIndex(File f, String baseName) {
            String name = f.getName();
            // A name exactly as long as the base is treated as the base file itself. For example,
            // "name.3" parses the text after "name." and gives 3.
            if (name.length() == baseName.length()) {
                return 0;
            }
            try {
                return Integer.parseInt(name.substring(baseName.length() + 1));
            }
            catch (NumberFormatException e) {
                // Suffixes that do not parse as numbers give -1. In rotation such files sort
                // first, and renumbering gives them the suffix 0.
                return -1;
            }
        }

        @Override
        public void accept(List<String> messages) throws Exception {
            try {
                this.writeLogs(messages);
            }
            catch (Exception e) {
                // Any failure in this batch is logged and swallowed, so the subscription is not
                // terminated and later batches still run.
                Log.e(tag, "Exception occurred during writing log file.", e);
            }
        }
    }
}
