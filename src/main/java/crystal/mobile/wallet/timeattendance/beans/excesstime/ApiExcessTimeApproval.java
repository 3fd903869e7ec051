/*
 * Stores one excess-time approval request both as a row of a local table and as a JSON object from
 * the sync web service, and shows it as a dashboard card with approve, forward and reject actions.
 * Each field carries both a JSON name and a column name, so a synced record can be saved as it
 * arrives. The Blocks JSON string is parsed on demand into block lists, which getBody turns into
 * one row per excess-time entry and one row per conversion. onBeforeSave and onChanged share the
 * transient isNotification flag. The first decides before a save whether the request is new and
 * should notify, and the second acts on that decision after the change, so they must run in that
 * order on the same instance.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.utils.ApprovalUtils;
import crystal.mobile.wallet.timeattendance.web.AttendanceExcessTimeWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sync settings: the table is keyed by an auto-increment local id and is refreshed through the
 * SyncMyExcesstimeApprovalEntries web method at the syncEvery interval; defaultSync is off for
 * this module.
 */
@Module(moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e", defaultSync = false)
@Table(name = "AttendanceExcessTimeApproval",
		version = 45,
		autoIncrementID = true,
		dataSet = WalletDatabase.class)
@Sync(syncHelper = SyncHelper.class,
		webService = AttendanceExcessTimeWebService.class,
		isSecure = true,	syncID = "ApiExcessTimeApprovalSync",
		methodName = "SyncMyExcesstimeApprovalEntries", syncEvery = 300000)
public class ApiExcessTimeApproval extends AbstractDashboardCard implements IExcessTime, IChangeListener<ApiExcessTimeApproval> {
	public static final String $TYPE = "ApiExcessTimeApprovalModel";
	public static final int VIEW_TYPE_EXCESSTIME_APPROVAL = 30;

	/**
	 * Not stored as a column; it lives only on this instance, from onBeforeSave to onChanged, and
	 * is false until onBeforeSave sets it.
	 */
	@NonDatabaseField
	private boolean isNotification = false;

	/**
	 * Local auto-increment key assigned by the table; showNotification also uses it as the
	 * notification id.
	 */
	@IsID
	private int _id;
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	@SerializedName("Photo")
	@FieldName("Photo")
	private String Photo;
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String Photo) {
		this.Photo = Photo;
	}

	/**
	 * Server id of the request, marked as the sub-id; getBody and onBeforeSave both find the
	 * stored row by this value.
	 */
	@SerializedName("ExcessTimeApprovalId")
	@FieldName("ExcessTimeApprovalId")
	@IsSubID
	private String ExcessTimeApprovalId;
	public String getExcessTimeApprovalId() {
		return ExcessTimeApprovalId;
	}
	public void setExcessTimeApprovalId(String ExcessTimeApprovalId) {
		this.ExcessTimeApprovalId = ExcessTimeApprovalId;
	}

	@SerializedName("AssociateId")
	@FieldName("AssociateId")
	private int AssociateId;
	public int getAssociateId() {
		return AssociateId;
	}
	public void setAssociateId(int AssociateId) {
		this.AssociateId = AssociateId;
	}

	@SerializedName("RequestedMins")
	@FieldName("RequestedMins")
	private int RequestedMins;
	public int getRequestedMins() {
		return RequestedMins;
	}
	public void setRequestedMins(int RequestedMins) {
		this.RequestedMins = RequestedMins;
	}

	@SerializedName("EntryBy")
	@FieldName("EntryBy")
	private int EntryBy;
	public int getEntryBy() {
		return EntryBy;
	}
	public void setEntryBy(int EntryBy) {
		this.EntryBy = EntryBy;
	}

	@SerializedName("Status")
	@FieldName("Status")
	private int Status;
	public int getStatus() {
		return Status;
	}
	public void setStatus(int Status) {
		this.Status = Status;
	}

	@SerializedName("IsSelfEntry")
	@FieldName("IsSelfEntry")
	private boolean IsSelfEntry;
	public boolean isSelfEntry() {
		return IsSelfEntry;
	}
	public void setSelfEntry(boolean IsSelfEntry) {
		this.IsSelfEntry = IsSelfEntry;
	}

	/**
	 * Raw JSON text of the blocks; getBlockData parses it, and only the raw string is persisted.
	 */
	@SerializedName("Blocks")
	@FieldName("Blocks")
	private String Blocks;
	public String getBlocks() {
		return Blocks;
	}
	public void setBlocks(String Blocks) {
		this.Blocks = Blocks;
	}

	@NonDatabaseField
	private List<ApiBlocks> _BlockData;

	/**
	 * Parses Blocks once and caches the list. Any parse exception gives an empty list, so callers
	 * can loop without a null check. setBlocks does not clear the cache, so a Blocks value set
	 * after the first call is not picked up by this instance.
	 */
	public List<ApiBlocks> getBlockData() {
		if(_BlockData == null) {
			try {
				_BlockData = (List<ApiBlocks>) new JsonParser().getObject(Blocks);
			} catch (Exception ex) {
				_BlockData = new ArrayList<>();
			}
		}
		return _BlockData;
	}

	@SerializedName("CanApprove")
	@FieldName("CanApprove")
	private boolean CanApprove;
	public boolean isCanApprove() {
		return CanApprove;
	}
	public void setCanApprove(boolean CanApprove) {
		this.CanApprove = CanApprove;
	}

	@SerializedName("CanForward")
	@FieldName("CanForward")
	private boolean CanForward;
	public boolean isCanForward() {
		return CanForward;
	}
	public void setCanForward(boolean CanForward) {
		this.CanForward = CanForward;
	}

	@SerializedName("ApprovalLevelId")
	@FieldName("ApprovalLevelId")
	private UUID ApprovalLevelId;
	public UUID getApprovalLevelId() {
		return ApprovalLevelId;
	}
	public void setApprovalLevelId(UUID ApprovalLevelId) {
		this.ApprovalLevelId = ApprovalLevelId;
	}

	@SerializedName("WorkflowType")
	@FieldName("WorkflowType")
	private int WorkflowType;
	public int getWorkflowType() {
		return WorkflowType;
	}
	public void setWorkflowType(int WorkflowType) {
		this.WorkflowType = WorkflowType;
	}

	@SerializedName("StatusName")
	@FieldName("StatusName")
	private String StatusName;
	public String getStatusName() {
		return StatusName;
	}
	public void setStatusName(String StatusName) {
		this.StatusName = StatusName;
	}

	@SerializedName("RejectRemarks")
	@FieldName("RejectRemarks")
	private String RejectRemarks;
	public String getRejectRemarks() {
		return RejectRemarks;
	}
	public void setRejectRemarks(String RejectRemarks) {
		this.RejectRemarks = RejectRemarks;
	}

	@SerializedName("Associate")
	@FieldName("Associate")
	private String Associate;
	public String getAssociate() {
		return Associate;
	}
	public void setAssociate(String Associate) {
		this.Associate = Associate;
	}

	@SerializedName("NO_OverTime")
	@FieldName("NO_OverTime")
	private int NO_OverTime;
	public int getNO_OverTime() {
		return NO_OverTime;
	}
	public void setNO_OverTime(int NO_OverTime) {
		this.NO_OverTime = NO_OverTime;
	}

	@SerializedName("IsRequestRemarksMandatory")
	@FieldName("IsRequestRemarksMandatory")
	private boolean IsRequestRemarksMandatory;
	public boolean isRequestRemarksMandatory() {
		return IsRequestRemarksMandatory;
	}
	public void setRequestRemarksMandatory(boolean IsRequestRemarksMandatory) {
		this.IsRequestRemarksMandatory = IsRequestRemarksMandatory;
	}

	@SerializedName("EntryType")
	@FieldName("EntryType")
	private int EntryType;
	public int getEntryType() {
		return EntryType;
	}
	public void setEntryType(int EntryType) {
		this.EntryType = EntryType;
	}

	@SerializedName("AssociateCode")
	@FieldName("AssociateCode")
	private String AssociateCode;
	public String getAssociateCode() {
		return AssociateCode;
	}
	public void setAssociateCode(String AssociateCode) {
		this.AssociateCode = AssociateCode;
	}

	@SerializedName("AssociateName")
	@FieldName("AssociateName")
	private String AssociateName;
	public String getAssociateName() {
		return AssociateName;
	}
	public void setAssociateName(String AssociateName) {
		this.AssociateName = AssociateName;
	}

	/**
	 * No request-data payload is exposed by this class.
	 */
	@Override
	public String getRequestDataModel() {
		return null;
	}

	@Override
	public int getItemTypeId() {
		return 31;
	}

	@Override
	public void onDismiss() {

	}
	/**
	 * Fixed title; the context is not used.
	 */
	@Override
	public String getHeader(Context context) {
		return "Excess Time";
	}
	@Override
	public String getSubHeader() {
		return "";
	}
	@Override
	public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent, final CardDismissal cardDismissal) {

		// With a non-null parent, inflate attaches the layout to parent and returns parent, so
		// later lookups on view search the whole parent.
		View view = inflater.inflate(R.layout.sub_excesstime_approval, parent);

		// Reloads the stored copy of this request by its server id. The approve and reject
		// handlers act on that copy, not on this instance. If the query throws, the copy stays
		// null and the error is only logged.
		TableHelper<ApiExcessTimeApproval> excessTimeDatabase = WalletDatabase.getHelper(context).getTableHelper(ApiExcessTimeApproval.class);

		ApiExcessTimeApproval excessTime = null;
		try {
			SQLiteDatabase db = excessTimeDatabase.getReadableDatabase();
			excessTime = excessTimeDatabase.getItem(db, "ExcessTimeApprovalId = ?", new String[]{String.valueOf(getExcessTimeApprovalId())}, null);
			db.close();
		} catch (Exception ex) {
			Log.e("ExcessTimeException", ex.getMessage());
		} finally {
			// The helper is closed in the finally block whether or not the query succeeded.
			excessTimeDatabase.close();
		}

		// The card content comes from this instance's blocks, not from the reloaded copy.
		final List<ApiBlocks> apiBlockDataList= getBlockData();
		final ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);

		// A null or whitespace-only name is shown as empty text rather than left at the layout
		// default.
		if (StringUtil.isNullOrWhitespace(getAssociateName())){
			viewHolderMap.getTextView(R.id.textEmpName).setText("");
		}else{
			viewHolderMap.getTextView(R.id.textEmpName).setText(getAssociateName());
		}

		// The layouts are found again for each block, but they are the same two views. Rows from
		// every block therefore pile up in block order, with excess times in one list and
		// conversions in the other.
		for (final ApiBlocks blocks : apiBlockDataList) {
			List<ApiExcessTime> excessTimeList = blocks.getExcessTime();
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.excessTimeLayout);
			for (ApiExcessTime data : excessTimeList) {

				// The cast requires context to be an Activity; any other context throws
				// ClassCastException here.
				View convertedDataView = ((Activity) context).getLayoutInflater().inflate(R.layout.excess_time_data, null);

				TextView entryDate = (TextView) convertedDataView.findViewById(R.id.entryDate);
				TextView dayType = (TextView) convertedDataView.findViewById(R.id.dayType);

				// Row text is the formatted entry date, then " - ", then the requested minutes as
				// hours and minutes.
				entryDate.setText(DateTimeHelper.DATE_FORMAT.format(data.getEntryDate())
						+ " - " + DateTimeHelper.formatHoursAndMinutes(data.getExcessTimeRequestMins()));
				dayType.setText(data.getDayType());
				linearLayout.addView(convertedDataView);
			}

			List<ApiConversion> apiConversionList = blocks.getConversion();
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.conversionLayout);

			for (ApiConversion apiConversion : apiConversionList) {

				View convertedDataView = ((Activity) context).getLayoutInflater().inflate(R.layout.excess_time_conversion, null);

				TextView eventTypeTextView = (TextView) convertedDataView.findViewById(R.id.eventType);
				String eventType = "";
				String day = "";
				// Label rule: a non-null event type id wins and is resolved to its event name.
				// Otherwise a non-empty overtime id gives "Overtime". Otherwise the label stays
				// empty.
				if (apiConversion.getEventTypeId() != null) {
					AttendanceEventService attendanceEventService = new AttendanceEventService(context);
					ApiAttendanceEventType eventBean = attendanceEventService.getAttendanceEventType(apiConversion.getEventTypeId().toString());
					eventType = eventBean.getEventName();
				} else if(!StringUtil.isNullOrEmpty(apiConversion.getOverTimeId())) {
					eventType = "Overtime";
				}

				// Amount rule: an hourly conversion with non-zero used minutes shows hours. If
				// that fails, non-zero used days show days. Otherwise only the label is shown.
				// Example: hourly with 0 used minutes and 1.5 used days takes the second branch
				// and gives "Leave - 1.5Day(s)", with no space before the unit.
				if (apiConversion.isHourly() && apiConversion.getUsedMins() != 0) {
					String usedMins = DateTimeHelper.formatHoursAndMinutes(apiConversion.getUsedMins());
					day = "Hour(s)";
					eventTypeTextView.setText(eventType + " - " + usedMins + day);
				} else if (apiConversion.getUsedDays().doubleValue() != 0.0) {
					day = "Day(s)";
					eventTypeTextView.setText(eventType + " - " + apiConversion.getUsedDays() + day);
				} else {
					eventTypeTextView.setText(eventType);
				}

				layout.addView(convertedDataView);
			}
		}

		// The Associate value appears as "Entry By" only when it is non-empty; otherwise the line
		// is removed from the layout.
		if (StringUtil.isNullOrEmpty(getAssociate())){
			viewHolderMap.getTextView(R.id.textEntryBy).setVisibility(View.GONE);
		}else{
			viewHolderMap.getTextView(R.id.textEntryBy).setVisibility(View.VISIBLE);
			viewHolderMap.getTextView(R.id.textEntryBy).setText("Entry By: " + getAssociate());
		}
		// The reason line is always hidden on this card.
		viewHolderMap.getTextView(R.id.textReason).setVisibility(View.GONE);

		// The approve button is always shown. When forwarding is allowed, its icon becomes a reply
		// icon and the click forwards instead of approving.
		viewHolderMap.getView(R.id.buttonApprove).setVisibility(View.VISIBLE);
		if (isCanForward()){
			ImageView imageView = (ImageView) viewHolderMap.getView(R.id.approvalIcon);
			imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_reply_black_24dp));
		}

		// Final copy so the anonymous listeners can capture it; both listeners pass the reloaded
		// record, which is null if the lookup failed.
		final ApiExcessTimeApproval finalExcessTime = excessTime;
		viewHolderMap.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether to forward or approve is read at click time from this instance's
				// CanForward flag.
				if (isCanForward()){
					ApprovalUtils.onApprove(context, finalExcessTime, EventRequestStatusEnum.FORWARDED,
							"ExcessTime",
							cardDismissal);
				}else{
					ApprovalUtils.onApprove(context, finalExcessTime, EventRequestStatusEnum.APPROVED,
							"ExcessTime",
							cardDismissal);
				}
			}
		});
		// Reject always sends the REJECTED status, whatever the forwarding flag.
		viewHolderMap.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApprovalUtils.onReject(context, finalExcessTime,
						EventRequestStatusEnum.REJECTED,
						"ExcessTime",
						cardDismissal);
			}
		});
		return view;
	}

	@Override
	public View getFooter(Context context, ViewGroup parent) {
		return null;
	}

	@Override
	public void onClick(Context context) {

	}

	@Override
	public int getViewId() {
		return 0;
	}
	@Override
	public void mailWish(Context context, CardDismissal cardDismissal) {

	}

	/**
	 * Runs before the row is written, with the same database, so the lookup still sees the
	 * previous state. Nothing is flagged until the first manual sync has completed, and this early
	 * return also leaves isNotification as it was. Next, the user must have the approval menu. A
	 * null lookup result then means the request is new, and it is flagged only if manager
	 * notifications are enabled.
	 */
	@Override
	public void onBeforeSave(Context context, IDatabaseHelper<ApiExcessTimeApproval> helper, SQLiteDatabase db) {
		boolean isFirstSyncDone = ManualSync.firstSyncDone(context);
		if (!isFirstSyncDone) return;

		isNotification = false;
		boolean isHasApprovalMenuId = SettingsFragment.isHasApprovalMenuId(context);
		if (!isHasApprovalMenuId)
			return;

		IExcessTime apiExcessTime = helper.getItem(db, "ExcessTimeApprovalId = ?", new String[]{String.valueOf(getExcessTimeApprovalId())}, null);

		boolean isMgrNotificationEnabled = SettingsFragment.isMgrNotificationEnabled(context);
		if (apiExcessTime == null && isMgrNotificationEnabled) {
			isNotification = true;
		}
	}

	/**
	 * Depends on onBeforeSave having set the flag on this same instance earlier in the save.
	 */
	@Override
	public void onChanged(Context context, IDatabaseHelper<ApiExcessTimeApproval> helper, SQLiteDatabase db) {
		if (isNotification){
			showNotification(context, db);
		}
	}

	/**
	 * Takes the category from the first conversion of the first block only, and shows nothing unless
	 * there is at least one of each. Any non-null OverTimeId, even an empty one, means OverTime; otherwise the event
	 * type is looked up by getTypeId. The notification id is the local _id. No notification is
	 * shown when AssociateName is null.
	 */
	public void showNotification(Context context, SQLiteDatabase db) {
		List<ApiBlocks> blockData = getBlockData();
		if (blockData.isEmpty() || blockData.get(0).getConversion().isEmpty()) return;
		ApiConversion conversion = blockData.get(0).getConversion().get(0);
		String category = "";
		if (conversion.getOverTimeId() != null) {
			category = "OverTime";
		} else {
			AttendanceEventService attendanceEventService = new AttendanceEventService(context);
			TableHelper<ApiAttendanceEventType> helper = attendanceEventService.getApiAttendanceEventDatabase();
			// Here the event type is looked up by the conversion's type id and the category name
			// is used, while getBody uses the event type id and the event name.
			ApiAttendanceEventType apiAttendanceEventType = helper.getItem(helper.getReadableDatabase(), "EventTypeId = ?", new String[]{conversion.getTypeId()}, null);
			category = apiAttendanceEventType.getCategoryName();
		}
		if (getAssociateName() != null) {
			// The final argument joins category and name with no separator; for example, category
			// "OverTime" and name "Lee" give "OverTimeLee".
			NotificationHelper.showNotification(context,
					get_id(),
					category,
					"crystal.mobile.wallet.action.SUB_REGULARIZATION_APPROVED",
					"ExcessTime Request", getAssociateName() + " requested Excess Time",
					category + getAssociateName());
		}
	}
}
