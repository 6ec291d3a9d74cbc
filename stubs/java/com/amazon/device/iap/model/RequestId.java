// Stand-in for com.amazon.device.iap.model.RequestId of the Amazon In-App Purchasing SDK, which no
// registry serves.
package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * A new, unique id for each request.
 */
public class RequestId
{
	private final String id = UUID.randomUUID().toString();

	@Override
	public String toString()
	{
		return id;
	}
}
