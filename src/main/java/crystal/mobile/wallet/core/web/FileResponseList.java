/*
 * A named list of File objects, adding nothing beyond ArrayList.
 */
package crystal.mobile.wallet.core.web;

import java.io.File;
import java.util.ArrayList;

public class FileResponseList extends ArrayList<File>
{
}
