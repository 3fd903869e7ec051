/*
 * An ArrayList that also carries the WebServiceObject marker interface.
 */
package crystal.mobile.wallet.core.web;

import java.util.ArrayList;

public class WebServiceArray<E> extends ArrayList<E> implements WebServiceObject {
	private static final long serialVersionUID = 7211796380691410645L;
}
