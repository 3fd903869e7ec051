/*
 * Read-only overtime entry: id, entry date, start and end times, and hours typed as a Date.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface IOverTime {
    long getEntryId();

    Date getEntryDate();

    Date getStartDateTime();

    Date getEndDateTime();

    Date getHours();
}
