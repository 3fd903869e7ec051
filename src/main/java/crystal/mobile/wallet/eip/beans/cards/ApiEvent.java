/*
 * Dashboard card for one event, synced hourly into table CardApiEvent and shown as a plain
 * description message. As a change listener it works in two steps on the same instance.
 * onBeforeSave compares the incoming record with any stored row that has the same Id and records
 * in showNotification whether to notify. onChanged then reads that flag and posts a system
 * notification. onBeforeSave must run first, because it is the only place the flag is set. It also
 * marks the record as notified before it is stored, so later syncs stay quiet.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.UUID;

/**
 * SyncEvent runs every 3,600,000 ms (one hour) through the plain SyncHelper, unlike the
 * ToDateSyncHelper used by the person cards.
 */
@Table(name = "CardApiEvent", dataSet = WalletDatabase.class, autoIncrementID = true, version = 1)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
@Sync(syncID = "ApiEvent", methodName = "SyncEvent", isSecure = true, syncEvery = 3600000L, webService = EIPCardApiWebService.class, syncHelper = SyncHelper.class)
public class ApiEvent extends AbstractDashboardCard implements IChangeListener<ApiEvent> {
    public static final String TAG = ApiEvent.class.getSimpleName();
    public static final String $TYPE = "ApiEvent";
    /**
     * Not stored in the table. It carries onBeforeSave's decision to onChanged and stays null
     * until the first sync has finished.
     */
    @NonDatabaseField
    public Boolean showNotification;

    @IsID
    private int _id;
    /**
     * Sub-id of the row. onBeforeSave finds an existing copy by matching the Id column against
     * this UUID's string form.
     */
    @IsSubID
    @FieldName("Id")
    @SerializedName("Id")
    private UUID Id;
    @FieldName("Description")
    @SerializedName("Description")
    private String Description;
    @FieldName("FromDate")
    @SerializedName("FromDate")
    private Date FromDate;
    @FieldName("ToDate")
    @SerializedName("ToDate")
    private Date ToDate;
    @FieldName("Active")
    @SerializedName("Active")
    private Boolean Active;

    /**
     * IsNotified and IsDismissed are device-side flags at field version 9. Their getters turn null
     * into false.
     */
    @FieldName("IsNotified")
    @FieldVersion(version = 9)
    private Boolean IsNotified;

    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;

    public int get_id() {
        return _id;
    }

    public UUID getId() {
        return Id;
    }

    @Override
    public int getItemTypeId() {
        // Item type 2 separates events from the birthday card (1) and the new joinees card (3).
        return 2;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    public String getDescription() {
        return Description;
    }

    public Date getFromDate() {
        return FromDate;
    }

    public Date getToDate() {
        return ToDate;
    }

    public Boolean getActive() {
        return Active;
    }

    public Boolean getIsNotified() {
        return IsNotified == null ? false : IsNotified;
    }

    public void setIsNotified(Boolean notified) {
        IsNotified = notified;
    }

    public Boolean getIsDismissed() {
        return IsDismissed == null ? false : IsDismissed;
    }

    public void setIsDismissed(Boolean dismissed) {
        IsDismissed = dismissed;
    }

    @Override
    public String getHeader(Context context) {
        return "Event";
    }

    @Override
    public String getSubHeader() {
        // Events always show "NT", whatever their content.
        return "NT";
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup footer, final CardDismissal cardDismissal) {
        // Attaches the layout to footer and returns footer, so the lookup finds card_msg inside
        // it.
        View view = inflater.inflate(R.layout.simple_title_msg_card, footer);
        ((TextView) view.findViewById(R.id.card_msg)).setText(getDescription());
        return view;
    }

    @Override
    public View getFooter(Context context, ViewGroup footer) {
        return null;
    }

    @Override
    public void onClick(Context context) {

    }


    @Override
    public void mailWish(final Context context, final CardDismissal cardDismissal) {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * Runs before the incoming record is saved and sets showNotification and IsNotified on this
     * instance.
     */
    public void onBeforeSave(Context context, IDatabaseHelper<ApiEvent> dbHelper, SQLiteDatabase db) {
        // Before the first sync is done, the method returns at once. showNotification stays null
        // and IsNotified is left as received, so the first bulk load raises no notifications.
        if (!ManualSync.firstSyncDone(context))
            return;

        // Starts from false, so any path below that does not set it to true means no notification.
        showNotification = false;

        boolean pushNotificationEnabled = SettingsFragment.isEipShowNotificationEnabled(context);
        boolean eventsEnabled = SettingsFragment.isEipEventNotificationEnabled(context);

        // Notification needs both the general EIP push setting and the event setting to be on. If
        // either is off, nothing is posted, but the record is still marked notified.
        if (pushNotificationEnabled && eventsEnabled) {
            // check if actual or updated
            try {
                // A stored row with the same Id means this is an update. The stored row's notified
                // and dismissed flags decide, so an event already notified or dismissed stays quiet.
                // Active is taken from the incoming record.
                ApiEvent model = dbHelper.getItem(db, "Id = ?", new String[]{getId().toString()}, null);
                if (model != null) {
                    if (getActive() && (model.getIsNotified() == null || !model.getIsNotified())
                            && (model.getIsDismissed() == null || !model.getIsDismissed())
                            && getFromDate() != null) {
                        // event is updated
                        showNotification = true;
                    }
                } else {
                    // A new record is judged on its own flags, where null reads as false. For
                    // example, Active = true with a FromDate and no local flags gives a
                    // notification.
                    if (getActive() && (getIsNotified() == null || !getIsNotified())
                            && (getIsDismissed() == null || !getIsDismissed())
                            && getFromDate() != null) {
                        // event is new
                        showNotification = true;
                    }
                }
            } catch (Exception e) {
                // Any exception from the lookup or the checks leaves showNotification false and is
                // only logged; the save goes on.
                CrystalLog.e(TAG, "Unable to retrieve from db");
            }
        }

        // mark as notified so the event is not announced again
        IsNotified = true;
    }

    /**
     * Posts a notification only when onBeforeSave chose to, the description is non-empty and this
     * record is not dismissed.
     */
    public void onChanged(Context context, IDatabaseHelper<ApiEvent> dbHelper, SQLiteDatabase db) {
        if (showNotification != null && showNotification) {
            String message = getDescription();
            if (!StringUtil.isNullOrEmpty(message) && !getIsDismissed()) {
                // Uses -1 as the notification id and the EIP_EVENT action string. The title and
                // category text come from string resources.
                NotificationHelper.showNotification(context, -1,
                        context.getString(R.string.eip),
                        "crystal.mobile.wallet.action.EIP_EVENT",
                        context.getString(R.string.events),
                        message,
                        context.getString(R.string.events));
            }

        }
    }
}
