/*
 * Turns a scheduled alarm's record id and action string into at most one system notification.
 * showNotification picks a trigger method by exact action string. Each trigger loads the record of
 * its kind through the wallet database's table helper, checks that the record still qualifies, and
 * calls NotificationHelper. Birthday, service anniversary and wedding anniversary records also get
 * their notified date written back, so repeated alarms for the same date stay silent. Every
 * trigger catches all exceptions and logs a message, and those that open a database handle close
 * it in finally.
 */
package crystal.mobile.wallet.eip.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.notification.NotificationHelper;

public class NotificationService {

    public static final String TAG = "NotificationService";

    /**
     * Set at construction and passed to every trigger method for database access, string resources
     * and notifications.
     */
    Context context;

    public NotificationService(Context context) {
        this.context = context;
    }


    /**
     * Only ids above zero are handled, so the -1 default for a missing intent extra does nothing.
     * The type is matched against the seven action strings by exact equality and the first match
     * wins; an unrecognised type also does nothing.
     */
    public void showNotification(int _noti_record_Id, String type_as_in_olmsactivity) {
        if (_noti_record_Id > 0) {
            if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_ANNOUNCEMENT")) {
                triggerAnnouncement(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_BITHDAY")) {
                triggerBirthday(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_EVENT")) {
                triggerEvent(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_THOUGHTS")) {
                triggerThought(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_WEDDING_ANNI")) {
                triggerWeddingAnniversary(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_SERVICE_ANNI")) {
                triggerServiceAnniversary(context, _noti_record_Id);

            } else if (type_as_in_olmsactivity.equals("crystal.mobile.wallet.action.EIP_POLLING")) {
                triggerPolling(context, _noti_record_Id);
            }
        }
    }

    /**
     * Shows the thought only when it has a non-empty description, is not dismissed, and its
     * publish date, reduced by getDatePart, equals today's date; in every other case nothing is
     * shown.
     */
    private void triggerThought(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;
        try {
            TableHelper<ApiThoughts> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiThoughts.class);

            // The handle is kept in db so the finally block can close it even when getItem or the
            // notification throws.
            db = helper.getReadableDatabase();
            ApiThoughts record = helper.getItem(db, _noti_record_Id);

            if (record != null) {
                String description = record.getDescription();

                if (!StringUtil.isNullOrEmpty(description) && !record.getIsDismissed()) {
                    Date today_date = DateTimeHelper.getTodayDate();
                    Date thought_date = DateTimeHelper.getDatePart(record.getPublishDate());

                    // Equality on getTime() is exact to the millisecond, so both values must be
                    // the same instant, not merely the same calendar day.
                    if (thought_date.getTime() == today_date.getTime()) {
                        NotificationHelper.showNotification(context,
                                -1,
                                context.getResources().getString(R.string.eip),
                                "crystal.mobile.wallet.action.EIP_THOUGHTS",
                                context.getResources().getString(R.string.thoughts_of_the_day),
                                description,
                                context.getResources().getString(R.string.thoughts));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in lookup or display ends here with a fixed message; the exception
            // itself is not logged, no notification appears and nothing is rethrown.
            CrystalLog.e(TAG, "Thought error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same lookup and checks as triggerThought without the date test, so an undismissed event with
     * a description is announced whenever its alarm fires, on any day.
     */
    private void triggerEvent(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;

        try {
            TableHelper<ApiEvent> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiEvent.class);

            db = helper.getReadableDatabase();
            ApiEvent record = helper.getItem(db, _noti_record_Id);
            // A null result is ignored, so an id with no matching record shows nothing.
            if (record != null) {
                String description = record.getDescription();
                if (!StringUtil.isNullOrEmpty(description) && !record.getIsDismissed()) {
                    NotificationHelper.showNotification(context, -1,
                            context.getString(R.string.eip),
                            "crystal.mobile.wallet.action.EIP_EVENT",
                            context.getString(R.string.events),
                            description,
                            context.getString(R.string.events));
                }
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Event error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Announces a birthday once for its date: it is shown only when the record's date equals
     * today's and the notified date is unset or different, after which the notified date is saved
     * so later alarms that day skip it.
     */
    private void triggerBirthday(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;

        try {
            TableHelper<ApiBirthdayEmployee> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiBirthdayEmployee.class);

            db = helper.getReadableDatabase();
            ApiBirthdayEmployee record = helper.getItem(db, _noti_record_Id);

            if (record != null) {
                Date today_date = DateTimeHelper.getTodayDate();
                if (record.getDate() != null) {
                    // Worked example: date is today and notified is null, so the notification
                    // shows and notified becomes today; a second alarm the same day finds notified
                    // equal to date and skips. The stored date is compared with getTodayDate
                    // directly, so it must match to the millisecond.
                    if (record.getDate().getTime() == today_date.getTime() &&
                            (record.getNotifiedDate() == null || record.getNotifiedDate().getTime() != record.getDate().getTime())) {
                        // Builds the body text: name N with code 42 gives "N(42)", a null name
                        // with code 42 gives "(42)", and both null leave an empty string.
                        String associate_name = "";
                        if (record.getAssociateName() != null)
                            associate_name = record.getAssociateName();

                        if (record.getAssociateCode() != null)
                            associate_name += "(" + record.getAssociateCode() + ")";

                        String text_date = context.getString(R.string.bday_title) + DateTimeHelper.MMM_DD_YYYY.format(record.getDate());

                        // The notification id is a per-kind constant plus the record id, unlike
                        // the -1 passed for thoughts, events and announcements.
                        NotificationHelper.showNotification(context, NotificationHelper.EIP_BIRTHDAY + _noti_record_Id,
                                context.getString(R.string.eip),
                                "crystal.mobile.wallet.action.EIP_BITHDAY",
                                text_date,
                                associate_name,
                                context.getString(R.string.birthday));

                        // Remember the notification so it is shown only once per date
                        record.setNotifiedDate(record.getDate());

                        // The update runs after the notification is posted, so if it throws, the
                        // catch logs it, the notified date stays unsaved and the next alarm for
                        // this date shows it again. db now points at the writable handle, which
                        // finally closes.
                        db = helper.getWritableDatabase();
                        helper.update(db, record);
                    }
                }
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Birthday error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Follows the same show-once-per-date rule as triggerBirthday, using the service anniversary
     * table, title string and id constant, and the same action string as birthdays.
     */
    private void triggerServiceAnniversary(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;

        try {
            TableHelper<ApiServiceAnniversaryEmployee> helper = WalletDatabase.getHelper(context).getTableHelper(ApiServiceAnniversaryEmployee.class);

            db = helper.getReadableDatabase();
            ApiServiceAnniversaryEmployee record = helper.getItem(db, _noti_record_Id);

            if (record != null) {
                Date today_date = DateTimeHelper.getTodayDate();
                if (record.getDate() != null) {
                    if (record.getDate().getTime() == today_date.getTime() && (record.getNotifiedDate() == null || record.getNotifiedDate().getTime() != record.getDate().getTime())) {

                        String associate_name = "";
                        if (record.getAssociateName() != null)
                            associate_name = record.getAssociateName();

                        if (record.getAssociateCode() != null)
                            associate_name += "(" + record.getAssociateCode() + ")";

                        String text_date = context.getString(R.string.service_anniversary_title) + DateTimeHelper.MMM_DD_YYYY.format(record.getDate());

                        NotificationHelper.showNotification(context, NotificationHelper.EIP_SERVICE_ANNIVERSARY + _noti_record_Id,
                                context.getString(R.string.eip),
                                "crystal.mobile.wallet.action.EIP_BITHDAY",
                                text_date,
                                associate_name,
                                context.getString(R.string.service_anniversary));

                        // Saving the notified date in the same step keeps a second alarm on this
                        // date from repeating the notification.
                        record.setNotifiedDate(record.getDate());

                        db = helper.getWritableDatabase();
                        helper.update(db, record);
                    }
                }
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Service Anniversary error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Same show-once-per-date rule as triggerBirthday, applied to wedding anniversary records with
     * their own title, id constant and label.
     */
    private void triggerWeddingAnniversary(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;

        try {
            TableHelper<ApiWeddingAnniversaryEmployee> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiWeddingAnniversaryEmployee.class);

            db = helper.getReadableDatabase();
            ApiWeddingAnniversaryEmployee record = helper.getItem(db, _noti_record_Id);

            if (record != null) {
                Date today_date = DateTimeHelper.getTodayDate();
                if (record.getDate() != null) {
                    if (record.getDate().getTime() == today_date.getTime() && (record.getNotifiedDate() == null || record.getNotifiedDate().getTime() != record.getDate().getTime())) {

                        String associate_name = "";
                        if (record.getAssociateName() != null)
                            associate_name = record.getAssociateName();

                        if (record.getAssociateCode() != null)
                            associate_name += "(" + record.getAssociateCode() + ")";

                        String text_date = context.getString(R.string.wedding_anniversary_title) + DateTimeHelper.MMM_DD_YYYY.format(record.getDate());

                        NotificationHelper.showNotification(context, NotificationHelper.EIP_WEDDING_ANNIVERSARY + _noti_record_Id,
                                context.getString(R.string.eip),
                                "crystal.mobile.wallet.action.EIP_BITHDAY",
                                text_date,
                                associate_name,
                                context.getString(R.string.wedding_anniversary));

                        record.setNotifiedDate(record.getDate());

                        // Reassigning db means finally closes this writable handle.
                        db = helper.getWritableDatabase();
                        helper.update(db, record);
                    }
                }
            }
        } catch (Exception ex) {
            CrystalLog.e(TAG, "Wedding Anniversary error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Opens no database handle itself: getItem receives null instead of an opened database, so
     * there is nothing to close and no finally block.
     */
    private void triggerAnnouncement(Context context, int _noti_record_Id) {
        try {
            TableHelper<ApiAnnouncement> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiAnnouncement.class);

            ApiAnnouncement record = helper.getItem(null, _noti_record_Id);

            if (record != null) {
                String description = record.getDescription();
                // Same check as events: a non-empty description and not dismissed, with no date
                // test.
                if (!StringUtil.isNullOrEmpty(description) && !record.getIsDismissed()) {
                    NotificationHelper.showNotification(context, -1,
                            context.getString(R.string.eip),
                            "crystal.mobile.wallet.action.EIP_ANNOUNCEMENT",
                            context.getString(R.string.announcement),
                            description,
                            context.getString(R.string.announcement));
                }
            }
        } catch (Exception ex) {
            // Unlike the other triggers, this catch also writes the full stack trace to the
            // Android log before the fixed message.
            Log.e(TAG, Log.getStackTraceString(ex));
            CrystalLog.e(TAG, "Announcement error");
        }
    }

    /**
     * Shows a poll with two answer buttons only when it is active, not dismissed, has a start
     * date, has no answer yet (selection null or 0), has a description and has not ended.
     */
    private void triggerPolling(Context context, int _noti_record_Id) {
        SQLiteDatabase db = null;

        try {

            TableHelper<ApiPolling> helper =
                    WalletDatabase.getHelper(context).getTableHelper(ApiPolling.class);

            db = helper.getReadableDatabase();
            ApiPolling record = helper.getItem(db, _noti_record_Id);

            if (record != null) {
                if (record.getActive() && !record.getIsDismissed() &&
                        record.getPollingStartDate() != null && (record.getMySelection() == null || record.getMySelection() == 0) && !StringUtil.isNullOrEmpty(record.getDescription())) {

                    // The end-date test below is inclusive: a poll ending today still notifies,
                    // one that ended yesterday does not, and one with no end date always passes.
                    Date today_date = DateTimeHelper.getTodayDate();

                    // Only polls without an end date or not yet ended
                    if (record.getPollingEndDate() == null ||
                            record.getPollingEndDate().getTime() >= today_date.getTime()) {

                        // "YN" gives yes/no buttons and "AD" gives agree/disagree; any other type
                        // shows nothing, and a null type throws into the catch below.
                        if (record.getPollingType().equals("YN")) {

                            // Uses the record's own get_id() as the notification id rather than
                            // the id passed in.
                            NotificationHelper.showPollNotification(context,
                                    record.get_id(),
                                    context.getString(R.string.eip),
                                    NotificationHelper.POLL_YES_NO,
                                    "crystal.mobile.wallet.action.EIP_POLLING",
                                    context.getString(R.string.poll),
                                    record.getDescription(),
                                    context.getString(R.string.poll),
                                    context.getString(R.string.yes),
                                    context.getString(R.string.no));

                        } else if (record.getPollingType().equals("AD")) {

                            NotificationHelper.showPollNotification(context,
                                    record.get_id(),
                                    context.getString(R.string.eip),
                                    NotificationHelper.POLL_AGREE_DISAGREE,
                                    "crystal.mobile.wallet.action.EIP_POLLING",
                                    context.getString(R.string.poll),
                                    record.getDescription(),
                                    context.getString(R.string.poll),
                                    context.getString(R.string.agree),
                                    context.getString(R.string.disagree));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Logs a fixed message only; the poll stays unshown and the exception is not rethrown.
            CrystalLog.e(TAG, "Poll error");
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
