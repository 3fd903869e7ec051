/*
 * Represents the thought-of-the-day card, filled by the thoughts sync through the plain SyncHelper
 * rather than the date-based helper the other cards use. Before each incoming row is saved,
 * onBeforeSave decides whether a notification is due, keeps the answer in the unstored
 * showNotification field, and marks the row as notified. onChanged later reads that field on the
 * same object to post the notification, so it only fires if onBeforeSave ran first on that
 * instance. The card body shows just the description text.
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
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Date;
import java.util.UUID;

@Sync(
        syncID = "ApiThoughts",
        webService = EIPCardApiWebService.class,
        methodName = "SyncThoughts",
        syncEvery = 3600000L,
        isSecure = true,
        syncHelper = SyncHelper.class) // SyncHelper instead of ToDateSyncHelper
@Table(
        dataSet = WalletDatabase.class,
        name = "CardApiThoughts",
        version = 1,
        autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiThoughts extends AbstractDashboardCard implements IChangeListener<ApiThoughts> {

    public static final String $TYPE = "ApiThoughts";

    /**
     * Log tag; unlike the other two card classes, this one is public.
     */
    public static final String TAG = ApiThoughts.class.getSimpleName();

    @IsID
    private int _id;

    /**
     * Server UUID marked as the sub-ID; onBeforeSave looks up the stored copy by its string form.
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private UUID Id;

    @SerializedName("Description")
    @FieldName("Description")
    private String Description;

    @SerializedName("Active")
    @FieldName("Active")
    private Boolean Active;

    @SerializedName("PublishDate")
    @FieldName("PublishDate")
    private Date PublishDate;

    /**
     * Set to true on every incoming row that gets past the first-sync check, so once a row is
     * stored as notified, later syncs of the same Id will not notify again.
     */
    @FieldVersion(version = 9)
    @FieldName("IsNotified")
    private Boolean IsNotified;

    @FieldVersion(version = 9)
    @FieldName("IsDismissed")
    private Boolean IsDismissed;

    /**
     * Not stored; computed in onBeforeSave and read in onChanged on the same object.
     */
    @NonDatabaseField
    public Boolean showNotification;

    public int get_id() {
        return _id;
    }

    public java.util.UUID getId() {
        return Id;
    }

    public String getDescription() {
        return Description;
    }

    public Boolean getActive() {
        return Active;
    }

    public java.util.Date getPublishDate() {
        return PublishDate;
    }

    public Boolean getIsNotified() {
        // Null maps to false, so the null checks on this getter in onBeforeSave always pass
        // through to the negation.
        return IsNotified == null ? Boolean.valueOf(false) : IsNotified;
    }

    public void setIsNotified(Boolean notified) {
        IsNotified = notified;
    }

    public Boolean getIsDismissed() {
        return IsDismissed == null ? Boolean.valueOf(false) : IsDismissed;
    }

    public void setIsDismissed(Boolean dismissed) {
        IsDismissed = dismissed;
    }

    @Override
    public String getHeader(Context context) {
        return "Thought of the Day";
    }

    @Override
    public String getSubHeader() {
        // Always "NT"; this card has no mail-based variant.
        return "NT";
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup view, CardDismissal cdm) {
        View v = inflater.inflate(R.layout.simple_title_msg_card, view);

        TextView msg = (TextView)v.findViewById(R.id.card_msg);
        msg.setText(getDescription());

        return v;
    }

    @Override
    public View getFooter(Context context, ViewGroup view) {
        return null;
    }

    @Override
    public void mailWish(Context context, CardDismissal cdm) {

    }

    @Override
    public int getItemTypeId() {
        return 7;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public void onClick(Context context) {
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiThoughts> ds, SQLiteDatabase db) {

        // Before the first sync has finished, the method returns here: showNotification is left as
        // it was and IsNotified is not set.
        if (!ManualSync.firstSyncDone(context)) return;

        showNotification = false;

        boolean isEIPSettingOn = SettingsFragment.isEipShowNotificationEnabled(context);
        boolean isThoughtOn = SettingsFragment.isEipThoughtsNotificationEnabled(context);


        // Both the general EIP setting and the thoughts setting must be on; otherwise
        // showNotification stays false.
        if (isEIPSettingOn && isThoughtOn) {
            ApiThoughts apiThoughtsDB = null;

            try {
                // When the row is already stored, its Active, IsNotified and IsDismissed flags
                // decide the outcome; a new row is judged by its own flags. For example, a new
                // active thought with a publish date gives true, while the same Id on the next
                // sync finds IsNotified stored as true and gives false.
                apiThoughtsDB = ds.getItem(db, "Id = ?",
                        new String[]{getId().toString() + ""}, null);

                if (apiThoughtsDB != null) {
                    if (apiThoughtsDB.getActive()
                            && (apiThoughtsDB.getIsNotified() == null || !apiThoughtsDB.getIsNotified())
                            && (apiThoughtsDB.getIsDismissed() == null || !apiThoughtsDB.getIsDismissed()) && getPublishDate() != null)
                        showNotification = true;
                } else {
                    if (getActive()
                            && (getIsNotified() == null || !getIsNotified())
                            && (getIsDismissed() == null || !getIsDismissed()) && getPublishDate() != null)
                        showNotification = true;
                }
            }catch(Exception e){
                // Any failure in the lookup or the checks leaves showNotification false.
                CrystalLog.e(TAG, "Unable to retrieve from db");
            }

        }

        // Runs whether or not a notification is due, so the saved row always carries IsNotified
        // true.
        setIsNotified(true);
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiThoughts> ds, SQLiteDatabase db) {

        // The flag is null when onBeforeSave returned early, so those saves never notify.
        if (showNotification != null && showNotification) {
            String description = getDescription();
            // Notifies only for a non-empty, undismissed thought whose publish date, taken through
            // getDatePart, has the same millisecond value as getTodayDate. For example, a thought
            // published today at 09:30 is shown, while one published yesterday is not.
            if (!StringUtil.isNullOrEmpty(description) && !getIsDismissed() && DateTimeHelper.getDatePart(getPublishDate()).getTime() == DateTimeHelper.getTodayDate().getTime())

                NotificationHelper.showNotification(context, -1, context.getResources().getString(R.string.eip),
                        "crystal.mobile.wallet.action.EIP_THOUGHTS",
                        context.getResources().getString(R.string.thoughts_of_the_day),
                        description,
                        context.getResources().getString(R.string.thoughts));
        }
    }



    @Override
    public void onDismiss() {

    }





}
