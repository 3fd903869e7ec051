/*
 * Logger lookups throw this when no listener matches the request.
 */
package crystal.mobile.wallet.core.log;

public class ListenerNotFound extends Exception
{
	private static final long serialVersionUID = 5730005528292598099L;
	
	public ListenerNotFound(String message)
	{
		super(message);
	}
	
}
