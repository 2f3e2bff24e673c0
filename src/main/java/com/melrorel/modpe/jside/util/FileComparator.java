/*
 * Orders files with directories before other files, then by name through StringComparator, using
 * one shared instance.
 */
package com.melrorel.modpe.jside.util;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File>
{
    private static FileComparator instance = new FileComparator();

    FileComparator() {
    	// Only the call from the static initializer succeeds; any later construction throws.
    	if(instance != null) {
    		throw new IllegalStateException();
    	}
    }
    public static Comparator<File> getInstance()
    {
        return instance;
    }
    @Override
    public int compare(File lhs, File rhs)
    {
        // True when exactly one side is a directory, and that side sorts first.
        if((lhs.isDirectory() ? !rhs.isDirectory() : rhs.isDirectory()))
            return lhs.isDirectory() ? -1 : 1;
        return StringComparator.getInstance().compare(lhs.getName(), rhs.getName());
    }

}
