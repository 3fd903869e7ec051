/*
 * Holds one available excess-time item: an id, a date and an hour count. Its fields carry no
 * @SerializedName, so when read through Gson the JSON keys must match the field names exactly as
 * spelled.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import java.util.Date;
import java.util.UUID;

public class ApiAvailableExcessTimes {

	public static final String $TYPE = "ExcessTimeItem";

	private UUID ExcessTimeId;
	private Date Date;
	private int AvailableHours;
	
	public UUID getExcessTimeId() {
		return ExcessTimeId;
	}
	
	public void setExcessTimeId(UUID excessTimeId) {
		ExcessTimeId = excessTimeId;
	}

	public Date getDate() {
		return Date;
	}

	public void setDate(Date date) {
		Date = date;
	}

	public int getAvailableHours() {
		return AvailableHours;
	}

	public void setAvailableHours(int availableHours) {
		AvailableHours = availableHours;
	}
}
