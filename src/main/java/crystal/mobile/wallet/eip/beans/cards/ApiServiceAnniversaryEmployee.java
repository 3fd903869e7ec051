/*
 * Represents one service anniversary card: each instance is a row of the CardApiServiceAnniversary
 * table, filled by the service anniversary sync, and it draws itself with the associate's photo,
 * name and code plus detail rows decoded from the Details JSON. The mail-wish action opens a
 * message dialog and sends the text through EIPApiDataService with the service anniversary wish
 * type. On success it reloads the stored row by associate id and passes it, with the
 * CardDismissal, to RequestHelper so the card is removed. The class takes part in save
 * notifications through IChangeListener, but both of those hooks are empty here, so saving a row
 * triggers no extra work.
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

@Sync(
        syncID = "ApiServiceAnniversaryEmployee",
        webService = EIPCardApiWebService.class,
        methodName = "SyncServiceAnniversary",
        syncEvery = 3600000L,
        isSecure = true,
        syncHelper = ToDateSyncHelper.class)
@Table(
        dataSet = WalletDatabase.class,
        name = "CardApiServiceAnniversary",
        version = 1,
        autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiServiceAnniversaryEmployee extends AbstractDashboardCard implements IChangeListener<ApiServiceAnniversaryEmployee> {

    /**
     * Type name string; it matches the sync ID and the class's simple name.
     */
    public static final String $TYPE = "ApiServiceAnniversaryEmployee";

    private static final String TAG = ApiServiceAnniversaryEmployee.class.getSimpleName();

    /**
     * Local row key; the table is auto-increment, so the database assigns it.
     */
    @IsID
    private int _id;

    /**
     * Associate id from the payload, marked as the sub-ID; it is also sent with the wish and used
     * to reload the stored row after a send.
     */
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    @IsSubID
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

    @SerializedName("Date")
    @FieldName("Date")
    private Date Date;

    /**
     * Raw JSON array text that getBody turns into rows; each object must have ElementLongName,
     * Value and ElementDataType.
     */
    @SerializedName("Details")
    @FieldName("Details")
    private String Details;

    /**
     * Local dismissal flag in a column added at field version 9; read it through getIsDismissed,
     * which maps null to false.
     */
    @FieldVersion(version = 9)
    @FieldName("IsDismissed")
    private Boolean IsDismissed;

    /**
     * Column added at field version 9; in the code shown it is only read and written through its
     * accessors.
     */
    @FieldVersion(version = 9)
    @FieldName("NotifiedDate")
    private Date NotifiedDate;

    /**
     * Marked as not stored, so it lives only on the in-memory object and is never written to the
     * table; nothing in the code shown sets it.
     */
    @NonDatabaseField
    public Boolean showNotification;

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


    public Boolean getIsDismissed() {
        // A row whose flag was never written reads as not dismissed.
        return IsDismissed == null ? Boolean.valueOf(false) : IsDismissed;
    }

    public void setIsDismissed(Boolean dismissed) {
        IsDismissed = dismissed;
    }

    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiServiceAnniversaryEmployee> ds, SQLiteDatabase db) {
    }

    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiServiceAnniversaryEmployee> ds, SQLiteDatabase db) {
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup view, CardDismissal cdm) {
       // With a non-null parent, inflate attaches the layout to view and returns that parent, so
       // the lookups search the whole parent.
       View v = inflater.inflate(R.layout.eip_card_with_image, view);

        AssociateImageView associateImageView = (AssociateImageView)v.findViewById(R.id.profile_image);

        associateImageView.setAssociateCode(getAssociateCode());


        TextView name = (TextView)v.findViewById(R.id.name);
        name.setText(getAssociateName());

        TextView associateId = (TextView)v.findViewById(R.id.associate_ID);
        associateId.setText(getAssociateCode());

        LinearLayout dynamicContainer = (LinearLayout)v.findViewById(R.id.dynamic_fields_container);

        try {
            // Clears rows from an earlier bind so that a repeated getBody on the same parent does
            // not stack duplicate rows.
            dynamicContainer.removeAllViews();
            JSONArray array = new JSONArray(getDetails());
            for (int i = 0;i <array.length(); i++ ) {
                JSONObject obj = array.getJSONObject(i);
                String elementName = obj.getString("ElementLongName");
                String elementValue = obj.getString("Value");
                // Only values typed "D" are reformatted: they are parsed with ISO_FORMAT_TYPE_2
                // and written back with DATE_FORMAT. Every other value is shown as received.
                if(obj.getString("ElementDataType").equals("D")) {
                    Date date = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(elementValue);
                    elementValue = DateTimeHelper.DATE_FORMAT.format(date);
                }

                // Each row is inflated without attaching, filled, and then added once below.
                View dynamicView = inflater.inflate(R.layout.eip_card_element_value_field,dynamicContainer, false);

                TextView element = (TextView)dynamicView.findViewById(R.id.element);
                element.setText(elementName);

                TextView elementValueTV = (TextView)dynamicView.findViewById(R.id.value);
                elementValueTV.setText(elementValue);

                dynamicContainer.addView(dynamicView);
            }

        } catch (JSONException e) {
            // Malformed JSON or an unparsable date ends the loop. Rows already added stay, later
            // entries are skipped, and the view is still returned.
            CrystalLog.e(TAG, "Json Parse: ", e);
        } catch (ParseException e) {
            CrystalLog.e(TAG, "Json Parse: ", e);
        }

        return v;
    }

    @Override
    public void mailWish(Context context, CardDismissal cdm) {
        showDialogAndSendWishes(context, cdm);
    }

    @Override
    public void onClick(Context context) {

    }

    /**
     * Builds and shows the wish dialog. The Send handler captures context and cdm for the
     * asynchronous callbacks. Any exception while building or showing the dialog is logged, and no
     * dialog is shown.
     */
    private void showDialogAndSendWishes(final Context context, final CardDismissal cdm) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Send wishes");
            //Setting up the dialog
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);
            final EditText message = (EditText) dialogView.findViewById(R.id.editTextMessage);
            builder.setView(dialogView);

            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Text that is empty after trimming only shows a toast and sends nothing;
                    // non-blank text is sent as typed, including its surrounding spaces.
                    if(message.getText().toString().trim().equals("")) {
                        if(context != null) {
                            Util.showToast(context, "Please fill all the values", Toast.LENGTH_SHORT);
                        }
                    } else {
                        dialog.dismiss();
                        // Sends the service anniversary wish type with the associate code, the
                        // message, the associate id and the "S" argument; the result arrives
                        // through the listener.
                        new EIPApiDataService(context).SendWishes(SendWishesWebService.SERVICE_ANNIVERSARY_WISH_TYPE, null, getAssociateCode(), message.getText().toString(), getAssociateId(), "S", new RequestListener<Object>() {
                            @Override
                            public void onSuccess(String message, Object result) {
                                if(context != null) {
                                    Util.showToast(context,message, Toast.LENGTH_SHORT);
                                }
                                // Reloads the stored row by associate id and passes that copy, not
                                // this instance, to swipeDismissCardFromDB; the cast assumes
                                // getServiceAnniversary returns this card type.
                                ApiServiceAnniversaryEmployee item = (ApiServiceAnniversaryEmployee) new EIPApiDataService(context).getServiceAnniversary(null, getAssociateId());
                                RequestHelper.swipeDismissCardFromDB(context, item, cdm);
                            }

                            @Override
                            public void onError(String message, int result) {
                                // On error only the message is shown, and the card stays.
                                if(context != null) {
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                }
            });
            // Cancel is turned off on the builder; the created dialog is then set to close on an
            // outside tap before it is shown.
            builder.setCancelable(false);
            AlertDialog alert11 = builder.create();
            alert11.setCanceledOnTouchOutside(true);
            alert11.show();

        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }


    @Override
    public View getFooter(Context context, ViewGroup view) {
        return null;
    }

    @Override
    public int getItemTypeId() {
        // Fixed item type 6, distinct from the values 5 and 7 used by the other card classes.
        return 6;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public String getHeader(Context context) {
        return "Service Anniversary";
    }

    @Override
    public String getSubHeader() {
        // "NT" when OffMailId is null or empty, otherwise "MT".
        if (StringUtil.isNullOrEmpty(getOffMailId()))
            return "NT";
        return "MT";
    }

    @Override
    public void onDismiss() {

    }

}
