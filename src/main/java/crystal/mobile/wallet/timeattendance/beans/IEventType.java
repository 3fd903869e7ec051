/*
 * Read contract for an event type, covering the add, cancel and delete permissions, balance and
 * hourly flags, and its category and display names.
 */
package crystal.mobile.wallet.timeattendance.beans;

public interface IEventType {

    String getEventTypeId();

    boolean getAllowAdd();

    boolean getAllowCancel();

    boolean getAllowDelete();

    String getFormId();

    boolean getHasbalance();

    boolean getIsHourly();

    boolean getIsDatewise();

    String getCategoryId();

    String getCategoryName();

    String getCategoryShortName();

    String getEventName();

    String getShortName();
}
