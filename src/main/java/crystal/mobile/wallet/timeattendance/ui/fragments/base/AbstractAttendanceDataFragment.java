/*
 * Shows attendance records on a month calendar and keeps them fresh through a manual sync, leaving
 * the data source to subclasses (last sync date, refresh tasks, page loading, time log dialog,
 * legends). onCreateView inflates the layout and registers this fragment as the calendar's day,
 * draw and page listener; onResume then loads the visible page through onPageChange and starts a
 * refresh if the last sync is over an hour old. Page loads answer through onSuccess or onError,
 * which fill the calendar cache or report the error. A single shared progress dialog and the
 * requestCompleted flag tie the load and sync paths together, and the static helpers read the
 * employee row and enabled calendar settings from the local database.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.beans.TimeAttendance;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractAttendanceDataFragment extends Fragment implements
		OnDayListener, OnCalendarDrawListener,
		CalendarView.OnPageChangeListener, RequestListener<List<ITimeAttendance>> {

	protected CalendarView calendarView;
	protected TextView textLastSync;
	protected TextView textEmployee;
	protected ProgressDialog progressDialog;
	/**
	 * Cleared before loadPageData and set by onSuccess/onError, so a load that answers before
	 * loadPageData returns never shows a progress dialog.
	 */
	protected boolean requestCompleted = false;
	/**
	 * Paints kept for subclasses' draw callbacks; textRect is a scratch rectangle overwritten by
	 * every text-measuring call.
	 */
	protected TextPaint mTextPaint;
	protected TextPaint mFHTextPaint;
	protected TextPaint mSHTextPaint;
	protected Rect textRect;
	/**
	 * Pixels per density-independent pixel, set in onCreateView; on a 3x screen this is 3.0, so
	 * the 5*oneDP margins used below come to 15 pixels.
	 */
	protected float oneDP;

	protected abstract LegendAdapter.LegendItem[] getLegends();

	/**
	 * Used as a savedInstanceState key; only the value "1" selects the subordinate layout in
	 * onCreateView.
	 */
	public static final String LOAD_SUBORDINATE_TEMPLATE = "To Distinguish b/w my and subordiante view templates";

	/**
	 * Sentinel compared by reference (==) in subclass drawing code, so only this exact instance
	 * counts as "no record".
	 */
	public static final ITimeAttendance NULL_VALUE = new TimeAttendance(); // Template
																			// to
																			// identify
																			// event
																			// where
																			// no
																			// time-attendance
																			// exists

	public static List<String> getCalendarSettings(Context context) {
		// Returns the short names of enabled calendar settings for the stored employee's associate
		// id, or an empty list when there is no employee row or id; getEmployeeInfo runs up to
		// three times here, each time opening and closing its own database query.
		TableHelper<ApiCalendarSettings> calSettingsTableHelper = WalletDatabase
				.getHelper(context).getTableHelper(ApiCalendarSettings.class);
		List<ApiCalendarSettings> calSettingsList = new ArrayList<ApiCalendarSettings>();
		if (getEmployeeInfo(context) != null
				&& getEmployeeInfo(context).getAssociateId() != null) {
			// Both values are bound as strings, with IsEnabled matched against "1".
			calSettingsList = calSettingsTableHelper.getList(
					"AssociateId = ? AND IsEnabled = ?", new String[] {
							String.valueOf(getEmployeeInfo(context)
									.getAssociateId()),
							String.valueOf(1) }, null, null);

			List<String> calSettings = new ArrayList<String>();
			for (ApiCalendarSettings calSetting : calSettingsList) {
				calSettings.add(calSetting.getShortName());
			}
			return calSettings;
		}
		return new ArrayList<String>();
	}

	/**
	 * Returns the first ApiMyInfo row, or null when the table is empty or the query throws; the
	 * helper is closed in finally on every path, including the early return.
	 */
	public static ApiMyInfo getEmployeeInfo(Context context) {
		DataSetHelper<WalletDatabase> dbHelper = null;
		try {
			dbHelper = WalletDatabase.getHelper(context);
			TableHelper<ApiMyInfo> myInfoTableHelper = dbHelper
					.getTableHelper(ApiMyInfo.class);
			List<ApiMyInfo> myInfoList = myInfoTableHelper.getList(null, null,
					null, null);
			ApiMyInfo myInfo = null;

			if (myInfoList != null && myInfoList.size() >= 1) {
				myInfo = myInfoList.get(0);
			}
			return myInfo;
		} catch (Exception e) {
			CrystalLog.e(AbstractAttendanceDataFragment.class.getSimpleName(),
					"Error fetching MyInfo from db: " + e);
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return null;
	}

	protected abstract Date getLastSyncDate();

	protected abstract AttendanceTimeLogDialog getTimeLogDialog(
			ITimeAttendance attendance);

	protected abstract SyncTask[] getRefreshTask(Context context,
			ManualSync manualSync);

	protected abstract boolean loadPageData(Date fromValue, Date totime);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the refresh/help menu from onCreateOptionsMenu would never be requested.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the visible page every time the fragment resumes; calendarView must already
		// exist from onCreateView.
		onPageChange(calendarView.getCalendar());

		Date lastSyncDate = getLastSyncDate();
		fillLastSync();
		// 3600000 ms is one hour; the automatic refresh also needs a network connection.
		if (DateTimeHelper.isManualRefreshRequired(lastSyncDate,
				3600000L)
				&& NetworkHelper.isNetworkAvailable(getActivity())) {
			// if no sync in the last hour, perform manual sync
			onRefreshClicked();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// The help item is removed when no legends exist, so showLegends is reached only from a
		// fragment that supplies them.
		if (getLegends() == null) {
			menu.removeItem(R.id.action_help);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefreshClicked();
		}
		if (item.getItemId() == R.id.action_help) {
			showLegends();
		}
		return super.onOptionsItemSelected(item);
	}


	public void showLegends() {
		LegendAdapter.LegendItem[] legends = getLegends();
		if (legends != null && legends.length > 0) {
			new LegendAdapter().showLegend(getActivity(), legends);
		}
	}

	protected void onRefreshClicked() {
		// The refresh tasks get the application context, while ManualSync itself is built on the
		// activity.
		Context actContext = getActivity().getApplicationContext();

		final ManualSync manualSync = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				AbstractAttendanceDataFragment.this.onSyncFailed();
			}

			@Override
			protected void syncCompleted() {
				AbstractAttendanceDataFragment.this.onSyncCompleted();
			}
		};

		List<SyncTask> syncTasks = new ArrayList<SyncTask>();
		SyncTask[] refreshTasksNew = getRefreshTask(actContext, manualSync);
		// A null task array means nothing to refresh, so no progress dialog is shown and no sync
		// starts.
		if (refreshTasksNew == null) {
			return;
		}
		syncTasks.addAll(Arrays.asList(refreshTasksNew));

		showProgress(getString(R.string.refreshing));
		// ManualSync reports back through syncCompleted or syncFailed, which route to the private
		// handlers below and close the dialog opened just above.
		manualSync.start(syncTasks);
	}

	private void onSyncCompleted() {
		// Sync callbacks can arrive after the fragment is detached. getString and the views can't
		// be used without an activity, but the dialog still closes.
		if (getActivity() == null) {
			hideProgress();
			return;
		}
		hideProgress();
		if (calendarView != null) {
			// Drops cached attendance so newly synced records replace what the calendar held.
			calendarView.clearCache();
		}
		fillLastSync();
	}

	private void onSyncFailed() {
		if (getActivity() == null) {
			hideProgress();
			return;
		}
		hideProgress();
		showToast(getString(R.string.unable_to_refresh));
	}

	private void showToast(String message) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			Util.showToast(activity, message, Toast.LENGTH_SHORT);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Only a saved state carrying "1" under LOAD_SUBORDINATE_TEMPLATE inflates the subordinate
		// layout; any other or missing value gives the default one.
		if (savedInstanceState != null
				&& savedInstanceState
						.getString(LOAD_SUBORDINATE_TEMPLATE, "0").equals("1")) {
			view = inflater.inflate(R.layout.calendar_sync_sub_layout,
					container, false);
		} else {
			view = inflater.inflate(R.layout.calendar_sync_layout, container,
					false);
		}
		calendarView = (CalendarView) view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		mTextPaint = new TextPaint();
		mFHTextPaint = new TextPaint();
		mSHTextPaint = new TextPaint();
		textRect = new Rect();
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);

		textEmployee = (TextView) view.findViewById(R.id.textEmployee);
		// Stays hidden until a subclass calls showEmployeeName.
		textEmployee.setVisibility(View.GONE);

		return view;
	}

	protected void showEmployeeName(String employeeName) {
		textEmployee.setText(employeeName);
		textEmployee.setVisibility(View.VISIBLE);
	}

	protected void hideLastSync() {
		textLastSync.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void fillLastSync() {
		// Can be called before the view exists (for example by onSyncCompleted), hence the null
		// guard.
		if (textLastSync == null) {
			return;
		}

		Date lastSync = getLastSyncDate();
		if (lastSync == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
		}
	}

	@Override
	public void onDateClicked(Date date) {
		ITimeAttendance attendance = (ITimeAttendance) calendarView
				.getCache(date);
		if (attendance != null) {
			attendance.getFirstInPunch();
		}
	}

	protected void showTimeLogDialog(ITimeAttendance attendance) {
		// Assumes the subclass returns a non-null dialog for this record.
		getTimeLogDialog(attendance).showDialog(this);
	}

	@Override
	public void onPageChange(Calendar calendar) {
		requestCompleted = false;
		// toDate is 41 days after the passed calendar's own date (for example 1 March gives 11
		// April), and the caller's Calendar object is moved forward by that call.
		Date fromDate = Helper.getCalendarViewFromDate(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, 41);
		Date toDate = calendar.getTime();
		// loadPageData returns true when data must be fetched; the dialog appears only if no
		// answer has already arrived.
		boolean dataNeedsLoading = loadPageData(fromDate, toDate);
		if (dataNeedsLoading && !requestCompleted) {
			showProgress();
		}
	}

	@Override
	public void onSuccess(String key, List<ITimeAttendance> attendanceSummaryList) {
		// Callbacks arriving after the fragment is detached are ignored.
		if (getActivity() == null) {
			return;
		}
		requestCompleted = true;
		hideProgress();
		// Each record is cached under its attendance date; invalidate redraws the calendar so the
		// draw callbacks can read the cache.
		for (ITimeAttendance attendance : attendanceSummaryList) {
			calendarView.putCache(attendance.getAttendanceDate(), attendance);
		}
		calendarView.invalidate();
	}

	@Override
	public void onError(String requestUrl, int errorCode) {
		if (getActivity() == null) {
			return;
		}
		requestCompleted = true;
		hideProgress();
		// The request URL is shown as the dialog's message.
		DialogHelper.showDialog(getActivity(), null, requestUrl);
	}

	/**
	 * Reports whether a dialog was visible, and always clears the field so the next showProgress
	 * builds a new one.
	 */
	public boolean hideProgress() {
		boolean openDialogExists = false;
		if (progressDialog != null) {
			openDialogExists = progressDialog.isShowing();
			progressDialog.dismiss();
		}
		progressDialog = null;
		return openDialogExists;
	}

	public ProgressDialog showProgress() {
		return showProgress(getString(R.string.loading), null);
	}

	public ProgressDialog showProgress(DialogInterface.OnCancelListener onCancelListener) {
		return showProgress(getString(R.string.loading), onCancelListener);
	}

	public ProgressDialog showProgress(String message) {
		return showProgress(message, null);
	}

	public ProgressDialog showProgress(String message,
			DialogInterface.OnCancelListener onCancelListener) {
		// Any visible dialog is dismissed first, so at most one progress dialog is shown at a
		// time.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		final FragmentActivity activity = getActivity();
		if (activity != null) {
			// Indeterminate and cancelable with the back key, but outside touches don't cancel it;
			// no dialog is created while detached.
			progressDialog = ProgressDialog.show(activity, null, message, true,
					true);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if (onCancelListener != null && progressDialog != null) {
			progressDialog.setOnCancelListener(onCancelListener);
		}

		return progressDialog;
	}

	public boolean isActivityFinishing() {
		FragmentActivity activity = getActivity();
		return activity == null || activity.isFinishing();
	}

	public void refresh() {
		if (calendarView != null) {
			// Re-applies the view's current calendar; does nothing before the view exists.
			calendarView.setCalendar(calendarView.getCalendar());
		}
	}

	@Override
	public int getEventCount(Date date) {
		// -1 for every date; event counts are also switched off in onCreateView.
		return -1;
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable parentDrawable,
			Date date, TextPaint textPaint, int indX, int indY) {
		return false;
	}

	@Deprecated
	@Override
	public CalendarView.State getEventState(Date date) {
		return null;
	}

	public void drawText(Canvas canvas, Drawable drawable, String drawtStr,
			int backgroundColor) {
		// Draws white 18px text over a colored bar with its baseline four margins below the cell
		// centre; with oneDP 2, margin is 10 and the baseline sits at centerY + 40.
		int margin = (int) (5 * oneDP);
		Rect bounds = drawable.getBounds();

		Paint circlePaint = new Paint();
		circlePaint.setColor(backgroundColor);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setTextSize(18);

		textPaint.getTextBounds(drawtStr, 0, drawtStr.length(), this.textRect);

		canvas.drawRect(getTextBackgroundSize(
				bounds.right - this.textRect.width(),
				(bounds.centerY() + (margin * 2) + (margin * 1) + margin),
				drawtStr, textPaint), circlePaint);

		canvas.drawText(drawtStr,
				(int) (bounds.left + bounds.width() / 5.5),
				(bounds.centerY() + (margin * 2) + (margin * 1) + margin),
				textPaint);
	}

	public void drawSubText(Canvas canvas, Drawable drawable, String drawtStr,
			int backgroundColor) {
		// Same as drawText but one margin lower: with margin 10 the baseline is at centerY + 50.
		int margin = (int) (5 * oneDP);
		Rect bounds = drawable.getBounds();

		Paint circlePaint = new Paint();
		circlePaint.setColor(backgroundColor);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setTextSize(18);

		textPaint.getTextBounds(drawtStr, 0, drawtStr.length(), this.textRect);

		canvas.drawRect(
				getTextBackgroundSize(bounds.right - this.textRect.width(),
						(bounds.centerY() + (margin * 5)), drawtStr,
						textPaint), circlePaint);

		canvas.drawText(drawtStr, (int) (bounds.left + bounds.width() / 5.5),
				(bounds.centerY() + (margin * 5)), textPaint);
	}

	public void drawTopText(Canvas canvas, Drawable drawable, String drawtStr,
			int backgroundColor) {
		// Draws the text four margins above the cell centre and right-aligned two margins in from
		// the right edge, for example x = right - 20 - width when margin is 10.
		int margin = (int) (5 * oneDP);
		Rect bounds = drawable.getBounds();

		Paint circlePaint = new Paint();
		circlePaint.setColor(backgroundColor);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setTextSize(18);

		textPaint.getTextBounds(drawtStr, 0, drawtStr.length(), this.textRect);

		canvas.drawRect(getTextBackgroundSize(
				bounds.right - this.textRect.width(),
				(bounds.centerY() + (margin * -4)), drawtStr, textPaint),
				circlePaint);

		canvas.drawText(drawtStr,
				(int) (bounds.right - (margin * 2) - this.textRect.width()),
				(bounds.centerY() + (margin * -4)), textPaint);
	}

	private Rect getTextBackgroundSize(float x, float y, String text,
			TextPaint textPaint) {
		// Builds the bar from x - 2*width to x + width across and from the font's top to its
		// bottom around baseline y; for x 100 and width 20 that is left 60, right 120.
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(text);
		return new Rect((int) (x - textWidth * 2), (int) (y + fm.top),
				(int) (x + textWidth), (int) (y + fm.bottom));
	}

}
