/*
 * Formats byte counts as short strings with a binary unit and reports the size of Android external
 * storage. get picks a unit by range and divides with BigDecimal to two decimals. The two storage
 * methods call externalMemoryAvailable first and read StatFs for the external storage directory
 * only when it is mounted; otherwise they return -1.
 */
package com.jalrazo.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;

public class FileCommon
{
    static final int ERROR = -1;
    public static final int SCALE = 2;

    public static final long SIZE_KB = 1024l;
    public static final long SIZE_MB = 1024l * 1024l;
    public static final long SIZE_GB = 1024l * 1024l * 1024l;
    public static final long SIZE_TB = 1024l * 1024l * 1024l * 1024l;

    public static String get(int size)
    {

        String str = "0";

        try {
            String unit = "";
            long divid = 1l;

            // Below 1024 the raw count is returned with a B suffix and no decimals, e.g. 512 gives
            // "512B".
            if (0 <= size && SIZE_KB > size) {
                str = size + "B";
                return str;
            }

            if (SIZE_KB <= size && SIZE_MB > size) {
                unit = "KB";
                divid = SIZE_KB;
            }
            else if (SIZE_MB <= size && SIZE_GB > size) {
                unit = "MB";
                divid = SIZE_MB;
            }
            else if (SIZE_GB <= size) {
                unit = "GB";
                divid = SIZE_GB;
            }

            // Negative sizes match no range and skip this block, so the initial "0" is returned.
            // For 1536 the divisor is 1024, which gives 1.50 with half-up rounding at SCALE places
            // and the result "1.50KB".
            if (0 < size) {
                BigDecimal fsize = new BigDecimal(Double.valueOf((double) size));
                BigDecimal fdivid = new BigDecimal(Double.valueOf((double) divid));

                String result = fsize.divide(fdivid, FileCommon.SCALE, BigDecimal.ROUND_HALF_UP).toString();
                str = result + unit;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static boolean externalMemoryAvailable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableExternalMemorySize()
    {
        long availableSize = ERROR;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Free bytes equal block size times available blocks, both held as long before
            // multiplying.
            availableSize = blockSize * availableBlocks;
        }
        return availableSize;
    }

    public static long getTotalExternalMemorySize()
    {
        long totalSize = ERROR;
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSize = blockSize * totalBlocks;
        }
        return totalSize;
    }
}
