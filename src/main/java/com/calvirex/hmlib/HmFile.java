/*
 * Filesystem helpers over java.io.File. RemoveDir deletes a path and everything under it through
 * the depth-first DeleteRecursive, and PathExists reports whether a path is a directory.
 */
package com.calvirex.hmlib;

import android.content.Context;

import java.io.File;

/**
 * Utility Functions
 */

public class HmFile
{
    private static final String TAG = "HmFile";
    private final Context mContext;

    public HmFile(Context context)
    {
        mContext = context;
    }

    @SuppressWarnings("WeakerAccess")
    public boolean DeleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            File[] children = fileOrDirectory.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (children != null)
            {
                for (File child : children)
                {
                    DeleteRecursive(child);
                }
            }
        }

        // The result is only this entry's own delete, and the children's results are ignored; a
        // child left in place makes its parent directory's delete fail.
        return fileOrDirectory.delete();
    }

    public boolean PathExists(String folder_path)
    {
        File f = new File(folder_path);
        // False for a regular file as well as for a missing path.
        return f.isDirectory();
    }

    public boolean RemoveDir(String path)
    {
        File f = new File(path);
        return DeleteRecursive(f);
    }
}
