/*
 * Builds a chatbot reply describing the user's balance for one attendance event type and hands it,
 * with running totals, to an IEventBalance callback. myEventBalance resolves the event type by
 * name and posts a refusal when adding is not allowed. For types with a balance, it fetches every
 * balance record, keeps those whose event type id matches and formats each period's opening, used
 * and balance figures. Types without a balance get the callback with null text. Errors and unknown
 * types are answered directly on the ChatBotActivity, which the context must be.
 */
package crystal.mobile.wallet.chatbot.service;

import android.content.Context;
import android.text.Html;

import crystal.mobile.wallet.chatbot.IEventBalance;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceDetails;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceInfo;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventBalanceService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;

import java.text.NumberFormat;
import java.util.List;

public class BalanceService {
    /**
     * Id of the resolved event type, set before the request so the listener can match balance
     * records against it.
     */
    private String mEventTypeId;
    /**
     * Running totals of unexpired balances, days as a double and minutes as an int. They start at
     * zero for each instance and are not reset between calls, so a second myEventBalance call on
     * the same object adds to the first call's sums.
     */
    private double totalDaysBal = 0.0;
    private int totalHrsBal = 0;

    private IEventBalance iEventBalance;
    private String eventType;

    private Context context;

    public BalanceService(Context context, String evenType, IEventBalance iEventBalance) {
        this.context = context;
        this.iEventBalance = iEventBalance;
        this.eventType = evenType;
    }

    public void myEventBalance() {
        ApiAttendanceEventType apiAttendanceEventType = new AttendanceEventService(context).getEventType(eventType);

        if (apiAttendanceEventType != null) {
            mEventTypeId = apiAttendanceEventType.getEventTypeId();

            // Rights are checked before balance, so a type that cannot be added never reaches the
            // balance request even if it has a balance.
            if (!apiAttendanceEventType.getAllowAdd()) {
                ((ChatBotActivity) context).addAssistantText("You don't have rights to apply for " + apiAttendanceEventType.getEventName());
            } else if (apiAttendanceEventType.getHasbalance()) {
                AttendanceEventBalanceService attendanceEventBalanceService = new AttendanceEventBalanceService(context);
                attendanceEventBalanceService.getApiEventBalanceData(new RequestListener<List<ApiEventBalanceDetails>>() {
                    @Override
                    public void onSuccess(String msg, List<ApiEventBalanceDetails> apiEventBalanceDetails) {
                        StringBuilder output = new StringBuilder();

                        output.append("Your " + eventType + " balance as per request." );
                        output.append("\n");

                        for (ApiEventBalanceDetails balDetails1 : apiEventBalanceDetails) {
                            if (balDetails1.getEventTypeId().equalsIgnoreCase(mEventTypeId)) {
                                // A matching record with no periods prints zeros for all three
                                // figures and leaves the totals unchanged.
                                if (balDetails1.getEventBalance().size() == 0) {
                                    output.append("Opening: 0");
                                    output.append("\n");
                                    output.append("Used: 0");
                                    output.append("\n");
                                    output.append("Balance: 0");
                                } else {

                                    for (ApiEventBalanceInfo obj : balDetails1.getEventBalance()) {

                                        // The date range line is printed only when both ends are
                                        // present, and an expired period gets an (Expired) marker
                                        // after it.
                                        if (obj.getFromDate() != null && obj.getToDate() != null) {
                                            if (!obj.isExpired()) {
                                                output.append(DateTimeHelper.DATE_FORMAT.format(obj.getFromDate()) + "-" + DateTimeHelper.DATE_FORMAT.format(obj.getToDate()));
                                                output.append("\n");
                                            } else {
                                                output.append(Html.fromHtml(DateTimeHelper.DATE_FORMAT.format(obj.getFromDate()) + "-" + DateTimeHelper.DATE_FORMAT.format(obj.getToDate()) + "<font color='red'> (Expired)</font>"));
                                                output.append("\n");

                                            }
                                        }
                                        // Hourly periods are summed in minutes. Expired periods
                                        // add nothing and show a zero balance, though their
                                        // opening and used figures are still shown. For example,
                                        // unexpired periods with 90 and 30 balance minutes bring
                                        // the total to 120.
                                        if (obj.isHourly()) {

                                            if (!obj.isExpired()) {
                                                totalHrsBal = totalHrsBal + obj.getBalanceMins();
                                            }

                                            output.append("Opening: ");
                                            output.append(DateTimeHelper.formatHoursAndMinutes(obj.getOpeningMins()));
                                            output.append("\n");
                                            output.append("Used: ");
                                            output.append(DateTimeHelper.formatHoursAndMinutes(obj.getUsedMins()));
                                            output.append("\n");

                                            if (!obj.isExpired()) {

                                                output.append("Balance: ");
                                                output.append(DateTimeHelper.formatHoursAndMinutes(obj.getBalanceMins()));
                                            } else {

                                                output.append("Balance: ");
                                                output.append(DateTimeHelper.formatHoursAndMinutes(0));

                                            }

                                        } else {
                                                // Day periods work the same way with getBalanceDays:
                                                // unexpired balances of 1.5 and 2 make totalDaysBal
                                                // 3.5, and NumberFormat in the default locale prints
                                                // 2.0 as 2. The day labels have a space before the
                                                // colon, unlike the hourly ones.
                                                if (!obj.isExpired()) {
                                                totalDaysBal = totalDaysBal + obj.getBalanceDays();
                                                    }
                                                output.append("Opening : ");
                                                output.append(NumberFormat.getInstance().format(obj.getOpeningDays()));
                                                output.append("\n");
                                                output.append("Used : ");
                                                output.append(NumberFormat.getInstance().format(obj.getUsedDays()));
                                                output.append("\n");

                                            if (!obj.isExpired()) {
                                                    output.append("Balance : ");
                                                    output.append(NumberFormat.getInstance().format(obj.getBalanceDays()));
                                            } else {
                                                    output.append("Balance : ");
                                                    output.append(NumberFormat.getInstance().format(0));

                                            }
                                        }
                                        output.append("\n");

                                    }
                                }
                            }
                        }

                        // The callback runs once after all records, even if none matched, in which
                        // case the text is only the heading line.
                        iEventBalance.eventBalance(output.toString(),totalDaysBal,totalHrsBal);

                    }

                    // On failure the callback is not called; only an error line is posted.
                    @Override
                    public void onError(String s, int i) {
                        ((ChatBotActivity) context).addAssistantText("Unable to fetch your " + eventType + " balance. Please try again.");
                    }
                });

            } else {
                iEventBalance.eventBalance(null, totalDaysBal,totalHrsBal);
            }
        } else {
            ((ChatBotActivity) context).addAssistantText("No such event available.");
        }
    }
}
