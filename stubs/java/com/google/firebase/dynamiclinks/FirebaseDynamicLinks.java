// Stand-in for Firebase Dynamic Links (FirebaseDynamicLinks), which no registry serves. The links
// are built locally (see DynamicLink.Builder); nothing calls a link service.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks
{
	private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

	public static FirebaseDynamicLinks getInstance()
	{
		return instance;
	}

	public DynamicLink.Builder createDynamicLink()
	{
		return new DynamicLink.Builder();
	}
}
