// Stand-in for com.ironsource.mediationsdk.logger.IronSourceError of the IronSource mediation SDK,
// which no registry serves.
package com.ironsource.mediationsdk.logger;

/**
 * Why an ad did not load: a code and a message.
 */
public class IronSourceError
{
	private final int errorCode;
	private final String errorMessage;

	public IronSourceError(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * The SDK class also has getErrorCode and getErrorMessage. Here only toString shows the
	 * fields.
	 */
	@Override
	public String toString()
	{
		return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
	}
}
