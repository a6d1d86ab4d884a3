package com.weltero.etc.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's private files folder (Context.getFilesDir()).
 */
public class IOUtil
{
    /**
     * Replaces any file of that name; callers open the result as new File(getFilesDir(), name).
     */
    public static void writeToFile(Context context, String strFileName, byte[] data) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), strFileName));
        try
        {
            fos.write(data);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String loadDataByFileName(Context context, String strFileName)
    {
        File file = new File(context.getFilesDir(), strFileName);
        try (FileInputStream fis = new FileInputStream(file))
        {
            byte[] data = new byte[(int) file.length()];
            int iRead = 0;
            while (iRead < data.length)
            {
                int iCount = fis.read(data, iRead, data.length - iRead);
                if (iCount < 0)
                    break;
                iRead += iCount;
            }
            return new String(data, 0, iRead, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
