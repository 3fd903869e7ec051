/*
 * A WebServiceObject type that declares no fields of its own.
 */
package crystal.mobile.wallet.core.web;

public class EmptyJson implements WebServiceObject
{
	
}
