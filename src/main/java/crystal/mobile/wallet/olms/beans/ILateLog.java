/*
 * Read-only view of one late record for an employee: a late time with its start and end, the same
 * trio under FS_ and SS_ prefixes, the device, and a grace-time flag.
 */
package crystal.mobile.wallet.olms.beans;

import java.util.Date;

public interface ILateLog {
    long getId();

    Integer getEmployeeId();

    Date getLate();

    Date getLateStart();

    Date getLateEnd();

    Date getFS_Late();

    Date getFS_LateStart();

    Date getFS_LateEnd();

    Date getSS_Late();

    Date getSS_LateStart();

    Date getSS_LateEnd();

    Integer getDeviceId();

    String getDeviceName();

    boolean isLateFromGraceTime();
}
