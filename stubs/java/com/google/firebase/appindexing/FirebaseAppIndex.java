// Stand-in for Firebase App Indexing (FirebaseAppIndex), which no registry serves. It keeps what was
// indexed in a list that getIndexed() returns.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAppIndex
{
	private static FirebaseAppIndex instance;

	private final List<Indexable> indexed = new ArrayList<>();

	public static synchronized FirebaseAppIndex getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAppIndex();
		return instance;
	}

	public synchronized void update(Indexable index)
	{
		// This takes one Indexable and returns nothing. Firebase's update takes several and
		// returns a Task.
		indexed.add(index);
	}

	public synchronized List<Indexable> getIndexed()
	{
		return indexed;
	}
}
