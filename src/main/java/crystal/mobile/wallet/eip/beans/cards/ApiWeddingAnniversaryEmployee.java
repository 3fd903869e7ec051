/*
 * Holds one associate's wedding anniversary record, which is synced and stored as a row and also
 * drawn as a dashboard card. Gson fills the fields from JSON keys of the same names, and each
 * field carries a matching FieldName. getBody builds the card and turns the Details JSON string
 * into one label/value row per element. mailWish opens a dialog that sends a wish through
 * EIPApiDataService; once the server reports success, the record is reloaded by associate id and
 * its card is dismissed through RequestHelper. The change, save, click and dismiss hooks are
 * empty.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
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
import crystal.mobile.wallet.core.sync.ToDateSyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.eip.web.SendWishesWebService;
import crystal.mobile.wallet.olms.RequestHelper;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sync entry reuses $TYPE as its id. The row key auto-increments locally, while AssociateId is
 * the field marked as sub id.
 */
@Table(dataSet = WalletDatabase.class, name = "CardApiWeddingAnniversary", version = 1,autoIncrementID = true)
@Sync(syncID = ApiWeddingAnniversaryEmployee.$TYPE,
        methodName = "SyncWeddingAnniversary",
        syncEvery = 3600000L,
        webService = EIPCardApiWebService.class,
        syncHelper = ToDateSyncHelper.class,
        isSecure = true)

@Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiWeddingAnniversaryEmployee extends AbstractDashboardCard implements IChangeListener<ApiWeddingAnniversaryEmployee> {

    /**
     * Referenced by the Sync annotation above, so renaming it changes the sync id as well.
     */
    public static final String $TYPE = "ApiWeddingAnniversaryEmployee";
    private static final String TAG = ApiWeddingAnniversaryEmployee.class.getSimpleName();

    /**
     * Local row key, filled by the auto-increment table rather than by the JSON.
     */
    @IsID
    private int _id;

    /**
     * Passed to the wish request and used to reload the record after a wish is sent.
     */
    @IsSubID
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private Integer AssociateId;

    @SerializedName("AssociateCode")
    @FieldName("AssociateCode")
    private String AssociateCode;

    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;

    @SerializedName("OffMailId")
    @FieldName("OffMailId")
    private String OffMailId;

    /**
     * Declared as java.util.Date because the field name Date would otherwise clash with the
     * imported type in this position.
     */
    @SerializedName("Date")
    @FieldName("Date")
    private java.util.Date Date;

    /**
     * A JSON array string; getBody expects each element to have ElementLongName, Value and
     * ElementDataType.
     */
    @SerializedName("Details")
    @FieldName("Details")
    private String Details;

    /**
     * Unlike the other fields, this one is excluded from storage; it is public and may be null.
     */
    @NonDatabaseField
    public Boolean showNotification;

    /**
     * Read and written only through its accessors. The field version is separate from the table
     * version declared above.
     */
    @FieldName("NotifiedDate")
    @FieldVersion(version = 9)
    private java.util.Date NotifiedDate;

    @FieldName("IsDismissed")
    @FieldVersion(version = 9)
    private Boolean IsDismissed;

    public int get_id() {
        return _id;
    }

    public Integer getAssociateId() {
        return AssociateId;
    }

    public String getAssociateCode() {
        return AssociateCode;
    }

    public String getAssociateName() {
        return AssociateName;
    }

    public String getOffMailId() {
        return OffMailId;
    }

    public java.util.Date getDate() {
        return Date;
    }

    public String getDetails() {
        return Details;
    }

    public java.util.Date getNotifiedDate() {
        return NotifiedDate;
    }

    public void setNotifiedDate(java.util.Date notifiedDate) {
        NotifiedDate = notifiedDate;
    }

    /**
     * A missing stored value counts as not dismissed, so a null IsDismissed returns false.
     */
    public Boolean getIsDismissed() {
        return (IsDismissed == null) ? false : IsDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        IsDismissed = isDismissed;
    }

    /**
     * Failures while building or showing the dialog are caught below and only logged, so the user
     * then sees nothing.
     */
    private void showDialogAndSendWishes(final Context context, final CardDismissal cardDismissal){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Send wishes");
            LayoutInflater inflater = LayoutInflater.from(context);
            View mailLayout = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);

            final EditText message = (EditText) mailLayout.findViewById(R.id.editTextMessage);

            builder.setView(mailLayout);

            builder.setNegativeButton("Cancel", null);

            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // A message that is empty or only whitespace, such as "   ", shows a toast and
                    // sends no request.
                    if (message.getText().toString().trim().equals("")) {
                        if (context != null)
                            Util.showToast(context, "Please fill all the values", Toast.LENGTH_SHORT);
                    }
                    else {
                        dialog.dismiss();
                        // The request carries the wedding anniversary wish type, the associate
                        // code and id, the typed text and the literal "W".
                        new EIPApiDataService(context).SendWishes(SendWishesWebService.WEDDING_ANNIVERSARY_WISH_TYPE, null, getAssociateCode(), message.getText().toString(), getAssociateId(), "W", new RequestListener<Object>() {
                            @Override
                            public void onSuccess(String message, Object callbackObject) {
                                if(context != null)
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                                // The record is fetched again by associate id rather than using
                                // this instance. That fresh copy is what gets dismissed from the
                                // database.
                                ApiWeddingAnniversaryEmployee wedding = (ApiWeddingAnniversaryEmployee) new EIPApiDataService(context).getWedding(null, getAssociateId());
                                // Runs only on success, so a failed send leaves the card in place.
                                RequestHelper.swipeDismissCardFromDB(context, wedding, cardDismissal);
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                if(context != null)
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });

            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception exception) {
            // The exception is logged under this class's simple name.
            CrystalLog.e(TAG, "Alert Dialog failed", exception);
        }
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiWeddingAnniversaryEmployee> DBHelper, SQLiteDatabase database) {

    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public int getItemTypeId() {
        // Fixed item type for this card, returned regardless of the record's contents.
        return 8;
    }

    @Override
    public String getHeader(Context context) {
        return "Wedding Anniversary";
    }

    @Override
    public String getSubHeader() {
        // Returns "NT" when OffMailId is null or empty, and "MT" otherwise.
        if(StringUtil.isNullOrEmpty(getOffMailId()))
            return "NT";
        else
            return "MT";
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiWeddingAnniversaryEmployee> helper, SQLiteDatabase database) {

    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal cardDismissal) {
        // Fills the profile image, name and associate code from the record before building the
        // dynamic rows.
        View dynamicCardView = inflater.inflate(R.layout.eip_card_with_image, parent);

        ((AssociateImageView)dynamicCardView.findViewById(R.id.profile_image)).setAssociateCode(getAssociateCode());
        ((TextView)dynamicCardView.findViewById(R.id.name)).setText(getAssociateName());
        ((TextView)dynamicCardView.findViewById(R.id.associate_ID)).setText(getAssociateCode());

        LinearLayout layout = (LinearLayout) dynamicCardView.findViewById(R.id.dynamic_fields_container);

        try {
            // Clears the container first, so a repeated call does not append a second set of rows.
            layout.removeAllViews();
            JSONArray jsonArray = new JSONArray(getDetails());
            for(int i =0; i< jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String elementName = jsonObject.getString("ElementLongName");
                String elementValue = jsonObject.getString("Value");
                // Only elements typed "D" are reformatted: the value is parsed with
                // ISO_FORMAT_TYPE_2 and written back with DATE_FORMAT. All other types are shown
                // as received.
                if(jsonObject.getString("ElementDataType").equals("D")) {
                    Date date = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(elementValue);
                    elementValue = DateTimeHelper.DATE_FORMAT.format(date);
                }
                // Inflated without attaching, then added explicitly below.
                View card = inflater.inflate(R.layout.eip_card_element_value_field, layout, false);
                ((TextView)card.findViewById(R.id.element)).setText(elementName);
                ((TextView)card.findViewById(R.id.value)).setText(elementValue);
                layout.addView(card);
            }
        } catch (JSONException e) {
            // A malformed element or date stops the loop. Rows already added stay, and the card is
            // still returned.
            CrystalLog.e(TAG, "Json Parse: ", e);
        } catch (ParseException e) {
            CrystalLog.e(TAG, "Json Parse: ", e);
        }
        return dynamicCardView;
    }

    @Override
    public View getFooter(Context context, ViewGroup parent){
        // This card has no footer.
        return null;
    }

    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {
        // The dismissal handle is passed along so the card can be removed after a successful send.
        showDialogAndSendWishes(context, cardDismissal);
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss() {

    }
}
