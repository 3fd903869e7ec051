/*
 * Dashboard card for one announcement, stored in a local table and synced through the card web
 * service every 60*60*1000 ms, which is hourly. When a record is saved, onBeforeSave decides
 * whether to notify and marks the record notified. onChanged then posts the notification if that
 * decision was yes. The transient showNotification flag carries the decision between the two
 * calls, so they must run on the same instance and in that order. getBody always shows the
 * description. When a save name exists, it also shows an image that, when tapped, downloads the
 * poster and opens it in an external viewer.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.io.File;
import java.util.Date;
import java.util.UUID;

@Table(name = "CardApiAnnouncement", dataSet = WalletDatabase.class, version = 1, autoIncrementID = true)
@Module(moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b", defaultSync = false)
@Sync(isSecure = true, syncID = ApiAnnouncement.$TYPE, webService = EIPCardApiWebService.class, syncHelper = SyncHelper.class, syncEvery = 60 * 60 * 1000, methodName = "SyncAnnouncement")
public class ApiAnnouncement extends AbstractDashboardCard implements IChangeListener<ApiAnnouncement>
{
	public static final String TAG = ApiAnnouncement.class.getSimpleName();
	public static final String $TYPE = "ApiAnnouncement";

	/**
	 * Not persisted. It is written by onBeforeSave and read by onChanged.
	 */
	@NonDatabaseField public boolean showNotification;

	/**
	 * Server identity. onBeforeSave also uses it to find the stored row for the same announcement.
	 */
	@SerializedName("Id")
	@IsSubID
	@FieldName("Id")
	private UUID Id;

	/**
	 * Local row key, auto-incremented by the table definition.
	 */
	@IsID
	private int _id;

	@SerializedName("FileName")
	@FieldName("FileName")
	@FieldVersion(version = 11)
	private String FileName;

	@SerializedName("SaveName")
	@FieldName("SaveName")
	@FieldVersion(version = 11)
	private String SaveName;

	@SerializedName("FromDate")
	@FieldName("FromDate")
	private Date FromDate;

	@SerializedName("Description")
	@FieldName("Description")
	private String Description;

	@SerializedName("ToDate")
	@FieldName("ToDate")
	private Date ToDate;

	/**
	 * Boxed. A null value is unboxed in onBeforeSave and throws there.
	 */
	@SerializedName("Active")
	@FieldName("Active")
	private Boolean Active;

	@FieldName("IsNotified")
	@FieldVersion(version = 9)
	private boolean IsNotified;

	/**
	 * Boxed, so a stored null is possible; getIsDismissed treats null as not dismissed.
	 */
	@FieldName("IsDismissed")
	@FieldVersion(version = 9)
	private Boolean IsDismissed;

	public int get_id() {
		return _id;
	}

	public UUID getId() {
		return Id;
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

	public void setActive(Boolean active) {
		Active = active;
	}

	public boolean getIsNotified() {
		return IsNotified;
	}

	public void setIsNotified(boolean isnotified) {
		this.IsNotified = isnotified;
	}

	public boolean getIsDismissed() {
		return IsDismissed != null && IsDismissed;
	}

	public void setIsDismissed(boolean isdismissed) {
		this.IsDismissed = isdismissed;
	}


	@Override
	public View getBody(final Context context, LayoutInflater inflater, ViewGroup container, CardDismissal dismissal) {
		// Passing container as root attaches the layout and returns the container itself, so the
		// lookups below search the container.
		View view = inflater.inflate(R.layout.card_announcement, container);

		TextView bodyTxt = (TextView) view.findViewById(R.id.card_msg);
		AnnouncementImageView bodyImg = (AnnouncementImageView) view.findViewById(R.id.card_img);

		// The save name alone decides between the image layout and the text-only layout.
		if (!StringUtil.isNullOrEmpty(getSaveName())) {
			bodyTxt.setVisibility(View.VISIBLE);
			bodyTxt.setText(getDescription());
			
			bodyImg.setVisibility(View.VISIBLE);
			bodyImg.setSaveName(getSaveName());
			
			bodyImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every tap starts a new download; nothing is cached here.
					downloadAndShowInImageViewer(context);
				}
			});
		} else {
			bodyImg.setVisibility(View.GONE);
			bodyTxt.setVisibility(View.VISIBLE);
			bodyTxt.setText(getDescription());
		}

		return view;
	}

	public String getFileName() {
		return FileName;
	}

	public String getSaveName() {
		return SaveName;
	}


	@Override
	public View getFooter(Context context, ViewGroup footerContainer) {
		return null;
	}

	@Override
	public int getViewId() {
		return 0;
	}

	@Override
	public int getItemTypeId() {
		return 0;
	}

	@Override
	public String getHeader(Context context) {
		return "Announcement";
	}

	@Override
	public String getSubHeader() {
		return "";
	}

	@Override
	public void onClick(Context context) {

	}

	@Override
	public void onDismiss() {
		
	}

	@Override
	public void mailWish(Context context, CardDismissal dismissal) {
		
	}

	@Override
	public void onBeforeSave(Context context, IDatabaseHelper<ApiAnnouncement> helper, SQLiteDatabase db) {
		// Returning here skips setIsNotified(true). Rows saved before the first sync completes
		// therefore keep IsNotified false and can still notify on a later save.
		if(!ManualSync.firstSyncDone(context)) {
			return;
		}
		
		// Cleared first so that a decision left on a reused instance cannot leak into this save.
		showNotification = false;

		// Both settings must be on. If either is off, no notification is chosen, but the record is
		// still marked notified below.
		boolean isNotificationEnabled = SettingsFragment.isEipShowNotificationEnabled(context);
		boolean isAnnNotificationEnabled = SettingsFragment.isEipAnnouncementNotificationEnabled(context);
		
		if (isNotificationEnabled && isAnnNotificationEnabled) {
			try {
				// The lookup is by server Id. A null Id, or a null Active on the incoming record when
				// it is unboxed, throws and lands in the catch, which leaves showNotification false.
				ApiAnnouncement oldAnnouncement = helper.getItem(db, "Id = ?", new String []{ getId().toString()}, null);
				
				// When a stored row exists, its IsNotified and IsDismissed flags decide.
				// Active and FromDate are always taken from the incoming record.
				if(oldAnnouncement != null) {
					// Example: the stored row has IsNotified true and the incoming record is
					// active, so no second notification is shown.
					if(getActive() && 
							!oldAnnouncement.getIsNotified() &&
							!oldAnnouncement.getIsDismissed() &&
							getFromDate() != null) {
						
						showNotification = true;
					}
				} else {
					// With no stored row, the incoming record's own IsNotified and IsDismissed
					// flags are used instead.
					if(getActive() && 
							!getIsNotified() &&
							!getIsDismissed() &&
							getFromDate() != null) {
						
						showNotification = true;
					}
				}
			} catch (Exception e) {
				CrystalLog.e(TAG, "Unable to retrieve from db");
			}
		}

		// Runs whatever the decision was. Later syncs of the same Id then find IsNotified true and
		// stay silent.
		setIsNotified(true);
	}

	@Override
	public void onChanged(Context context, IDatabaseHelper<ApiAnnouncement> helper, SQLiteDatabase db) {
		// The notification also needs a non-empty description and a record that is not dismissed
		// at this point.
		if (showNotification) {
			String desc = getDescription();
			
			if(!StringUtil.isNullOrEmpty(desc) && !getIsDismissed()) {
				NotificationHelper.showNotification(context, -1, context.getString(R.string.eip), 
						"crystal.mobile.wallet.action.EIP_ANNOUNCEMENT", 
						context.getString(R.string.announcement), desc, 
						context.getString(R.string.announcement));
			}
		}
	}
	
	private void downloadAndShowInImageViewer (final Context context) {
		EIPApiDataService ds = new EIPApiDataService(context);
		
		// The download is asynchronous, and the result arrives through the listener callbacks.
		ds.DownloadAnncouncementPoster(this, new RequestListener<File>() {
			@Override
			public void onSuccess(String requestTag, File file) {
				if(context == null) {
					return;
				}
				
				try {
					// Opens the downloaded file with an intent built for its file type. If no app
					// can handle it, a toast is shown instead of crashing.
					context.startActivity(FileTypeHelper.getIntentForFile(context, file));
				} catch (ActivityNotFoundException e) {
					
					Util.showToast(context, context.getString(R.string.no_app_for_img), 
							Toast.LENGTH_LONG);
				}
			}
			
			
			@Override
			public void onError(String requestTag, int errorCode) {
				if(context == null) {
					return;
				}
				

				// The error code is ignored, and a generic error toast is shown.
				Util.showToast(context, context.getString(R.string.error), Toast.LENGTH_LONG);
			}
		});
	}
}
