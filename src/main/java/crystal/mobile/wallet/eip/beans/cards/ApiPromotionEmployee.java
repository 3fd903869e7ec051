/*
 * Represents one promotion card on the dashboard: each instance is a row of the CardApiPromotion
 * table, filled by the promotion sync, and it draws itself as a card with the associate's photo,
 * name and code plus a list of detail rows decoded from the Details JSON. The mail-wish action
 * opens a message dialog and sends the text through EIPApiDataService. On success it reloads the
 * stored row by associate id and passes it, with the CardDismissal, to RequestHelper so the card
 * is removed. The click and dismiss hooks are empty, and there is no footer.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.Context;
import android.content.DialogInterface;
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
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.log.CrystalLog;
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
        syncID = "ApiPromotionEmployee",
        webService = EIPCardApiWebService.class,
        methodName = "SyncPromotion",
        syncEvery = 3600000L,
        isSecure = true,
        syncHelper = ToDateSyncHelper.class)
@Table(
        dataSet = WalletDatabase.class,
        name = "CardApiPromotion",
        version = 1,
        autoIncrementID = true)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
public class ApiPromotionEmployee extends AbstractDashboardCard {

    /**
     * Type name string; it matches the sync ID and the class's simple name.
     */
    public static final String $TYPE = "ApiPromotionEmployee";

    private static final String TAG = ApiPromotionEmployee.class.getSimpleName();

    /**
     * Local row key; the table is declared auto-increment, so the database assigns this value, not
     * the payload.
     */
    @IsID
    private int _id;

    /**
     * Associate id from the payload, marked as the sub-ID; it is also sent with the wish and used
     * to reload this row after a successful send.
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
     * Raw JSON array text. getBody parses it into label and value rows, and each object must carry
     * ElementLongName, Value and ElementDataType.
     */
    @SerializedName("Details")
    @FieldName("Details")
    private String Details;

    /**
     * Local dismissal flag, stored in a column added at field version 9; read it through
     * getDismissed so a missing value counts as false.
     */
    @FieldVersion(version = 9)
    @FieldName("Dismissed")
    private Boolean Dismissed;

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

    /**
     * A row whose flag was never written reads as not dismissed instead of returning null.
     */
    public Boolean getDismissed() {
        return Dismissed == null ? Boolean.valueOf(false) : Dismissed;
    }

    public void setDismissed(Boolean dismissed) {
        Dismissed = dismissed;
    }


    @Override
    public void onClick(Context context) {

    }

    /**
     * Builds and shows the wish dialog. The Send handler captures context and cdm so the
     * asynchronous callbacks can show a toast and dismiss the card later. Any exception while
     * building or showing the dialog is logged, and no dialog appears.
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
                    // A message that is blank after trimming only shows a toast and sends nothing;
                    // for example "   " is rejected, while " Congrats " is sent as typed, spaces
                    // included.
                    if(message.getText().toString().trim().equals("")) {
                        if(context != null) {
                            Util.showToast(context, "Please fill all the values", Toast.LENGTH_SHORT);
                        }
                    } else {
                        dialog.dismiss();
                        // Sends the promotion wish type with the associate code, the untrimmed
                        // message, the associate id and the "P" argument; the outcome comes back
                        // only through the listener below.
                        new EIPApiDataService(context).SendWishes(SendWishesWebService.PROMOTION_WISH_TYPE, null, getAssociateCode(), message.getText().toString(), getAssociateId(), "P", new RequestListener<Object>() {
                            @Override
                            public void onSuccess(String message, Object result) {
                                if(context != null) {
                                    Util.showToast(context,message, Toast.LENGTH_SHORT);
                                }
                                // Re-reads the stored row by associate id instead of passing this
                                // instance, so the database copy is handed to
                                // swipeDismissCardFromDB; the cast assumes getPromotion returns
                                // this card type.
                                ApiPromotionEmployee item = (ApiPromotionEmployee) new EIPApiDataService(context).getPromotion(null, getAssociateId());
                                RequestHelper.swipeDismissCardFromDB(context, item, cdm);
                            }

                            @Override
                            public void onError(String message, int result) {
                                // On failure only the message is shown; the card stays in place.
                                if(context != null) {
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                }
            });
            // Back-button cancel is turned off on the builder; the dialog it creates is then set
            // to close on an outside tap before it is shown.
            builder.setCancelable(false);
            AlertDialog alert11 = builder.create();
            alert11.setCanceledOnTouchOutside(true);
            alert11.show();

        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    @Override
    public int getItemTypeId() {
        // Fixed item type 5; the service anniversary and thoughts cards return 6 and 7, so each
        // card class has its own value.
        return 5;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public String getHeader(Context context) {
        return "Promotion";
    }

    @Override
    public String getSubHeader() {
        // Returns "NT" when OffMailId is null or empty, otherwise "MT".
        if (StringUtil.isNullOrEmpty(getOffMailId()))
            return "NT";
        return "MT";
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup view, CardDismissal cdm) {
       // With a non-null parent, inflate attaches the layout to view and returns that parent, so
       // the lookups below search the whole parent.
       View v = inflater.inflate(R.layout.eip_card_with_image, view);

        AssociateImageView associateImageView = (AssociateImageView)v.findViewById(R.id.profile_image);

        associateImageView.setAssociateCode(getAssociateCode());


        TextView name = (TextView)v.findViewById(R.id.name);
        name.setText(getAssociateName());

        TextView associateId = (TextView)v.findViewById(R.id.associate_ID);
        associateId.setText(getAssociateCode());

        LinearLayout dynamicContainer = (LinearLayout)v.findViewById(R.id.dynamic_fields_container);

        try {
            // Clears rows left from an earlier bind, so calling getBody again on the same parent
            // does not stack duplicate rows.
            dynamicContainer.removeAllViews();
            JSONArray array = new JSONArray(getDetails());
            for (int i = 0;i <array.length(); i++ ) {
                JSONObject obj = array.getJSONObject(i);
                String elementName = obj.getString("ElementLongName");
                String elementValue = obj.getString("Value");
                // Values typed "D" are parsed with ISO_FORMAT_TYPE_2 and rewritten with
                // DATE_FORMAT; values of any other type are shown as received.
                if(obj.getString("ElementDataType").equals("D")) {
                    Date date = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(elementValue);
                    elementValue = DateTimeHelper.DATE_FORMAT.format(date);
                }

                // Each row is inflated without being attached, filled in, and only then added to
                // the container once.
                View dynamicView = inflater.inflate(R.layout.eip_card_element_value_field,dynamicContainer, false);

                TextView element = (TextView)dynamicView.findViewById(R.id.element);
                element.setText(elementName);

                TextView elementValueTV = (TextView)dynamicView.findViewById(R.id.value);
                elementValueTV.setText(elementValue);

                dynamicContainer.addView(dynamicView);
            }

        } catch (JSONException e) {
            // Malformed JSON ends the loop here. Rows added before the failing entry stay, later
            // entries are not shown, and the card view is still returned.
            CrystalLog.e(TAG, "Json Parse: ", e);
        } catch (ParseException e) {
            // A "D" value that does not parse also ends the loop, and the earlier rows remain.
            CrystalLog.e(TAG, "Json Parse: ", e);
        }

        return v;
    }

    @Override
    public View getFooter(Context context, ViewGroup view) {
        return null;
    }

    @Override
    public void mailWish(Context context, CardDismissal cdm) {
        // The wish action goes straight to the message dialog.
        showDialogAndSendWishes(context, cdm);
    }

    @Override
    public void onDismiss() {

    }
}
