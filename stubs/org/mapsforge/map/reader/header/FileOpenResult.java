/*
 * Stand-in for mapsforge 0.3's FileOpenResult, which no registry serves: whether a map file opened.
 */
package org.mapsforge.map.reader.header;

public class FileOpenResult
{
	private final boolean success;

	public FileOpenResult(boolean success)
	{
		this.success = success;
	}

	public boolean isSuccess()
	{
		return success;
	}
}
