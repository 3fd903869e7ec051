/*
 * Represents a poll as a dashboard card that is also a stored and synced table row. Sync fills the
 * fields from the server, and getBody renders a yes/no, agree/disagree or multiple-choice body
 * from them, with a pie chart during the result window. The radio listeners record the user's pick
 * in MySelection, and sendVote then sendPoll submit it, writing the server's returned PollingModel
 * back into the table. Notifications run across two hooks: onBeforeSave sets the non-stored
 * showNotification flag and marks the row notified, then onChanged posts a notification only if
 * that flag is true on the same instance.
 */
package crystal.mobile.wallet.eip.beans.cards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.PollingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.TableHelper;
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
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.eip.web.EIPCardApiWebService;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The class is registered for sync through the web service's "SyncPolling" method with syncEvery
 * set to 60 * 60 * 1000, which is 3,600,000. It is stored in the CardApiPolling table with an
 * auto-increment local id. The Module annotation turns default sync off.
 */
@Sync(webService = EIPCardApiWebService.class,
        methodName = "SyncPolling",
        syncID = "ApiPolling",
        syncEvery = 60 * 60 * 1000,
        isSecure = true,
        syncHelper = SyncHelper.class)
@Table(
        autoIncrementID = true,
        name = "CardApiPolling",
        version = 1,
        dataSet = WalletDatabase.class
)
@Module(
        moduleId = "0e00871c-84f2-4c00-998b-9d0e5917676b",
        defaultSync = false
)
public class ApiPolling extends AbstractDashboardCard implements IChangeListener<ApiPolling> {

    /**
     * $TYPE and TAG hold the same string; TAG is the tag for every CrystalLog call in this class.
     */
    public static final String $TYPE = "ApiPolling";
    public static final String TAG = "ApiPolling";

    /**
     * Local auto-increment row key. It has no SerializedName, so it is never filled from JSON, and
     * onChanged passes it to the notification helper as the notification id.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @IsID
    private int _id;

    /**
     * Server-side poll identifier. onBeforeSave looks up the stored row with "Id = ?" and the
     * UUID's string form, and sendPoll sends it with the vote.
     */
    @SerializedName("Id")
    @FieldName("Id")
    @IsSubID
    private UUID Id;

    @SerializedName("Description")
    @FieldName("Description")
    private String Description;

    @SerializedName("PollingStartDate")
    @FieldName("PollingStartDate")
    private Date PollingStartDate;

    @SerializedName("PollingEndDate")
    @FieldName("PollingEndDate")
    private Date PollingEndDate;

    @SerializedName("ResultStartDate")
    @FieldName("ResultStartDate")
    private Date ResultStartDate;

    @SerializedName("ResultEndDate")
    @FieldName("ResultEndDate")
    private Date ResultEndDate;

    @SerializedName("Active")
    @FieldName("Active")
    private Boolean Active;

    @SerializedName("Option1")
    @FieldName("Option1")
    private String Option1;

    @SerializedName("Option2")
    @FieldName("Option2")
    private String Option2;

    @SerializedName("Option3")
    @FieldName("Option3")
    private String Option3;

    @SerializedName("Option4")
    @FieldName("Option4")
    private String Option4;

    /**
     * Selects the layout in getBody and the notification style in onChanged. Both call equals on
     * it, so it must be non-null when either runs.
     */
    @SerializedName("PollingType")
    @FieldName("PollingType")
    private String PollingType; //YN, AD, MC

    /**
     * Gates the result chart in getBody. It is unboxed there, so it must be non-null for any of
     * the three poll types.
     */
    @SerializedName("ShowResult")
    @FieldName("ShowResult")
    private Boolean ShowResult;

    @SerializedName("ResultLoaded")
    @FieldName("ResultLoaded")
    private Boolean ResultLoaded;

    /**
     * The server's vote tallies per option. getBody treats a null count as 0 before summing.
     */
    @SerializedName("Option1Count")
    @FieldName("Option1Count")
    private Integer Option1Count;

    @SerializedName("Option2Count")
    @FieldName("Option2Count")
    private Integer Option2Count;

