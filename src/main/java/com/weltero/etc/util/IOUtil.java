package com.weltero.etc.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's private files folder (Context.getFilesDir()), and streams read as text.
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
        try (FileInputStream fis = new FileInputStream(new File(context.getFilesDir(), strFileName)))
        {
            return readText(fis);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The rest of the stream as UTF-8 text; the caller closes the stream.
     */
    public static String readText(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int iCount;
        while ((iCount = is.read(buffer)) != -1)
        {
            bos.write(buffer, 0, iCount);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
