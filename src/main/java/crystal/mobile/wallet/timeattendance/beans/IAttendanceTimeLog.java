/*
 * Read contract for one punch record: who punched, on which device, when, whether it was in or out
 * as an int, and optional geolocation with its accuracy and provider.
 */
package crystal.mobile.wallet.timeattendance.beans;

import java.util.Date;
import java.util.UUID;

public interface IAttendanceTimeLog
{

    UUID getId();

    int getDeviceId();

    int getAssociateId();

    Date getInOutDateTime();

    int getInOut();

    boolean getIsGeo();

    String getAddress();

    double getLatitude();

    double getLongitude();

    double getAccuracy();

    String getProvider();

    String getRemark();

    String getDeviceName();

    String getAssociateName();
}