    @SerializedName("Option3Count")
    @FieldName("Option3Count")
    private Integer Option3Count;

    @SerializedName("Option4Count")
    @FieldName("Option4Count")
    private Integer Option4Count;

    /**
     * The radio listeners in getBody write this, and sendVote reads it. onBeforeSave and onChanged
     * treat both null and 0 as not yet voted.
     */
    @SerializedName("MySelection")
    @FieldName("MySelection")
    private Integer MySelection; //0 - not selected, otherwise the 1-based index of the chosen option

    @SerializedName("UnpolledCount")
    @FieldName("UnpolledCount")
    private Integer UnpolledCount;

    /**
     * Per-instance flag that is never stored. In this class only onBeforeSave sets it, and
     * onChanged reads it.
     */
    @NonDatabaseField
    public Boolean showNotification;

    /**
     * IsNotified and IsDismissed carry field version 9, so rows stored before that version can
     * hold null. Their getters map null to false.
     */
    @FieldVersion(version = 9)
    @FieldName("IsNotified")
    private Boolean IsNotified;

    @FieldVersion(version = 9)
    @FieldName("IsDismissed")
    private Boolean IsDismissed;

    public ApiPolling() {
    }

    public int get_id() {
        return _id;
    }

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getPollingStartDate() {
        return PollingStartDate;
    }

    public void setPollingStartDate(Date pollingStartDate) {
        PollingStartDate = pollingStartDate;
    }

    public Date getPollingEndDate() {
        return PollingEndDate;
    }

    public void setPollingEndDate(Date pollingEndDate) {
        PollingEndDate = pollingEndDate;
    }

    public Date getResultStartDate() {
        return ResultStartDate;
    }

    public void setResultStartDate(Date resultStartDate) {
        ResultStartDate = resultStartDate;
    }

    public Date getResultEndDate() {
        return ResultEndDate;
    }

    public void setResultEndDate(Date resultEndDate) {
        ResultEndDate = resultEndDate;
    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        Option4 = option4;
    }

    public String getPollingType() {
        return PollingType;
    }

    public void setPollingType(String pollingType) {
        PollingType = pollingType;
    }

    public Boolean getShowResult() {
        return ShowResult;
    }

    public void setShowResult(Boolean showResult) {
        ShowResult = showResult;
    }

    public Boolean getResultLoaded() {
        return ResultLoaded;
    }

    public void setResultLoaded(Boolean resultLoaded) {
        ResultLoaded = resultLoaded;
    }

    public Integer getOption1Count() {
        return Option1Count;
    }

    public void setOption1Count(Integer option1Count) {
        Option1Count = option1Count;
    }

    public Integer getOption2Count() {
        return Option2Count;
    }

    public void setOption2Count(Integer option2Count) {
        Option2Count = option2Count;
    }

    public Integer getOption3Count() {
        return Option3Count;
    }

    public void setOption3Count(Integer option3Count) {
        Option3Count = option3Count;
    }

    public Integer getOption4Count() {
        return Option4Count;
    }

    public void setOption4Count(Integer option4Count) {
        Option4Count = option4Count;
    }

    public Integer getMySelection() {
        return MySelection;
    }

    public void setMySelection(Integer mySelection) {
        MySelection = mySelection;
    }

    /**
     * The radio listeners pass int literals, and Java picks this overload over the Integer one
     * because an exact primitive match wins before boxing is tried.
     */
    public void setMySelection(int mySelection) {
        MySelection = mySelection;
    }

    public Integer getUnpolledCount() {
        return UnpolledCount;
    }

    public void setUnpolledCount(Integer unpolledCount) {
        UnpolledCount = unpolledCount;
    }

    /**
     * Null maps to false so callers can unbox the result directly in boolean tests.
     */
    public Boolean getIsNotified() {
        return IsNotified == null ? false : IsNotified;
    }

    public void setIsNotified(Boolean notified) {
        IsNotified = notified;
    }

    public Boolean getIsDismissed() {
        return IsDismissed == null ? false : IsDismissed;
    }

