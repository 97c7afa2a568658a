package com.embarcadero.dt.transformers;

/**
 * Thrown when a capability file cannot be generated or updated.
 */
public class XMLGeneratorException extends Exception
{
	/**
	 * Only a message is kept, with no cause.
	 */
	public XMLGeneratorException(String message)
	{
		super(message);
	}
}
