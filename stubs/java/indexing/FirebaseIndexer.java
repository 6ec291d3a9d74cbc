// Stand-in for Firebase App Indexing (FirebaseAppIndex), which no registry serves. It keeps what was
// indexed in a list that getIndexed() returns.
package indexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseIndexer
{
	private static FirebaseIndexer instance;

	private final List<Index> indexed = new ArrayList<>();

	public static synchronized FirebaseIndexer getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseIndexer();
		return instance;
	}

	public synchronized void update(Index index)
	{
		indexed.add(index);
	}

	public synchronized List<Index> getIndexed()
	{
		return indexed;
	}
}
