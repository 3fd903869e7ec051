/*
 * Checked exception that Logger.addListener throws when a listener with the same LogID is already
 * registered; each constructor only passes its arguments on to Exception.
 */
package crystal.mobile.wallet.core.log;

public class ListenerAlreadyAddedException extends Exception
{

	private static final long serialVersionUID = 2676393984652846738L;
	
	public ListenerAlreadyAddedException()
	{
	}
	
	public ListenerAlreadyAddedException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public ListenerAlreadyAddedException(String message)
	{
		super(message);
	}
	
	public ListenerAlreadyAddedException(Throwable cause)
	{
		super(cause);
	}

}
