/* Stand-in for Google Play services' DataBuffer: the entries of a loaded result, until closed. */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataBuffer<T> implements Iterable<T>
{
	private final List<T> mEntries;

	protected DataBuffer(List<T> entries)
	{
		mEntries = new ArrayList<T>(entries);
	}

	public int getCount()
	{
		return mEntries.size();
	}

	@Override
	public Iterator<T> iterator()
	{
		return mEntries.iterator();
	}

	public void close()
	{
		mEntries.clear();
	}
}
