/*
 * A base fragment for a month calendar of per-day aggregate attendance records. On each page
 * change it computes a date window and asks the subclass to load it. Results come back through
 * onSuccess, which caches each record by date in the CalendarView and redraws. onResume reloads
 * the page and, when a refresh is due and the network is up, runs the subclass's refresh tasks
 * through ManualSync. The sync callbacks hide progress, clear the calendar cache and update the
 * last-sync label. Subclasses supply the legends, the last-sync date, the loading and the dialogs,
 * and can use drawText and drawSubText to paint labels inside day cells.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.format.DateUtils;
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
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.ApiAggregateData;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractAggregateDataFragment extends Fragment implements OnDayListener,
        CalendarView.OnPageChangeListener, RequestListener<List<IAggregateData>>,
        OnCalendarDrawListener {
    public static final IAggregateData NULL_VALUE = new ApiAggregateData();
    /**
     * A saved-state key. The value "1" selects the subordinate layout in onCreateView, and a
     * missing key or any other value gives the default layout.
     */
    public static final String LOAD_SUBORDINATE_TEMPLATE = "To Distinguish b/w my and subordiante view templates";
    protected CalendarView calendarView;
    /**
     * Reset on each page change and set by onSuccess or onError. If loadPageData delivers its
     * result before returning, onPageChange sees true and skips the progress dialog.
     */
    protected boolean requestCompleted = false;
    protected ProgressDialog progressDialog;
    protected TextView textLastSync;
    protected TextView textEmployee;
    protected TextPaint mTextPaint;
    protected Rect textRect;
    protected TextPaint mFHTextPaint;
    protected TextPaint mSHTextPaint;
    /**
     * Pixels per dp on this display, computed in onCreateView. The drawing margins are multiples
     * of it; for example, at density 2.0 it is 2.0 px.
     */
    protected float oneDP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh and help items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs calendarView from onCreateView, and reloads the visible page every time the
        // fragment resumes.
        onPageChange(calendarView.getCalendar());
        Date lastSync = getLastSyncDate();

        fillLastSync();

        // A refresh starts only when DateTimeHelper reports one is due for a one-hour interval and
        // the network is available. Otherwise only the cached data and the label are shown.
        if (DateTimeHelper.isManualRefreshRequired(lastSync, DateUtils.HOUR_IN_MILLIS)
                && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The help item is removed only for null legends. An empty array keeps the item, but then
        // showLegends shows nothing.
        if (getLegends() == null)
            menu.removeItem(R.id.action_help);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both checks run independently, and the method returns super's result even when it
        // handled the item.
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
            LegendAdapter legendAdapter = new LegendAdapter();
            legendAdapter.showLegend(this.getActivity(), legends);
        }
    }

    protected abstract LegendAdapter.LegendItem[] getLegends();

    protected void onRefreshClicked() {
        // The tasks get the application context rather than the activity.
        final Context context = getActivity().getApplicationContext();
        // Both callbacks go to private handlers, which do nothing once the fragment is detached.
        ManualSync callback = new ManualSync(getActivity()) {

            @Override
            protected void syncFailed() {
                AbstractAggregateDataFragment.this.onSyncFailed();
            }

            @Override
            protected void syncCompleted() {
                AbstractAggregateDataFragment.this.onSyncCompleted();
            }
        };
        List<SyncTask> tasks = new ArrayList<SyncTask>();
        SyncTask[] task = getRefreshTask(context, callback);
        // A null task array means there is nothing to refresh, so no progress dialog is shown and
        // ManualSync never starts.
        if (task == null)
            return;

        tasks.addAll(Arrays.asList(task));
        // The dialog is shown before start so that the completion callbacks have a dialog to
        // dismiss.
        showProgress(getString(R.string.refreshing));
        callback.start(tasks);
    }

    protected abstract SyncTask[] getRefreshTask(Context context, ManualSync callback);

    private void onSyncCompleted() {
        // The sync can finish after the fragment is detached, and a null activity skips all UI
        // work.
        if (getActivity() == null)
            return;
        hideProgress();
        if (calendarView != null) {
            // Drops the day records that onSuccess cached.
            calendarView.clearCache();
        }
        fillLastSync();
    }

    private void onSyncFailed() {
        if (getActivity() == null)
            return;
        hideProgress();
        showToast(getString(R.string.unable_to_refresh));
    }

    private void showToast(String message) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        FragmentActivity activity = getActivity();
        if (activity != null)
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view;
        // On first creation savedInstanceState is null, so the default layout is used.
        String Flag = "0";
        if (savedInstanceState != null)
            Flag = savedInstanceState.getString(LOAD_SUBORDINATE_TEMPLATE, "0");
        if (Flag.equals("1")) {
            view = inflater.inflate(R.layout.calendar_sync_sub_layout, container, false);
        } else {
            view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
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
        // Hidden until a subclass calls showEmployeeName.
        textEmployee.setVisibility(View.GONE);
        return view;
    }

    /**
     * Needs the view from onCreateView, because textEmployee is null before that.
     */
    protected void showEmployeeName(String employeeName) {
        textEmployee.setText(employeeName);
        textEmployee.setVisibility(View.VISIBLE);
    }

    protected void hideLastSync() {
        textLastSync.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    protected abstract Date getLastSyncDate();

    private void fillLastSync() {

        // Null before onCreateView, for example when a sync completes early.
        if (textLastSync == null)
            return;
        Date lastSync = getLastSyncDate();
        if (lastSync == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
        }
    }

    @Override
    public void onDateClicked(Date date) {
        // Returns the record that onSuccess cached for that date, or null if that page's data has
        // not arrived.
        final IAggregateData aggregateData = (IAggregateData) calendarView.getCache(date);
        if (aggregateData != null) {
            aggregateData.getFirstInPunch();
        }

    }

    protected abstract AbstractDayTimeLogDialog getTimeLogDialog(IAggregateData aggregateData);

    protected void showTimeLogDialog(IAggregateData aggregateData) {

        // Subclasses must return a non-null dialog, because the result is used without the null
        // check that showDeviationDetails applies.
        getTimeLogDialog(aggregateData).showDialog(this);
    }

    protected void showDeviationDetails(IAggregateData aggregateData) {
        // The default factory returns null, so no deviation dialog appears unless a subclass
        // overrides it.
        AbstractDayDeviationDialog deviationDialog = createDayDeviationDialog(aggregateData);
        if (deviationDialog != null)
            deviationDialog.showDialog(this);
    }

    protected AbstractDayDeviationDialog createDayDeviationDialog(
            IAggregateData aggregateData) {
        return null;
    }

    protected AbstractAddEditDeviationRequestDialog createRequestDeviationDialog(
            IAggregateData aggregatedData) {
        return null;
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable calendarDayBackground, Date date, TextPaint paint, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public int getEventCount(Date date) {
        return -1;
    }

    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        return null;
    }

    @Override
    public void onPageChange(final Calendar currentMonth) {
        // Cleared before the new load, so a response for the previous page does not count for this
        // one.
        requestCompleted = false;
        Date fromDate = Helper.getCalendarViewFromDate(currentMonth);
        // This changes the passed Calendar in place. toDate is 42 days (six weeks) after the
        // Calendar's own time, not after fromDate.
        currentMonth.add(Calendar.DATE, 42);
        Date toDate = currentMonth.getTime();
        // Progress is shown only when loadPageData asks for it and no response has already set
        // requestCompleted.
        if (loadPageData(fromDate, toDate) && !requestCompleted) {
            // Page data is still being loaded, show progress
            showProgress();
        }

    }

    /**
     * Loads the data for the given date range.
     *
     * @return true when a progress indicator should be shown while the data loads
     */
    protected abstract boolean loadPageData(Date fromDate, Date toDate);

    @Override
    public void onSuccess(final String serviceId,
                          final List<IAggregateData> response) {

        // Guards against a late response after the fragment has detached.
        if (getActivity() == null)
            return;
        // sometimes webservice returns slowly, other month page is loaded
        // already
        requestCompleted = true;
        hideProgress();
        for (IAggregateData calendarData : response) {
            // Each record is cached under its own date, so it reaches the matching cell whichever
            // page is showing.
            calendarView.putCache(calendarData.getDate(), calendarData);
        }
        // Redraws the calendar so the newly cached records appear.
        calendarView.invalidate();
    }

    @Override
    public void onError(final String message, final int errorCode) {
        if (getActivity() == null)
            return;
        requestCompleted = true;
        hideProgress();
        // The error text is shown in a dialog with no title.
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Reports whether a dialog was visible, and always clears the reference so the next call
     * starts fresh.
     */
    public boolean hideProgress() {
        boolean shownBefore = false;
        if (progressDialog != null) {
            shownBefore = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        progressDialog = null;
        return shownBefore;
    }

    public ProgressDialog showProgress() {
        return showProgress(getString(R.string.loading), null);
    }

    public ProgressDialog showProgress(DialogInterface.OnCancelListener cancelListener) {
        return showProgress(getString(R.string.loading), cancelListener);
    }

    public ProgressDialog showProgress(String message) {
        return showProgress(message, null);
    }

    public ProgressDialog showProgress(String message,
                                       DialogInterface.OnCancelListener cancelListener) {
        // A visible dialog is dismissed before its reference is replaced by the new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // With no activity, no dialog is made and the previous reference is returned unchanged.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Indeterminate and cancelable, so back cancels the dialog, but the next line stops an
            // outside touch from doing so.
            progressDialog = ProgressDialog.show(activity, null, message, true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (cancelListener != null && progressDialog != null) {
            progressDialog.setOnCancelListener(cancelListener);
        }
        return progressDialog;

    }

    public boolean isActivityFinishing() {
        final FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    public void refresh() {
        if (calendarView != null) {
            calendarView.setCalendar(calendarView.getCalendar());
        }
    }

    public void drawText(Canvas canvas, Drawable calendarDayBackground, String text, int colorId) {
        // The margin is 5 dp. The text baseline sits three margins below the centre; for example,
        // with oneDP 2 that is centreY + 30, while drawSubText uses five margins (centreY + 50),
        // putting its line lower.
        int margin = (int) (oneDP * 5);
        Rect rect = calendarDayBackground.getBounds();

        Paint pBg = new Paint();
        pBg.setColor(colorId);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.white));
        // The size is 17 raw pixels and is not scaled by density.
        textPaint.setTextSize(17);
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        double startX = rect.left;
        double diff = rect.width();
        int startY = rect.centerY() + margin + margin + margin;
        // The background is anchored at the cell's right edge minus the text's bound width. For
        // example, with right edge 200 and width 30, textStart is 170.
        float textStart = rect.right - textRect.width();

        // Continuing that example with a measured width of 30, the band runs from 110 to 200
        // horizontally, and from the font's top to its bottom around the baseline vertically.
        Rect r = getTextBackgroundSize(textStart, startY, text, textPaint);
        canvas.drawRect(r, pBg);

        // The text starts a 5.5th of the cell width in from the left. For example, a cell 110 wide
        // gives left + 20, regardless of where the band lies.
        int textLeft = (int) (startX + (diff / 5.5));

        canvas.drawText(text, textLeft, startY, textPaint);
    }

    void drawSubText(Canvas canvas, Drawable calendarDayBackground, String text, int colorId) {
        int margin = (int) (oneDP * 5);
        Rect rect = calendarDayBackground.getBounds();

        Paint pBg = new Paint();
        pBg.setColor(colorId);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(17);
        textPaint.getTextBounds(text, 0, text.length(), textRect);

        double startX = rect.left;
        double diff = rect.width();
        // Five margins below the centre, two more than drawText, so the two labels do not overlap.
        int startY = rect.centerY() + margin * 5;
        float textStart = rect.right - textRect.width();

        Rect r = getTextBackgroundSize(textStart, startY, text, textPaint);
        canvas.drawRect(r, pBg);

        int textLeft = (int) (startX + (diff / 5.5));

        canvas.drawText(text, textLeft, startY, textPaint);
    }

    /**
     * Here "padding" is the measured text width, giving a band that reaches two widths left of x
     * and one width right of it.
     */
    private Rect getTextBackgroundSize(float x, float y, String text, TextPaint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float padding = textPaint.measureText(text);
        return new Rect((int) (x - (2 * padding)), (int) (y + fm.top), (int) (x + padding),
                (int) (y + fm.bottom));
    }

    /**
     * Picks the highest-priority row with HasAssociate = 1 that is not deleted, ignoring negative
     * priorities. If several rows share that priority, the first one returned is used. If no row
     * matches, a new model with the calendar flags enabled is returned instead.
     */
    public static CalendarSettingModel getCalendarSettingModel(Context context) {
        WalletDatabase db = WalletDatabase.getHelper(context);
        List<CalendarSettingModel> csList = db.getTableHelper(CalendarSettingModel.class).getList(
                "IsDeleted = 0 AND HasAssociate = 1 AND Priority=(Select MAX(Priority) from ApiCalendarSetting where Priority >= 0 AND IsDeleted = 0 AND HasAssociate = 1)",
                null, null, null);
        CalendarSettingModel mCalendarSettingModel;
        if (csList.size() > 0) {
            mCalendarSettingModel = csList.get(0);
        } else {
            mCalendarSettingModel = new CalendarSettingModel();
            mCalendarSettingModel.setCalendarEventDateOnDuty(true);
            mCalendarSettingModel.setCalendarEventDateOnDuty(true);
            mCalendarSettingModel.setCalendarEventDualRecord(true);
            mCalendarSettingModel.setCalendarEventEarlyExcessStay(true);
            mCalendarSettingModel.setCalendarEventEarlyGoing(true);
            mCalendarSettingModel.setCalendarEventEffectiveHours(true);
            mCalendarSettingModel.setCalendarEventExcessStay(true);
            mCalendarSettingModel.setCalendarEventHoliday(true);
            mCalendarSettingModel.setCalendarEventLate(true);
            mCalendarSettingModel.setCalendarEventLeave(true);
            mCalendarSettingModel.setCalendarEventNoPunch(true);
            mCalendarSettingModel.setCalendarEventOnDuty(true);
            mCalendarSettingModel.setCalendarEventPermission(true);
            mCalendarSettingModel.setCalendarEventPunch(true);
            mCalendarSettingModel.setCalendarEventRegularization(true);
            mCalendarSettingModel.setCalendarEventShift(true);
            mCalendarSettingModel.setCalendarEventShortFall(true);
            mCalendarSettingModel.setCalendarEventSinglePunch(true);
            mCalendarSettingModel.setCalendarEventTimeLogGeoApproval(true);
            mCalendarSettingModel.setCalendarEventTotalWorkHours(true);
            mCalendarSettingModel.setCalendarEventUnswipe(true);
            mCalendarSettingModel.setCalendarEventValidationCompleted(true);
            mCalendarSettingModel.setCalendarEventWeekoff(true);
            mCalendarSettingModel.setCalendarMonthAbsent(true);
            mCalendarSettingModel.setCalendarMonthEarlyGoing(true);
            mCalendarSettingModel.setCalendarMonthExcessStay(true);
            mCalendarSettingModel.setCalendarMonthLate(true);
            mCalendarSettingModel.setCalendarMonthLeave(true);
            mCalendarSettingModel.setCalendarMonthOnDuty(true);
            mCalendarSettingModel.setCalendarMonthPermission(true);
        }
        return mCalendarSettingModel;
    }

    public int getDays(Calendar cal) {

        // getActualMaximum works on a clone, so the caller's Calendar stays untouched. For
        // February in a leap year the method returns 29.
        Calendar clone = (Calendar) cal.clone();
        final int days = clone.getActualMaximum(Calendar.DAY_OF_MONTH);
        clone = null;
        return days;
    }

}