    public void setIsDismissed(Boolean dismissed) {
        IsDismissed = dismissed;
    }

    /**
     * Sends the chosen 1-based option for this poll's Id. On success it copies the returned
     * PollingModel field by field into a new ApiPolling and updates the table with it. _id,
     * ResultLoaded, IsNotified and IsDismissed are not set on that new object.
     */
    private void sendPoll(final Context context, int choice) {
        EIPApiDataService service = new EIPApiDataService(context);
        service.SendPollChoice(getId(), choice, new RequestListener<Object>() {

            @Override
            public void onSuccess(String url, Object response) {
                // The null check only guards the toast; the database helper below still uses the
                // same context.
                if (context != null) {
                    Util.showToast(context, "Vote Sent", Toast.LENGTH_SHORT);
                }
                // The helper is fetched before the try so the finally block can close it whether
                // the copy and update succeed or throw.
                TableHelper databaseHelper = WalletDatabase.getHelper(context).getTableHelper(ApiPolling.class);
                try {
                    // The response is cast to PollingModel. A failed cast or any other failure is
                    // logged and not rethrown, after the "Vote Sent" toast has already shown.
                    PollingModel pollingModel = (PollingModel) response;
                    ApiPolling apiPolling = new ApiPolling();
                    apiPolling.setId(pollingModel.getPollingId());
                    apiPolling.setMySelection(pollingModel.getMySelection());
                    apiPolling.setActive(pollingModel.getActive());
                    apiPolling.setDescription(pollingModel.getDescription());
                    apiPolling.setOption1(pollingModel.getOption1());
                    apiPolling.setOption2(pollingModel.getOption2());
                    apiPolling.setOption3(pollingModel.getOption3());
                    apiPolling.setOption4(pollingModel.getOption4());
                    apiPolling.setOption1Count(pollingModel.getOption1Count());
                    apiPolling.setOption2Count(pollingModel.getOption2Count());
                    apiPolling.setOption3Count(pollingModel.getOption3Count());
                    apiPolling.setOption4Count(pollingModel.getOption4Count());
                    apiPolling.setPollingStartDate(pollingModel.getPollingStartDate());
                    apiPolling.setPollingEndDate(pollingModel.getPollingEndDate());
                    // The model's type name maps to PollingType, and its not-polled count maps to
                    // UnpolledCount further down.
                    apiPolling.setPollingType(pollingModel.getPollingTypeName());
                    apiPolling.setShowResult(pollingModel.getShowResult());
                    apiPolling.setUnpolledCount(pollingModel.getNotPolledCount());
                    apiPolling.setResultEndDate(pollingModel.getResultEndDate());
                    apiPolling.setResultStartDate(pollingModel.getResultStartDate());
                    // The update passes null as its first argument and identifies the row from the
                    // object built above.
                    databaseHelper.update(null, apiPolling);
                } catch (Exception e) {
                    CrystalLog.e(TAG, "Response error: ", e);
                } finally {
                    databaseHelper.close();
                }
            }

            @Override
            public void onError(String error, int statusCode) {
                // The error text from the request is shown to the user as given; nothing is
                // written to the table on failure.
                if (context != null) {
                    Util.showToast(context, error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Builds the card body according to PollingType. The three branches share one shape: inflate
     * the layout, show the question, wire the radio listener, restore a saved choice, then draw
     * the result chart if the result window is open. Any other type returns null.
     */
    @Override
    public View getBody(final Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal dismissal) {
        if (getPollingType().equals("AD")) {
            View v = inflater.inflate(R.layout.eip_poll_agree_disagree, parent);
            TextView tvDescription = (TextView) v.findViewById(R.id.card_question);
            tvDescription.setText(getDescription());
            RadioGroup rgSelection = (RadioGroup) v.findViewById(R.id.rg_poll_selection);
            // The listener is installed before the saved choice is re-checked below, so restoring
            // it goes through the listener and writes the same value back into MySelection.
            rgSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.btn_agree) {
                        setMySelection(1);
                    } else if (checkedId == R.id.btn_disagree) {
                        setMySelection(2);
                    }
                }
            });
            // Null is tested first because comparing an Integer with an int literal unboxes it. A
            // stored 0 leaves the group unchecked.
            if (getMySelection() != null && getMySelection() != 0) {
                if (getMySelection() == 1) {
                    rgSelection.check(R.id.btn_agree);
                } else if (getMySelection() == 2) {
                    rgSelection.check(R.id.btn_disagree);
                }
            }
            // Results are shown only while today's value falls inside both result dates, inclusive
            // at each end. A result end equal to todayDate still passes because the test is >=.
            Date todayDate = DateTimeHelper.getTodayDate();
            boolean isResultDuration = false;
            // When ShowResult is true, both result dates are unboxed via getTime and must be
            // non-null. If ShowResult is false, the && short-circuits and the dates are never
            // read.
            if (getShowResult() && getResultStartDate().getTime() <= todayDate.getTime() && getResultEndDate().getTime() >= todayDate.getTime()){
                isResultDuration = true;
            }
            if(isResultDuration) {
                PieChart pieChart = (PieChart) v.findViewById(R.id.piechart);
                Description description = new Description();
                description.setEnabled(true);
                description.setText("Poll Result");
                pieChart.setDescription(description);

                // Only options 1 and 2 count for this two-choice type, with null read as 0.
                int option1Count = getOption1Count() == null ? 0 : getOption1Count();
                int option2Count = getOption2Count() == null ? 0 : getOption2Count();
                int totalCount = option1Count + option2Count;

                double percent1 = 0.0;
                double percent2 = 0.0;

                // With no votes at all, the chart is left as the layout defines it and no data is
                // set.
                if (totalCount != 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    pieChart.setUsePercentValues(true);
                    pieChart.setDrawHoleEnabled(true);
                    pieChart.setHoleColor(Color.WHITE);
                    pieChart.setTransparentCircleColor(Color.WHITE);
                    pieChart.setTransparentCircleAlpha(110);

                    // Raw counts are passed; the chart converts them to percentages
                    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
                    // percent1 stays 0.0, so each entry's value is the raw count. For counts 3 and
                    // 1, the total is 4 and the chart shows 75% and 25%.
                    entries.add(new PieEntry((float) (option1Count + percent1 / totalCount), "AGREE"));
                    entries.add(new PieEntry((float) (option2Count + percent2 / totalCount), "DIS-AGREE"));


                    PieDataSet dataSet = new PieDataSet(entries, "");

                    // Five library palettes are concatenated into one list, and the data set
                    // assigns colours from this list to entries in order.
                    ArrayList<Integer> colors = new ArrayList<Integer>();

                    for (int c : ColorTemplate.VORDIPLOM_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.JOYFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.COLORFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.LIBERTY_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.PASTEL_COLORS)
                        colors.add(c);

                    dataSet.setColors(colors);

                    PieData data = new PieData(dataSet);
                    // Together with setUsePercentValues(true), this formatter labels each slice
                    // with its share of the total as a percentage.
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(11f);
                    data.setValueTextColor(Color.WHITE);
                    pieChart.setData(data);
                    // Clears any highlighted slice, and invalidate makes the chart redraw with the
                    // new data.
                    pieChart.highlightValues(null);
                    pieChart.invalidate();
                }
            }
            return v;
        } else if (getPollingType().equals("YN")) {
            View v = inflater.inflate(R.layout.eip_poll_yes_no, parent);
            TextView tvDescription = (TextView) v.findViewById(R.id.card_question);
            tvDescription.setText(getDescription());
            RadioGroup rgSelection = (RadioGroup) v.findViewById(R.id.rg_poll_selection);
            rgSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.btn_yes) {
                        setMySelection(1);
                    } else if (checkedId == R.id.btn_no) {
                        setMySelection(2);
                    }
                }
            });
            if (getMySelection() != null && getMySelection() != 0) {
                if (getMySelection() == 1) {
                    rgSelection.check(R.id.btn_yes);
                } else if (getMySelection() == 2) {
                    rgSelection.check(R.id.btn_no);
                }
            }
            Date todayDate = DateTimeHelper.getTodayDate();
            boolean isResultDuration = false;
            if (getShowResult() && getResultStartDate().getTime() <= todayDate.getTime() && getResultEndDate().getTime() >= todayDate.getTime()) {
                isResultDuration = true;
            }
            if(isResultDuration) {
                PieChart pieChart = (PieChart) v.findViewById(R.id.piechart);
                Description description = new Description();
                description.setEnabled(true);
                description.setText("Poll Result");
                pieChart.setDescription(description);

                int option1Count = getOption1Count() == null ? 0 : getOption1Count();
                int option2Count = getOption2Count() == null ? 0 : getOption2Count();
                int totalCount = option1Count + option2Count;

                double percent1 = 0.0;
                double percent2 = 0.0;

                if (totalCount != 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    pieChart.setUsePercentValues(true);
                    pieChart.setDrawHoleEnabled(true);
                    pieChart.setHoleColor(Color.WHITE);
                    pieChart.setTransparentCircleColor(Color.WHITE);
                    pieChart.setTransparentCircleAlpha(110);

                    // Raw counts are passed; the chart converts them to percentages
                    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

                    entries.add(new PieEntry((float) (option1Count + percent1 / totalCount), "YES"));
                    entries.add(new PieEntry((float) (option2Count + percent2 / totalCount), "NO"));


                    PieDataSet dataSet = new PieDataSet(entries, "");

                    ArrayList<Integer> colors = new ArrayList<Integer>();

                    for (int c : ColorTemplate.VORDIPLOM_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.JOYFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.COLORFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.LIBERTY_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.PASTEL_COLORS)
                        colors.add(c);

                    dataSet.setColors(colors);

                    PieData data = new PieData(dataSet);
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(11f);
                    data.setValueTextColor(Color.WHITE);
                    pieChart.setData(data);
                    pieChart.highlightValues(null);
                    pieChart.invalidate();
                }
            }
            return v;
        } else if (getPollingType().equals("MC")) {
            View v = inflater.inflate(R.layout.eip_poll_multiple_choice, parent);
            TextView tvDescription = (TextView) v.findViewById(R.id.card_question);
            tvDescription.setText(getDescription());
            RadioGroup rgSelection = (RadioGroup) v.findViewById(R.id.rg_poll_selection);
            RadioButton btnFirst = (RadioButton) v.findViewById(R.id.btn_first);
            RadioButton btnSecond = (RadioButton) v.findViewById(R.id.btn_second);
            RadioButton btnThird = (RadioButton) v.findViewById(R.id.btn_third);
            RadioButton btnFourth = (RadioButton) v.findViewById(R.id.btn_fourth);
            // An option with null or empty text hides its button, so the user cannot pick it. A
            // stored MySelection pointing at it would still be checked below.
            if (!StringUtil.isNullOrEmpty(getOption1())) {
                btnFirst.setText(getOption1());
            } else {
                btnFirst.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(getOption2())) {
                btnSecond.setText(getOption2());
            } else {
                btnSecond.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(getOption3())) {
                btnThird.setText(getOption3());
            } else {
                btnThird.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(getOption4())) {
                btnFourth.setText(getOption4());
            } else {
                btnFourth.setVisibility(View.GONE);
            }
            // Button order maps to the 1-based option index stored in MySelection.
            rgSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.btn_first) {
                        setMySelection(1);
                    } else if (checkedId == R.id.btn_second) {
                        setMySelection(2);
                    } else if (checkedId == R.id.btn_third) {
                        setMySelection(3);
                    } else if (checkedId == R.id.btn_fourth) {
                        setMySelection(4);
                    }
                }
            });
            if (getMySelection() != null && getMySelection() != 0) {
                if (getMySelection() == 1) {
                    rgSelection.check(R.id.btn_first);
                } else if (getMySelection() == 2) {
                    rgSelection.check(R.id.btn_second);
                } else if (getMySelection() == 3) {
                    rgSelection.check(R.id.btn_third);
                } else if (getMySelection() == 4) {
                    rgSelection.check(R.id.btn_fourth);
                }
            }
            Date todayDate = DateTimeHelper.getTodayDate();
            boolean isResultDuration = false;
            if (getShowResult() && getResultStartDate().getTime() <= todayDate.getTime() && getResultEndDate().getTime() >= todayDate.getTime()) {
                isResultDuration = true;
            }
            if(isResultDuration) {
                PieChart pieChart = (PieChart) v.findViewById(R.id.piechart);
                Description description = new Description();
                description.setEnabled(true);
                description.setText("Poll Result");
                pieChart.setDescription(description);

                // All four tallies are summed, with null counted as 0. For counts 2, 1, 1 and 0
                // the total is 4, and the slices read 50%, 25%, 25% and 0%.
                int option1Count = getOption1Count() == null ? 0 : getOption1Count();
                int option2Count = getOption2Count() == null ? 0 : getOption2Count();
                int option3Count = getOption3Count() == null ? 0 : getOption3Count();
                int option4Count = getOption4Count() == null ? 0 : getOption4Count();
                int totalCount = option1Count + option2Count + option3Count + option4Count;

                double percent1 = 0.0, percent2 = 0.0, percent3 = 0.0, percent4 = 0.0;

                if (totalCount != 0) {
                    pieChart.setVisibility(View.VISIBLE);
                    pieChart.setUsePercentValues(true);
                    pieChart.setDrawHoleEnabled(true);
                    pieChart.setHoleColor(Color.WHITE);
                    pieChart.setTransparentCircleColor(Color.WHITE);
                    pieChart.setTransparentCircleAlpha(110);

                    // Raw counts are passed; the chart converts them to percentages
                    ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

                    // One entry is added for each of the four options whatever their text,
                    // labelled with the option text as stored.
                    entries.add(new PieEntry((float) (option1Count + percent1 / totalCount), getOption1()));
                    entries.add(new PieEntry((float) (option2Count + percent2 / totalCount), getOption2()));
                    entries.add(new PieEntry((float) (option3Count + percent3 / totalCount), getOption3()));
                    entries.add(new PieEntry((float) (option4Count + percent4 / totalCount), getOption4()));

                    PieDataSet dataSet = new PieDataSet(entries, "");

                    ArrayList<Integer> colors = new ArrayList<Integer>();

                    for (int c : ColorTemplate.VORDIPLOM_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.JOYFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.COLORFUL_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.LIBERTY_COLORS)
                        colors.add(c);

                    for (int c : ColorTemplate.PASTEL_COLORS)
                        colors.add(c);

                    dataSet.setColors(colors);

                    PieData data = new PieData(dataSet);
                    data.setValueFormatter(new PercentFormatter());
                    data.setValueTextSize(11f);
                    data.setValueTextColor(Color.WHITE);
                    pieChart.setData(data);
                    pieChart.highlightValues(null);
                    pieChart.invalidate();
                }
            }
            return v;
        }
        // Reached for any PollingType other than "AD", "YN" or "MC".
        return null;
    }

    /**
     * Inflates the shared dashboard footer, hides its forward arrow, and shows the poll's end date
     * through Util.DateFormat. The text is empty when no end date is set.
     */
    @Override
    public View getFooter(Context context, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dashboard_footer, parent);

        //TextView Declaration
        TextView text = (TextView) rootView.findViewById(R.id.tvFooter);
        AppCompatImageView forward = (AppCompatImageView) rootView.findViewById(R.id.forward);

        View footerLayout = rootView.findViewById(R.id.footer_layout);

        footerLayout.setVisibility(View.VISIBLE);
        forward.setVisibility(View.GONE);
        text.setText(getPollingEndDate() == null ? "" : "Poll ends on " + Util.DateFormat.format(getPollingEndDate()));
        return rootView;
    }

    @Override
    public String getHeader(Context context) {
        return "Vote";
    }

    @Override
    public String getSubHeader() {
        return "PT";
    }

    @Override
    public int getItemTypeId() {
        return 4;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public int getViewId() {
        return 0;
    }

    /**
     * The card's action hook submits the current selection through sendVote.
     */
    @Override
    public void mailWish(Context context, CardDismissal dismissal) {
        sendVote(context);
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Only a positive MySelection is sent. Null or 0 prompts the user to pick an option instead of
     * calling the service.
     */
    public void sendVote(Context context) {
        if (getMySelection() != null && getMySelection() > 0) {
            sendPoll(context, getMySelection());
        } else {
            if (context != null) {
                Util.showToast(context, "Select option", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Runs before a synced row is saved. Until the first manual sync is done it returns at once,
     * leaving showNotification as it was and IsNotified untouched, so the initial download raises
     * no notifications.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiPolling> helper, SQLiteDatabase db) {
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }
        // Reset first, so any path below that does not set it true, including a caught exception,
        // leaves it false.
        showNotification = false;
        boolean isShowNotifications = SettingsFragment.isEipShowNotificationEnabled(context);
        boolean shouldReceiveNotification = SettingsFragment.isEipPollingNotificationEnabled(context);
        // Both the general notification setting and the poll notification setting must be on for
        // any check to run.
        if (isShowNotifications && shouldReceiveNotification) {
            try {
                // getId().toString() runs inside the try, so a null Id is caught and only logged.
                ApiPolling pollingItem = helper.getItem(db, "Id = ?", new String[]{getId().toString()}, null);
                // If a stored row exists, its state decides, so an earlier IsNotified or
                // IsDismissed on it suppresses a repeat. A new poll is judged by the incoming
                // object instead.
                if (pollingItem != null) {
                    // A null or 0 MySelection counts as not yet voted. Active is unboxed and must
                    // be non-null.
                    if (pollingItem.getActive() && !pollingItem.getIsNotified() && !pollingItem.getIsDismissed()
                            && pollingItem.getPollingStartDate() != null && (pollingItem.getMySelection() == null || pollingItem.getMySelection() == 0)) {
                        showNotification = true;
                    }
                } else {
                    // Example: an incoming active poll that has a start date, is neither notified
                    // nor dismissed, and has MySelection 0 sets showNotification true.
                    if (getActive() && !getIsNotified() && !getIsDismissed()
                            && getPollingStartDate() != null && (getMySelection() == null || getMySelection() == 0)) {
                        showNotification = true;
                    }
                }
            } catch (Exception e) {
                CrystalLog.e(TAG, "Unable to retrieve from db");
            }
        }

        // Set on every pass that gets past the first-sync check, even when no notification is due.
        // The saved row is then stored as notified, and the next sync's stored-row check sees it.
        setIsNotified(true);
    }

    /**
     * Runs after the change is applied. It re-checks the incoming values on this instance. The
     * poll must also have a non-empty description and an end date that is null or not before
     * today's value.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiPolling> helper, SQLiteDatabase db) {
        if (showNotification != null && showNotification && getActive() && !getIsDismissed() && getPollingStartDate() != null && (getMySelection() == null || getMySelection() == 0)
                && !StringUtil.isNullOrEmpty(getDescription()) && (getPollingEndDate() == null || getPollingEndDate().getTime() >= DateTimeHelper.getTodayDate().getTime())) {
            // Only yes/no and agree/disagree polls post a notification, each with its own style
            // constant and button labels. A multiple-choice poll never does. The action string and
            // get_id() go to the notification helper for each.
            if (getPollingType().equals("YN")) {
                NotificationHelper.showPollNotification(context,get_id(), context.getString(R.string.eip), NotificationHelper.POLL_YES_NO,
                        "crystal.mobile.wallet.action.EIP_POLLING", context.getString(R.string.poll), getDescription(),
                        context.getString(R.string.poll), context.getString(R.string.yes), context.getString(R.string.no));
            } else if (getPollingType().equals("AD")) {
                NotificationHelper.showPollNotification(context,get_id(), context.getString(R.string.eip), NotificationHelper.POLL_AGREE_DISAGREE,
                        "crystal.mobile.wallet.action.EIP_POLLING", context.getString(R.string.poll), getDescription(),
                        context.getString(R.string.poll), context.getString(R.string.agree), context.getString(R.string.disagree));
            }
        }
    }
}
