/*
 * Handles what happens when a user acts on a dashboard card: approving or rejecting a
 * subordinate's request, or swiping away an informational card. onApprove and onReject check the
 * runtime type of the model. Each one updates the model's status, sends it to the matching service
 * (first the local update call, then the approval call) and then removes the card. onReject first
 * asks for a reason in a dialog and does nothing until a non-blank reason is confirmed.
 * swipeDismissCardFromDB marks a content card as dismissed and writes it to its table. All three
 * finish with the same step: they remove the item at cardDismissal.position from
 * cardDismissal.list and refresh the adapter only when it is a CardDashboardFragment.CardsAdapter.
 */
package crystal.mobile.wallet.olms;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.DeviationService;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.olms.services.TimeLogService;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;

/**
 * Holds only static methods and keeps no state between calls. Everything a call needs comes from
 * its arguments, and the CardDismissal argument holds the list and adapter that get changed.
 */
public class RequestHelper {

    /**
     * Tag passed to CrystalLog for every error logged here. It is static but not final.
     */
    static String TAG = RequestHelper.class.getSimpleName();

    /**
     * Approves, forwards or cancels a request card. The model is changed here, while the caller's
     * statusEnum is still passed unchanged to the service. For example, with FORWARDED and type
     * "Leave", the model's status becomes the APPROVED key, LeaveApproval receives FORWARDED, and
     * the toast reads "Leave " followed by the forward string. If apiBaseModel matches none of the
     * checked types, no service is called, but the toast and card removal still run.
     */
    public static void onApprove(Context context, Object apiBaseModel, RequestStatusEnum statusEnum,
                                 String type, CardDismissal cardDismissal) {

        // Each request branch follows the same order. It changes the model first, so both service
        // calls see the new state. Then it calls the update method, then the approval method.
        if (apiBaseModel instanceof ApiSubLeave) {
            // CANCELLED only sets the cancelled flag. FORWARDED and APPROVED both store the
            // APPROVED key. Any other status leaves the model as it is but is still passed on to
            // the services.
            if (statusEnum == RequestStatusEnum.CANCELLED)
                ((ApiSubLeave) apiBaseModel).setCancelled(true);
            else if (statusEnum == RequestStatusEnum.FORWARDED ||
                    statusEnum == RequestStatusEnum.APPROVED)
                ((ApiSubLeave) apiBaseModel).setStatus(RequestStatusEnum.APPROVED.getKey());
            new LeaveRequestService(context)
                    .updateSubordiantesLeaves((ApiSubLeave) apiBaseModel);
            // An empty string is passed as the reason because approvals carry no reason text.
            // onReject passes the reason typed by the user in the same position.
            new LeaveRequestService(context).LeaveApproval(
                    (ApiSubLeave) apiBaseModel, statusEnum, "");
        } else if (apiBaseModel instanceof ApiSubPermission) {
            // Same status mapping as for leave, applied to a permission request.
            if (statusEnum == RequestStatusEnum.CANCELLED)
                ((ApiSubPermission) apiBaseModel).setCancelled(true);
            else if (statusEnum == RequestStatusEnum.FORWARDED ||
                    statusEnum == RequestStatusEnum.APPROVED)
                ((ApiSubPermission) apiBaseModel).setStatus(RequestStatusEnum.APPROVED.getKey());
            new PermissionService(context).updateSubordinatePermission(
                    (ApiSubPermission) apiBaseModel);
            new PermissionService(context).PermissionApproval(
                    (ApiSubPermission) apiBaseModel, statusEnum, "");
        } else if (apiBaseModel instanceof ApiSubDateWiseOD) {
            // Same mapping for a date-wise on-duty request, sent through OnDutyService.
            if (statusEnum == RequestStatusEnum.CANCELLED)
                ((ApiSubDateWiseOD) apiBaseModel).setCancelled(true);
            else if (statusEnum == RequestStatusEnum.FORWARDED ||
                    statusEnum == RequestStatusEnum.APPROVED)
                ((ApiSubDateWiseOD) apiBaseModel).setStatus(RequestStatusEnum.APPROVED.getKey());
            new OnDutyService(context).updateSubordinateDatewiseOD(
                    (ApiSubDateWiseOD) apiBaseModel);
            new OnDutyService(context).DatewiseODApproval(
                    (ApiSubDateWiseOD) apiBaseModel, statusEnum, "");
        } else if (apiBaseModel instanceof ApiSubHourlyOD) {
            // Same mapping for an hourly on-duty request. It uses the same OnDutyService as the
            // date-wise case, but through the hourly methods.
            if (statusEnum == RequestStatusEnum.CANCELLED)
                ((ApiSubHourlyOD) apiBaseModel).setCancelled(true);
            else if (statusEnum == RequestStatusEnum.FORWARDED ||
                    statusEnum == RequestStatusEnum.APPROVED)
                ((ApiSubHourlyOD) apiBaseModel).setStatus(RequestStatusEnum.APPROVED.getKey());
            new OnDutyService(context).updateSubordinateHourlyOD(
                    (ApiSubHourlyOD) apiBaseModel);
            new OnDutyService(context).HourlyODApproval(
                    (ApiSubHourlyOD) apiBaseModel, statusEnum, "");
        } else if (apiBaseModel instanceof ApiSubRegularization) {
            // Same mapping for a regularization request, sent through DeviationService.
            if (statusEnum == RequestStatusEnum.CANCELLED)
                ((ApiSubRegularization) apiBaseModel).setCancelled(true);
            else if (statusEnum == RequestStatusEnum.FORWARDED ||
                    statusEnum == RequestStatusEnum.APPROVED)
                ((ApiSubRegularization) apiBaseModel).setStatus(RequestStatusEnum.APPROVED.getKey());
            new DeviationService(context).updateSubordiantesDeviation(
                    (ApiSubRegularization) apiBaseModel);
            new DeviationService(context).DeviationApproval(
                    (ApiSubRegularization) apiBaseModel, statusEnum, "");
        } else if (apiBaseModel instanceof ApiSubTimeLogGeoApprovalModel) {
            ((ApiSubTimeLogGeoApprovalModel) apiBaseModel).setApprovalStatus(1);
            // Geo-punch approvals ignore statusEnum: the approval status is always set to 1, while
            // onReject sets -1. A single service call both updates and submits the record. After
            // that, the pending notification keyed by SUB_GEOPUNCH_APPROVAL and the model's id is
            // cancelled.
            new TimeLogService(context).updateSubGeoPunchApprovalAndSubmit(
                    (ApiSubTimeLogGeoApprovalModel) apiBaseModel);
            removeNotification(context, NotificationHelper.SUB_GEOPUNCH_APPROVAL,
                    ((ApiSubTimeLogGeoApprovalModel) apiBaseModel).get_id());
        }
        // A toast appears only for FORWARDED and APPROVED. CANCELLED and other statuses show
        // nothing, but the card is still removed below.
        if (context != null && statusEnum == RequestStatusEnum.FORWARDED)
            Util.showToast(context, type + " " + context.getString(R.string.forward),
                Toast.LENGTH_SHORT);
        else if (context != null && statusEnum == RequestStatusEnum.APPROVED)
            Util.showToast(context, type + " " + context.getString(R.string.approved_label),
                Toast.LENGTH_SHORT);

        //Removing the card after Request approval
        cardDismissal.list.remove(cardDismissal.position);
        // cardDismissal.position must be a valid index into cardDismissal.list, because
        // List.remove(int) throws otherwise. If the adapter is not a CardsAdapter, the list
        // changes without a notify from this method.
        if (cardDismissal.adapter instanceof CardDashboardFragment.CardsAdapter)
            cardDismissal.adapter.notifyDataSetChanged();
    }

