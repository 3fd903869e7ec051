/*
 * Read-only view of one in/out time log entry: device id and name, in/out value, timestamp,
 * latitude, longitude, accuracy, address, geo flag and remark.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface ITimeLog {
    Integer getDeviceId();

    String getDeviceName();

    Integer getInOut();

    long getId();

    Integer getEmployeeId();

    Date getInOutDateTime();

    Double getLatitude();

    Double getLongitude();

    Double getAccuracy();

    String getAddress();

    Boolean getIsGeo();

    String getRemark();
}
