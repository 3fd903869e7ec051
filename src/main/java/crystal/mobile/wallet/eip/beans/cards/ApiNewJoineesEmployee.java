/*
 * Dashboard card for one new joiner, synced hourly into table CardApiNewJoinees and built like the
 * birthday card. getBody sets the profile image from the associate code, then lists each entry of
 * the Details JSON array as a label and value row, turning date entries into display dates.
 * mailWish opens a dialog that sends a new-joinee wish; on success it reloads the stored row by
 * AssociateId and passes it to RequestHelper together with the CardDismissal. Unlike the other two
 * cards it is not a change listener, so saving rows here runs no hooks.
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

/**
 * SyncNewJoinees runs every 3,600,000 ms (one hour) through ToDateSyncHelper into an
 * auto-increment table.
 */
@Table(name = "CardApiNewJoinees", dataSet = WalletDatabase.class, autoIncrementID = true, version = 1)
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
@Sync(syncID = "ApiNewJoineesEmployee", methodName = "SyncNewJoinees", isSecure = true, syncEvery = 3600000L, webService = EIPCardApiWebService.class, syncHelper = ToDateSyncHelper.class)
public class ApiNewJoineesEmployee extends AbstractDashboardCard {
    public static final String $TYPE = "ApiNewJoineesEmployee";
    private static final String TAG = ApiNewJoineesEmployee.class.getSimpleName();
    @IsID
    private int _id;
    /**
     * Sub-id of the row. The wish callback reloads the stored row by this value.
     */
    @IsSubID
    @FieldName("AssociateId")
    @SerializedName("AssociateId")
    private Integer AssociateId;
    @FieldName("AssociateCode")
    @SerializedName("AssociateCode")
    private String AssociateCode;
    @FieldName("AssociateName")
    @SerializedName("AssociateName")
    private String AssociateName;
    @FieldName("Date")
    @SerializedName("Date")
    private Date Date;
    @FieldName("Details")
    @SerializedName("Details")
    private String Details;

    /**
     * OffMailId comes from the server but carries field version 7, earlier than Dismissed at 9. A
     * null value gives the "NT" sub-header.
     */
    @FieldName("OffMailId")
    @SerializedName("OffMailId")
    @FieldVersion(version = 7)
    private String OffMailId;

    /**
     * Device-side column with no Gson name; its getter reads null as false.
     */
    @FieldName("Dismissed")
    @FieldVersion(version = 9)
    private Boolean Dismissed;

    public int get_id() {
        return _id;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public int getItemTypeId() {
        // Item type 3 separates this card from the birthday card (1) and the event card (2).
        return 3;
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

    public Date getDate() {
        return Date;
    }

    public String getDetails() {
        return Details;
    }

    public String getOffMailId() {
        return OffMailId;
    }

    public Boolean getDismissed() {
        return Dismissed == null ? false : Dismissed;
    }

    public void setDismissed(Boolean dismissed) {
        this.Dismissed = dismissed;
    }

    @Override
    public String getHeader(Context context) {
        return "New Joiner's";
    }

    @Override
    public String getSubHeader() {
        // "NT" when OffMailId is null or empty, otherwise "MT".
        return StringUtil.isNullOrEmpty(getOffMailId()) ? "NT" : "MT";
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup footer, final CardDismissal cardDismissal) {
        // Attaches the image-card layout to footer and returns footer, so the lookups search the
        // whole container.
        View view = inflater.inflate(R.layout.eip_card_with_image, footer);
        AssociateImageView imageView = view.findViewById(R.id.profile_image);
        // The profile image is keyed by the associate code, the same value shown as the ID text.
        imageView.setAssociateCode(getAssociateCode());
        ((TextView) view.findViewById(R.id.name)).setText(getAssociateName());
        ((TextView) view.findViewById(R.id.associate_ID)).setText(getAssociateCode());
        LinearLayout dynamic_fields_container = view.findViewById(R.id.dynamic_fields_container);
        try {
            // Cleared first so that filling the same container again does not add duplicate rows.
            dynamic_fields_container.removeAllViews();
            // Each element of Details needs ElementLongName, Value and ElementDataType. A missing
            // key throws JSONException and stops the list at that entry.
            JSONArray jsonBindingArray = new JSONArray(getDetails());
            for (int i = 0; i < jsonBindingArray.length(); i++) {
                JSONObject jobj = jsonBindingArray.getJSONObject(i);
                String field = jobj.getString("ElementLongName");
                String value = jobj.getString("Value");
                String type = jobj.getString("ElementDataType");
                // A "D" value is reparsed from ISO_FORMAT_TYPE_2 and shown in DATE_FORMAT. A value
                // that fails to parse ends the loop through ParseException.
                if (type.equals("D")) {
                    Date date = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(value);
                    value = DateTimeHelper.DATE_FORMAT.format(date);
                }
                // Inflated without attaching, then added once below, so it takes the container's
                // layout params.
                View viewField = inflater.inflate(R.layout.eip_card_element_value_field, dynamic_fields_container, false);
                ((TextView) viewField.findViewById(R.id.element)).setText(field);
                ((TextView) viewField.findViewById(R.id.value)).setText(value);
                dynamic_fields_container.addView(viewField);
            }

        } catch (JSONException e) {
            // Rows already added stay and the card still renders; the failure is only logged.
            CrystalLog.e(TAG, "Json Parse: ", e);
        } catch (ParseException e) {
            CrystalLog.e(TAG, "Json Parse: ", e);
        }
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
        showDialogAndSendWishes(context, cardDismissal);
    }

    @Override
    public void onDismiss() {

    }


    /**
     * Builds a dialog with a message box. Send checks and posts the wish, and Cancel closes it. A
     * failure while building or showing the dialog is logged, and no dialog appears.
     */
    private void showDialogAndSendWishes(final Context context, final CardDismissal cardDismissal) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Send wishes");
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);
            final EditText message = dialogView.findViewById(R.id.editTextMessage);
            builder.setView(dialogView);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (message.getText().toString().trim().equals("")) {
                        // Blank or whitespace-only text shows a toast and sends nothing. Each
                        // toast in this flow is skipped when context is null.
                        if (context != null) {
                            Util.showToast(context, "Please fill all the values", Toast.LENGTH_SHORT);
                        }
                    } else {
                        dialog.dismiss();
                        EIPApiDataService dataService = new EIPApiDataService(context);
                        // Sends NEW_JOINEE_WISH_TYPE with code "J", naming the recipient by both
                        // AssociateCode and AssociateId. The message is sent untrimmed.
                        dataService.SendWishes(SendWishesWebService.NEW_JOINEE_WISH_TYPE, null, getAssociateCode(), message.getText().toString(), getAssociateId(), "J", new RequestListener<Object>() {
                            @Override
                            public void onSuccess(String key, Object data) {
                                if (context != null) {
                                    Util.showToast(context, key, Toast.LENGTH_SHORT);
                                }

                                // The stored row is fetched again by AssociateId instead of using
                                // this instance, and it goes with cardDismissal to RequestHelper.
                                ApiNewJoineesEmployee model = (ApiNewJoineesEmployee) new EIPApiDataService(context).getNewJoiners(null, getAssociateId());
                                RequestHelper.swipeDismissCardFromDB(context, model, cardDismissal);
                            }

                            @Override
                            public void onError(String error, int statusCode) {
                                // On error the card is left in place and only the error text is
                                // shown.
                                if (context != null) {
                                    Util.showToast(context, error, Toast.LENGTH_SHORT);
                                }
                            }
                        });

                    }
                }
            });
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }

    }
}