    /**
     * Starts a rejection by showing a dialog that asks for a reason. All the real work happens
     * later, in the positive button's click handler. Here statusEnum's own key is stored on the
     * model, with no mapping as in onApprove. Cancelling the dialog leaves both the model and the
     * card untouched.
     */
    public static void onReject(Context context, Object apiBaseModel, RequestStatusEnum statusEnum,
                                String type, CardDismissal cardDismissal) {
        // If building or showing the dialog throws, the error is caught at the end and only
        // logged. No request is changed and the card stays.
        try {

            // The dialog title is the caller's type label, and the positive button text repeats
            // it. For example, type "Leave" gives the title "Leave" and the button "Reject Leave".
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(type);
            View rejectDialog = LayoutInflater.from(context).
                    inflate(R.layout.approval_reject_reason_popup, null, false);

            // Declared final so the click handler below can read the typed reason when the button
            // is tapped.
            final EditText editRejectReason = rejectDialog.findViewById(R.id.editRejectReason);

            builder.setView(rejectDialog);
            // A null listener means Cancel simply closes the dialog, with no model change and no
            // card removal.
            builder.setNegativeButton("Cancel", null);
            // The button has to be declared before show so that getButton can return it
            // afterwards. This empty handler is replaced once the dialog is showing.
            builder.setPositiveButton("Reject " + type, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            // Together with setCanceledOnTouchOutside below, this blocks the back key and outside
            // taps. Only the two buttons can close the dialog.
            builder.setCancelable(false);
            // show has to come before getButton, because the dialog's buttons exist only once the
            // dialog has been created.
            final AlertDialog alertDialog = builder.show();
            alertDialog.setCanceledOnTouchOutside(false);

            //Overriding the positive button handler after show keeps the dialog open when no reason is entered
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reason is trimmed only for the emptiness check, and the untrimmed text
                    // is what gets stored and sent. For example, "   " trims to length 0 and keeps
                    // the dialog open, while " late " is stored as " late ".
                    String rejectReason = editRejectReason.getText().toString();
                    if (rejectReason.trim().length() > 0) {
                        RequestListener getCalendarSubLeaveListener = new RequestListener() {
                            @Override
                            public void onSuccess(String message, Object object) {
                                if (context == null) {
                                    return;
                                }
                                if (context != null)
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onError(String message, int responseCode) {
                                if (context == null) {
                                    return;
                                }
                                if (context != null)
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                            }
                        };
                        // For each request type, the status key and the reject reason are set on
                        // the model before the update and approval calls. The reason is passed to
                        // the approval call as well.
                        if (apiBaseModel instanceof ApiSubLeave) {
                            ((ApiSubLeave) apiBaseModel).setStatus(statusEnum.getKey());
                            ((ApiSubLeave) apiBaseModel).setRejectReason(rejectReason);
                            new LeaveRequestService(context).updateSubordiantesLeaves((ApiSubLeave) apiBaseModel);
                            new LeaveRequestService(context).LeaveApproval(
                                    (ApiSubLeave) apiBaseModel, statusEnum,
                                    rejectReason);
                        } else if (apiBaseModel instanceof ApiSubPermission) {
                            ((ApiSubPermission) apiBaseModel).setStatus(statusEnum.getKey());
                            ((ApiSubPermission) apiBaseModel).setRejectReason(rejectReason);
                            // Permission rejection follows the same order as leave: set the
                            // fields, update, then send the approval call with the reason.
                            new PermissionService(context).updateSubordinatePermission(
                                    (ApiSubPermission) apiBaseModel);
                            new PermissionService(context).PermissionApproval(
                                    (ApiSubPermission) apiBaseModel, statusEnum,
                                    rejectReason);
                        } else if (apiBaseModel instanceof ApiSubDateWiseOD) {
                            ((ApiSubDateWiseOD) apiBaseModel).setStatus(statusEnum.getKey());
                            ((ApiSubDateWiseOD) apiBaseModel).setRejectReason(rejectReason);
                            // Date-wise on-duty rejection follows the same order, using the
                            // date-wise methods of OnDutyService.
                            new OnDutyService(context).updateSubordinateDatewiseOD(
                                    (ApiSubDateWiseOD) apiBaseModel);
                            new OnDutyService(context).DatewiseODApproval(
                                    (ApiSubDateWiseOD) apiBaseModel, statusEnum,
                                    rejectReason);
                        } else if (apiBaseModel instanceof ApiSubHourlyOD) {
                            ((ApiSubHourlyOD) apiBaseModel).setStatus(statusEnum.getKey());
                            ((ApiSubHourlyOD) apiBaseModel).setRejectReason(rejectReason);
                            // Hourly on-duty rejection follows the same order, using the hourly
                            // methods of OnDutyService.
                            new OnDutyService(context).updateSubordinateHourlyOD(
                                    (ApiSubHourlyOD) apiBaseModel);
                            new OnDutyService(context).HourlyODApproval(
                                    (ApiSubHourlyOD) apiBaseModel, statusEnum,
                                    rejectReason);
                        } else if (apiBaseModel instanceof ApiSubRegularization) {
                            ((ApiSubRegularization) apiBaseModel).setStatus(statusEnum.getKey());
                            ((ApiSubRegularization) apiBaseModel).setRejectReason(rejectReason);
                            // Regularization rejection follows the same order through
                            // DeviationService.
                            new DeviationService(context).updateSubordiantesDeviation(
                                    (ApiSubRegularization) apiBaseModel);
                            new DeviationService(context).DeviationApproval(
                                    ((ApiSubRegularization) apiBaseModel), statusEnum,
                                    rejectReason);
                        } else if (apiBaseModel instanceof ApiSubTimeLogGeoApprovalModel) {
                            ((ApiSubTimeLogGeoApprovalModel) apiBaseModel).setApprovalStatus(-1);
                            ((ApiSubTimeLogGeoApprovalModel) apiBaseModel).setRejectRemark(rejectReason);
                            // Geo-punch rejection records -1 as its approval status and saves the
                            // reason in the reject remark. It submits through the same combined
                            // call as approval and clears the matching notification.
                            new TimeLogService(context).updateSubGeoPunchApprovalAndSubmit(
                                    (ApiSubTimeLogGeoApprovalModel) apiBaseModel);
                            removeNotification(context, NotificationHelper.SUB_GEOPUNCH_APPROVAL,
                                    ((ApiSubTimeLogGeoApprovalModel) apiBaseModel).get_id());
                        }
                        // This toast does not depend on any result from the service calls above.
                        // It appears as soon as they have been made.
                        if (context != null)
                            Util.showToast(context, context.getString(R.string.request_rejected),
                                Toast.LENGTH_SHORT);
                        // The dialog closes only on this branch, after a valid reason. The card is
                        // then removed using the same rules as in onApprove.
                        alertDialog.dismiss();

                        //Removing the card after Request rejection
                        cardDismissal.list.remove(cardDismissal.position);
                        if (cardDismissal.adapter instanceof CardDashboardFragment.CardsAdapter)
                            cardDismissal.adapter.notifyDataSetChanged();
                    } else {
                        // With a blank reason the dialog stays open, because the overridden
                        // handler never dismisses it. The toast prompts the user to enter a
                        // reason.
                        if (context != null)
                            Util.showToast(context,
                                context.getString(R.string.rejection_reason), Toast.LENGTH_SHORT);
                    }

                }
            });
        } catch (Exception e) {
            // Logs the failure along with the exception. Nothing else happens, so the card stays
            // in the list.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Cancels one notification. idType selects the notification group, and id is the id of the
     * record it belongs to.
     */
    static void removeNotification(Context context, int idType, int id) {
        NotificationHelper.cancelNotification(context, idType, id);
    }

    /**
     * Marks a content card as dismissed and saves that flag. A null context returns at once, and
     * then the card is not removed either. Otherwise the card is always removed at the end, even
     * when the write fails or obj matches none of the listed card types.
     */
    public static void swipeDismissCardFromDB(Context context, Object obj, CardDismissal cardDismissal) {
        if (context == null)
            return;
        // One handle serves whichever branch runs. Each branch's finally closes it if the try
        // block did not reach its own close, for example when update threw.
        SQLiteDatabase db = null;
        try {
            // The dismissed flag is set before the write so that the updated row includes it. The
            // in-memory object stays marked as dismissed even if the write fails.
            if (obj instanceof ApiAnnouncement) {
                ((ApiAnnouncement) obj).setIsDismissed(true);
                try {
                    // getTableHelper is looked up by the card's class, so each card type is
                    // written to its own table through the same update call.
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiAnnouncement.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiAnnouncement) obj);
                    db.close();
                } catch (Exception e) {
                    // Logs a card-specific message and carries on. The card is still removed
                    // below.
                    CrystalLog.e(TAG, "Announcement error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiBirthdayEmployee) {
                ((ApiBirthdayEmployee) obj).setDismissed(true);
                // Same write flow for birthday cards, whose flag setter is setDismissed rather
                // than setIsDismissed.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiBirthdayEmployee.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiBirthdayEmployee) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Birthday error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiEvent) {
                ((ApiEvent) obj).setIsDismissed(true);
                // Same write flow for event cards.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiEvent.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiEvent) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Event error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiNewJoineesEmployee) {
                ((ApiNewJoineesEmployee) obj).setDismissed(true);
                // Same write flow for new-joinee cards, which also use setDismissed.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiNewJoineesEmployee.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiNewJoineesEmployee) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "New Joinees error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiPolling) {
                ((ApiPolling) obj).setIsDismissed(true);
                // Same write flow for poll cards.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiPolling.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiPolling) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Poll error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiPromotionEmployee) {
                ((ApiPromotionEmployee) obj).setDismissed(true);
                // Same write flow for promotion cards, which use setDismissed.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiPromotionEmployee.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiPromotionEmployee) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Promotion error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiServiceAnniversaryEmployee) {
                ((ApiServiceAnniversaryEmployee) obj).setIsDismissed(true);
                // Same write flow for service-anniversary cards.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiServiceAnniversaryEmployee.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiServiceAnniversaryEmployee) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Service anniversary error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiThoughts) {
                ((ApiThoughts) obj).setIsDismissed(true);
                // Same write flow for thought cards.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiThoughts.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiThoughts) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Thoughts error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            } else if (obj instanceof ApiWeddingAnniversaryEmployee) {
                ((ApiWeddingAnniversaryEmployee) obj).setIsDismissed(true);
                // Same write flow for wedding-anniversary cards.
                try {
                    WalletDatabase walletDatabase = WalletDatabase.getHelper(context);
                    TableHelper tableHelper =
                            walletDatabase.getTableHelper(ApiWeddingAnniversaryEmployee.class);

                    db = tableHelper.getWritableDatabase();

                    tableHelper.update(db, (ApiWeddingAnniversaryEmployee) obj);
                    db.close();
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Wedding anniversary error");
                } finally {
                    if (db != null) {
                        db.close();
                        db = null;
                    }
                }
            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner try blocks, such as from the flag setters.
            // It logs a general message, and removal still goes ahead.
            CrystalLog.e(TAG, "Swipe dismiss fail");
        }
        // Runs whatever the outcome above, so a failed write still removes the card from the list.
        // The same rules as in onApprove apply: the position must be valid, and only a
        // CardsAdapter gets notified.
        cardDismissal.list.remove(cardDismissal.position);
        if (cardDismissal.adapter instanceof CardDashboardFragment.CardsAdapter)
            cardDismissal.adapter.notifyDataSetChanged();
    }
}
