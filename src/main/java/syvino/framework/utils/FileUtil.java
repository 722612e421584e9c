package syvino.framework.utils;

import com.google.common.base.Strings;

import syvino.framework.diagnostics.LogManager;

import java.io.File;

/**
 * Provides various helper methods for reading, writing, creating files.
 */
final public class FileUtil
{
	/**
	 * Will ensure that the specified <c>dirPath</c> exists.
	 * @param dirPath Path to the directory to ensure exists.
	 * @return True if the specified <c>dirPath</c> either created or already exists.
	 */
	public static boolean ensureDirExists(String dirPath)
	{
		boolean worked = false;

		if(!Strings.isNullOrEmpty(dirPath))
		{
			try
			{
				File file = new File(dirPath);
				// The result of mkdirs is ignored and existence is checked instead. A directory
				// that already exists counts as success, and so does a regular file already at the
				// path.
				file.mkdirs();
				worked = file.exists();
			}
			catch(Throwable thr)
			{
				LogManager.logWarning(thr,"Failed to ensure directory exists, path - %s.",dirPath);
			}
		}

		return worked;
	}
}
