/*
 * Applies approve, reject, cancel and delete actions to attendance request cards on a dashboard
 * list, draws swipe labels, and records dismissals of information cards. Each action checks the
 * runtime type of the card object, sets its status fields, and hands it to the matching attendance
 * service. It then removes the card at dismissal.position from dismissal.list, refreshing the
 * adapter only when it is a CardDashboardFragment.CardsAdapter. Reject, cancel and delete first
 * show a dialog that demands a non-blank reason and do their work from the positive button's click
 * handler, so the call returns before anything is submitted. drawText and getTextBackgroundSize
 * paint a colored label beside a swipe icon, and swipeDismissCardFromDB flags announcement,
 * celebration, event, poll and thought cards as dismissed in their database tables.
 */
package crystal.mobile.wallet.timeattendance.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.service.AttendanceExcessTimeService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.ui.fragments.CardDashboardFragment;

/**
 * Holds only static helpers and no instance state; each method takes the Context and card data it
 * needs as arguments.
 */
public class ApprovalUtils {
  /**
   * Log tag for every CrystalLog call in this class; it is static but not final.
   */
  static String TAG = ApprovalUtils.class.getSimpleName();

  /**
   * Works synchronously with no confirmation dialog: it sets the item's status, submits it, shows
   * a toast and removes the card. APPROVED and FORWARDED both store the APPROVED status code on
   * the item, while the original status is passed on to the service. Any status other than these
   * and CANCELLED leaves the item's status as it was, but the item is still submitted.
   */
  public static void onApprove(Context context, Object t, EventRequestStatusEnum status,
      String labelFor, CardDismissal dismissal) {

    if (t instanceof ApiSubApprovalEventEntry) {
      ApiSubApprovalEventEntry eventProgress = (ApiSubApprovalEventEntry) t;
      // The item's status follows the action. For example, a FORWARDED call writes APPROVED's
      // status code into the entry, so the local copy reads as approved even though
      // RequestApproval is told FORWARDED.
      if (status == EventRequestStatusEnum.CANCELLED) {
        ((ApiSubApprovalEventEntry) t).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
      } else {
        if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED)
          ((ApiSubApprovalEventEntry) t).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
      }
      // The local record is updated first. RequestApproval then submits the entry with the chosen
      // status and an empty remarks string, because approval takes no reason.
      new AttendanceRequestService(context).updateEventRequest(eventProgress);
      new AttendanceRequestService(context).RequestApproval((ApiSubApprovalEventEntry) t,
          status, "");
    }
    else if (t instanceof ApiSubFieldPunchApproval) {
      ApiSubFieldPunchApproval subFieldPunchApproval = (ApiSubFieldPunchApproval) t;
      if (status == EventRequestStatusEnum.CANCELLED) {
        ((ApiSubFieldPunchApproval) t).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
      } else {
        if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED)
          ((ApiSubFieldPunchApproval) t).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
      }
      // The field punch service is given the item and the original status. The notification for
      // this punch, keyed by the SUB_GEOPUNCH_APPROVAL section and the item id, is then cancelled.
      new AttendanceTimeLogService(context).updateSubFieldPunchApprovalAndSubmit(
          subFieldPunchApproval, status);
      removeNotification(context, NotificationHelper.SUB_GEOPUNCH_APPROVAL,
          ((ApiSubFieldPunchApproval) t).get_id());
    }
    else if (t instanceof ApiRegularizationApproval) {
      // Regularization and excess time items also carry a display name, which is set from the
      // enum's toString next to the status code.
      ApiRegularizationApproval regularizationAprrovalItem = (ApiRegularizationApproval) t;
      if (status == EventRequestStatusEnum.CANCELLED) {
        ((ApiRegularizationApproval) t).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
        ((ApiRegularizationApproval) t).setStatusName(EventRequestStatusEnum.CANCELLED.toString());
      } else {
        if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED) {
          ((ApiRegularizationApproval) t).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
          ((ApiRegularizationApproval) t).setStatusName(EventRequestStatusEnum.APPROVED.toString());
        }
      }
      new AttendanceRegularizationService(context).updateRegularizationApprovalAndSubmit(
          regularizationAprrovalItem, status);
    }
    else if (t instanceof ApiExcessTimeApproval) {
      ApiExcessTimeApproval excessTimeApproval = (ApiExcessTimeApproval) t;
      if (status == EventRequestStatusEnum.CANCELLED) {
        ((ApiExcessTimeApproval) t).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
        ((ApiExcessTimeApproval) t).setStatusName(EventRequestStatusEnum.CANCELLED.toString());
      } else if (status == EventRequestStatusEnum.APPROVED || status == EventRequestStatusEnum.FORWARDED) {
        ((ApiExcessTimeApproval) t).setStatus(EventRequestStatusEnum.APPROVED.getStatus());
        ((ApiExcessTimeApproval) t).setStatusName(EventRequestStatusEnum.APPROVED.toString());
      }
      new AttendanceExcessTimeService(context).updateExcessTimeApprovalAndSubmit(
          excessTimeApproval, status);
    }

    // Only FORWARDED and APPROVED produce a toast here. With a null context nothing is shown, but
    // the card is still removed below. A card whose type matches no branch above also gets the
    // toast and is removed.
    if (context != null) {
      if (status == EventRequestStatusEnum.FORWARDED) {
        Util.showToast(context, labelFor + " " + context.getString(R.string.forward),
            Toast.LENGTH_SHORT);
      } else if (status == EventRequestStatusEnum.APPROVED) {
        Util.showToast(context, labelFor + " " + context.getString(R.string.approved_label),
            Toast.LENGTH_SHORT);
      }
    }

    // Removes the card by its stored position. The adapter is refreshed only when it is a
    // CardsAdapter; other adapters are not notified here.
    dismissal.list.remove(dismissal.position);
    if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
        .notifyDataSetChanged();
  }

  /**
   * Shows a non-cancelable dialog with a reason field and returns at once. The rejection is
   * applied only when the user presses the positive button with a non-blank reason. Any exception
   * while building or showing the dialog is logged and swallowed, and the card stays in the list.
   */
  public static void onReject(Context context, Object t, EventRequestStatusEnum status,
      String labelFor, CardDismissal dismissal) {
    try {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      alertDialog.setTitle(labelFor);

      LayoutInflater inflater = LayoutInflater.from(context);
      View subView = inflater.inflate(R.layout.approval_reject_reason_popup, null, false);
      final EditText editRejectReason = subView.findViewById(R.id.editRejectReason);
      alertDialog.setView(subView);
      alertDialog.setNegativeButton("Cancel", null);
      // The listener given to the builder is empty. The working handler is attached to the button
      // after show() below, because a builder listener closes the dialog on every click.
      alertDialog.setPositiveButton("Reject " + labelFor, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {

        }
      });
      alertDialog.setCancelable(false);
      // getButton returns the button only after the dialog is shown, so show() must come before
      // the click handler is attached.
      AlertDialog dialog = alertDialog.show();
      dialog.setCanceledOnTouchOutside(false);
      final AlertDialog finalDialog = dialog;
      // Replacing the button's click listener keeps the dialog open when the reason is empty, so
      // the user can type one and press again.
      finalDialog.getButton(AlertDialog.BUTTON_POSITIVE)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              String _reason = editRejectReason.getText().toString();
              // Whitespace-only input counts as empty. A reason of three spaces trims to length 0,
              // which leads to the rejection_reason toast while the dialog stays open.
              if (_reason.trim().length() > 0) {
                new RequestListener() {
                  @Override public void onSuccess(String message, Object object) {
                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                  }

                  @Override public void onError(String error, int errorCode) {
                    Util.showToast(context, error, Toast.LENGTH_SHORT);
                  }
                };
                // The approval entry stores the passed status code and the reason as remarks. The
                // local record is updated, and then the entry is submitted with the reason
                // attached.
                if (t instanceof ApiSubApprovalEventEntry) {
                  ApiSubApprovalEventEntry subApprovalEventEntry = (ApiSubApprovalEventEntry) t;
                  subApprovalEventEntry.setStatus(status.getStatus());
                  subApprovalEventEntry.setRemarks(_reason);
                  new AttendanceRequestService(context).updateEventRequest(subApprovalEventEntry);
                  new AttendanceRequestService(context).RequestApproval(
                      (ApiSubApprovalEventEntry) t, status, _reason);
                }
                else if (t instanceof ApiSubFieldPunchApproval) {
                  // Field punch items get the REJECTED status code whatever status was passed,
                  // while the service call still receives status. The reason goes into the
                  // approval remarks, and the punch notification is cancelled.
                  ApiSubFieldPunchApproval subFieldPunchApproval = (ApiSubFieldPunchApproval) t;
                  subFieldPunchApproval.setStatus(EventRequestStatusEnum.REJECTED.getStatus());
                  subFieldPunchApproval.setApprovalRemarks(_reason);
                  new AttendanceTimeLogService(context).updateSubFieldPunchApprovalAndSubmit(
                      subFieldPunchApproval, status);
                  removeNotification(context, NotificationHelper.SUB_GEOPUNCH_APPROVAL,
                      ((ApiSubFieldPunchApproval) t).get_id());
                }
                else if (t instanceof ApiRegularizationApproval) {
                  // Regularization items store the passed status code, a literal "Rejected"
                  // display name, a rejected flag, and the reason as remarks.
                  ApiRegularizationApproval regularizationAprrovalItem = (ApiRegularizationApproval) t;
                  regularizationAprrovalItem.setStatus(status.getStatus());
                  regularizationAprrovalItem.setStatusName("Rejected");
                  regularizationAprrovalItem.setRejected(true);
                  regularizationAprrovalItem.setRemarks(_reason);
                  new AttendanceRegularizationService(context).updateRegularizationApprovalAndSubmit(
                      regularizationAprrovalItem, status);
                }
                else if (t instanceof ApiExcessTimeApproval) {
                  // Excess time items keep the reason in a separate reject-remarks field, not in
                  // general remarks.
                  ApiExcessTimeApproval excessTimeApproval = (ApiExcessTimeApproval) t;
                  excessTimeApproval.setStatus(status.getStatus());
                  excessTimeApproval.setStatusName("Rejected");
                  excessTimeApproval.setRejectRemarks(_reason);
                  new AttendanceExcessTimeService(context).updateExcessTimeApprovalAndSubmit(
                      excessTimeApproval, status);
                }

                // The rejected toast is shown for every item type, including one that matched no
                // branch above.
                if (context != null) {
                  Util.showToast(context, context.getString(R.string.request_rejected),
                      Toast.LENGTH_SHORT);
                }
                // The dialog must be closed here, because the replaced button listener no longer
                // dismisses it.
                finalDialog.dismiss();

                // The card leaves the list only on this path, after a non-blank reason. An empty
                // reason keeps both the dialog and the card.
                dismissal.list.remove(dismissal.position);
                if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
                    .notifyDataSetChanged();
              } else {
                if (context != null) Util.showToast(context,
                    context.getString(R.string.rejection_reason), Toast.LENGTH_SHORT);
              }
            }
          });
    } catch (Exception e) {
      CrystalLog.e(TAG, "Alert Dialog failed", e);
    }
  }

  /**
   * Withdraws an ApiMyAttendanceEventEntry through a reason dialog. The dialog reuses the reject
   * layout with a new hint and follows the same show-then-attach pattern as onReject, so it stays
   * open until a non-blank reason is given.
   */
  public static void onCancel(Context context, Object t, EventRequestStatusEnum status, String labelFor,
      CardDismissal dismissal) {
    try {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      alertDialog.setTitle(labelFor);

      LayoutInflater inflater = LayoutInflater.from(context);
      View subView = inflater.inflate(R.layout.approval_reject_reason_popup, null, false);
      final EditText editCancelReason = subView.findViewById(R.id.editRejectReason);
      editCancelReason.setHint("Cancel Reason*");
      alertDialog.setView(subView);
      // The negative button is labelled Close because the positive button carries the Cancel
      // action.
      alertDialog.setNegativeButton("Close", null);
      alertDialog.setPositiveButton("Cancel " + labelFor, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {

        }
      });
      alertDialog.setCancelable(false);
      AlertDialog dialog = alertDialog.show();
      dialog.setCanceledOnTouchOutside(false);
      final AlertDialog finalDialog = dialog;
      finalDialog.getButton(AlertDialog.BUTTON_POSITIVE)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              String _reason = editCancelReason.getText().toString();
              if (_reason.trim().length() > 0) {
                // The entry's status and cancel remarks are set in memory before the request.
                // updateMyEventRequest runs only in onSuccess, so after an error only the
                // in-memory item carries the new status.
                if (t instanceof ApiMyAttendanceEventEntry) {
                  ApiMyAttendanceEventEntry myAttendanceEventEntry = (ApiMyAttendanceEventEntry) t;
                  myAttendanceEventEntry.setStatus(status.getStatus());
                  myAttendanceEventEntry.setCancelRemarks(_reason);
                  new AttendanceRequestService(context).RequestCancel(
                      (ApiMyAttendanceEventEntry) t, status, _reason, new RequestListener() {
                        @Override public void onSuccess(String message, Object object) {
                          Util.showToast(context, message, Toast.LENGTH_SHORT);
                          new AttendanceRequestService(context).updateMyEventRequest(
                              myAttendanceEventEntry);
                        }

                        @Override public void onError(String error, int errorCode) {
                          Util.showToast(context, error, Toast.LENGTH_SHORT);
                        }
                      });
                }

                // The dialog closes and the card is removed whether the request succeeds or fails,
                // and also when t is not an ApiMyAttendanceEventEntry. The callbacks only show a
                // toast and, on success, update the stored record.
                finalDialog.dismiss();
                dismissal.list.remove(dismissal.position);
                if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
                    .notifyDataSetChanged();
              } else {
                if (context != null) Util.showToast(context,
                    context.getString(R.string.cancel_reason), Toast.LENGTH_SHORT);
              }
            }
          });
    } catch (Exception e) {
      CrystalLog.e(TAG, "Alert Dialog failed", e);
    }
  }

  /**
   * Uses the same flow as onCancel but submits through RequestDelete. The delete reason is still
   * stored with setCancelRemarks, and an empty reason reuses the cancel_reason message.
   */
  public static void onDelete(Context context, Object t, EventRequestStatusEnum status, String labelFor, CardDismissal dismissal) {
    try {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      alertDialog.setTitle(labelFor);

      LayoutInflater inflater = LayoutInflater.from(context);
      View subView = inflater.inflate(R.layout.approval_reject_reason_popup, null, false);
      final EditText editCancelReason = subView.findViewById(R.id.editRejectReason);
      editCancelReason.setHint("Delete Reason*");
      alertDialog.setView(subView);
      alertDialog.setNegativeButton("Close", null);
      alertDialog.setPositiveButton("Delete " + labelFor, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {

        }
      });
      alertDialog.setCancelable(false);
      AlertDialog dialog = alertDialog.show();
      dialog.setCanceledOnTouchOutside(false);
      final AlertDialog finalDialog = dialog;
      finalDialog.getButton(AlertDialog.BUTTON_POSITIVE)
          .setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              String _reason = editCancelReason.getText().toString();
              // As in the other dialogs, a reason that trims to nothing shows a toast and keeps
              // the dialog open.
              if (_reason.trim().length() > 0) {
                if (t instanceof ApiMyAttendanceEventEntry) {
                  ApiMyAttendanceEventEntry myAttendanceEventEntry = (ApiMyAttendanceEventEntry) t;
                  myAttendanceEventEntry.setStatus(status.getStatus());
                  myAttendanceEventEntry.setCancelRemarks(_reason);
                  new AttendanceRequestService(context).RequestDelete(
                      (ApiMyAttendanceEventEntry) t, status, _reason, new RequestListener() {
                        @Override public void onSuccess(String message, Object object) {
                          Util.showToast(context, message, Toast.LENGTH_SHORT);
                          new AttendanceRequestService(context).updateMyEventRequest(
                              myAttendanceEventEntry);
                        }

                        @Override public void onError(String error, int errorCode) {
                          Util.showToast(context, error, Toast.LENGTH_SHORT);
                        }
                      });
                }

                // Removal does not depend on the outcome of RequestDelete; only the stored-record
                // update waits for onSuccess.
                finalDialog.dismiss();
                dismissal.list.remove(dismissal.position);
                if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
                    .notifyDataSetChanged();
              } else {
                if (context != null) Util.showToast(context,
                    context.getString(R.string.cancel_reason), Toast.LENGTH_SHORT);
              }
            }
          });
    } catch (Exception e) {
      CrystalLog.e(TAG, "Alert Dialog failed", e);
    }
  }

  /**
   * Marks an ApiSubApprovalEventEntry with the CANCELLED status code whatever status is passed,
   * updates its local record, and submits it through RequestApproval with empty remarks. The toast
   * appears only when status itself is CANCELLED.
   */
  public static void onCancelApprove(Context context, Object t, EventRequestStatusEnum status, String labelFor,
      CardDismissal dismissal) {

    if (t instanceof ApiSubApprovalEventEntry) {
      ApiSubApprovalEventEntry eventProgress = (ApiSubApprovalEventEntry) t;
      ((ApiSubApprovalEventEntry) t).setStatus(EventRequestStatusEnum.CANCELLED.getStatus());
      new AttendanceRequestService(context).updateEventRequest(eventProgress);
      new AttendanceRequestService(context).RequestApproval((ApiSubApprovalEventEntry) t, status, "");
    }

    if (context != null && status == EventRequestStatusEnum.CANCELLED) {
      Util.showToast(context, labelFor + " " + context.getString(R.string.cancelled), Toast.LENGTH_SHORT);
    }

    // Runs on every call, so the card is removed even when t is not an ApiSubApprovalEventEntry.
    dismissal.list.remove(dismissal.position);
    if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
        .notifyDataSetChanged();
  }


  /**
   * Mirrors onCancelApprove with the DELETED status code. The item is always marked DELETED, and
   * the toast is shown only when status is DELETED.
   */
  public static void onDeleteApprove(Context context, Object t, EventRequestStatusEnum status, String labelFor,
      CardDismissal dismissal) {

    if (t instanceof ApiSubApprovalEventEntry) {
      ApiSubApprovalEventEntry eventProgress = (ApiSubApprovalEventEntry) t;
      ((ApiSubApprovalEventEntry) t).setStatus(EventRequestStatusEnum.DELETED.getStatus());
      new AttendanceRequestService(context).updateEventRequest(eventProgress);
      new AttendanceRequestService(context).RequestApproval((ApiSubApprovalEventEntry) t, status, "");
    }

    if (context != null && status == EventRequestStatusEnum.DELETED) {
      Util.showToast(context, labelFor + " " + context.getString(R.string.deleted), Toast.LENGTH_SHORT);
    }

    // The card is removed unconditionally, as in the other approval paths.
    dismissal.list.remove(dismissal.position);
    if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
        .notifyDataSetChanged();
  }

  /**
   * Paints a colored rectangle and then white text near a swipe icon; the rectangle is drawn first
   * so the text sits on top of it. textBound is an output: getTextBounds fills it with the text's
   * measured bounds, which the caller can read afterwards.
   */
  public static void drawText(Context context, Canvas canvas, Drawable icon, Rect textBound,
      String text, int color) {
    // margin is one density-independent pixel in screen pixels, and elevation is five of them
    // truncated to int. On a screen density of 2, margin is 2.0 and elevation is 10.
    float margin =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    int elevation = (int) (margin * 5);
    Rect iconBounds = icon.getBounds();
    Paint paintSquare = new Paint();
    paintSquare.setColor(color);
    TextPaint textPaint = new TextPaint();
    textPaint.setColor(context.getResources().getColor(R.color.white));
    // setTextSize takes raw pixels, so the label is 17 px on every screen, while the offsets above
    // scale with density.
    textPaint.setTextSize(17);
    textPaint.getTextBounds(text, 0, text.length(), textBound);
    // text starts a fixed fraction of the icon width from its left edge
    int x = (int) (iconBounds.left + iconBounds.width() / 5.5);
    // The baseline sits three elevations below the icon's center: with elevation 10 and centerY
    // 200, y is 230. For an icon 110 px wide, x from the line above is left + 20.
    int y = iconBounds.centerY() + elevation + elevation + elevation;
    int bgTextWidth = textBound.width();
    // The background is anchored to the icon's right edge minus the text's bound width, not to the
    // text's start x. The rectangle and the text are therefore placed independently.
    int bgX = iconBounds.right - bgTextWidth;
    Rect bg = getTextBackgroundSize(bgX, y, text, textPaint);
    canvas.drawRect(bg, paintSquare);
    canvas.drawText(text, x, y, textPaint);
  }

  /**
   * Builds a rectangle from x minus twice the measured width to x plus the width, and vertically
   * from the font's top to its bottom around baseline y. With x 100 and width 20, left is 60 and
   * right is 120. fm.top is negative, so with y 230, top -16 and bottom 4, the rectangle runs from
   * 214 to 234.
   */
  static Rect getTextBackgroundSize(float x, float y, String text, TextPaint paint) {
    Paint.FontMetrics fm = paint.getFontMetrics();
    float width = paint.measureText(text);
    Rect rect = new Rect((int) (x - 2 * width), (int) (fm.top + y), (int) (x + width),
        (int) (y + fm.bottom));
    return rect;
  }

  /**
   * Cancels the notification identified by section and id through NotificationHelper; the field
   * punch approve and reject branches call it.
   */
  static void removeNotification(Context context, int section, int id) {
    NotificationHelper.cancelNotification(context, section, id);
  }

  /*
   * Marks the card as dismissed in the internal database and removes it from the list
   */
  public static void swipeDismissCardFromDB(final Context context, Object object, CardDismissal dismissal) {
    // With a null context nothing happens at all, and the card is not removed from the list
    // either.
    if (context != null) {
      // db is declared once for all branches, and only one branch runs per call. Each inner
      // finally closes it if it was opened.
      SQLiteDatabase db = null;
      try {
        // Each card type sets its dismissed flag in memory first and then writes the whole object
        // through its own table helper. If the write fails, the error is logged and the flag stays
        // set in memory only.
        if (object instanceof ApiAnnouncement) {
          ((ApiAnnouncement) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiAnnouncement.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiAnnouncement) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Announcement error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiBirthdayEmployee) {
          ((ApiBirthdayEmployee) object).setDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiBirthdayEmployee.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiBirthdayEmployee) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Birthday error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiEvent) {
          ((ApiEvent) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiEvent.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiEvent) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Event error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiNewJoineesEmployee) {
          ((ApiNewJoineesEmployee) object).setDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiNewJoineesEmployee.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiNewJoineesEmployee) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "New Joinees error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiPolling) {
          ((ApiPolling) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiPolling.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiPolling) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Poll error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiPromotionEmployee) {
          ((ApiPromotionEmployee) object).setDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiPromotionEmployee.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiPromotionEmployee) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Promotion error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiServiceAnniversaryEmployee) {
          ((ApiServiceAnniversaryEmployee) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiServiceAnniversaryEmployee.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiServiceAnniversaryEmployee) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Service anniversary error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiThoughts) {
          ((ApiThoughts) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiThoughts.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiThoughts) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Thoughts error");
          } finally {
            if (db != null) db.close();
          }
        }
        else if (object instanceof ApiWeddingAnniversaryEmployee) {
          ((ApiWeddingAnniversaryEmployee) object).setIsDismissed(true);
          try {
            TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(ApiWeddingAnniversaryEmployee.class);
            db = tableHelper.getWritableDatabase();
            tableHelper.update(db, (ApiWeddingAnniversaryEmployee) object);
            db.close();
          } catch (Exception e) {
            CrystalLog.e(TAG, "Wedding anniversary error");
          } finally {
            if (db != null) db.close();
          }
        }
      } catch (Exception e) {
        // The outer catch covers failures outside the inner tries. Either way, execution continues
        // to the removal below.
        CrystalLog.e(TAG, "Swipe dismiss fail");
      }
      // Removal happens even when the database write failed or the object is none of the listed
      // card types.
      dismissal.list.remove(dismissal.position);
      if (dismissal.adapter instanceof CardDashboardFragment.CardsAdapter) dismissal.adapter
          .notifyDataSetChanged();
    }
  }
}
