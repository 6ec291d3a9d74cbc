package com.allero.hymnapps;

import java.net.BindException;

import songserver.SongServer;

/** Starts the song server stand-in on localhost:8765 once; a server already there is used as it is. */
public final class TestServer
{
	private static SongServer server;

	public static synchronized void ensureRunning() throws Exception
	{
		// Synchronized so concurrent callers start at most one server.
		if (server != null)
			return;
		try
		{
			server = SongServer.start(8765);
		}
		catch (BindException e)
		{
			// another test run's server serves the same folder
		}
	}
}
