/*
 * Builds a blood-pressure report from the readings passed in the Intent, shows it across four tab
 * fragments and, on request, writes it to a PDF and records the file for upload. onCreate reads
 * the readings, the measure table and the start-time text, then a background task runs
 * buildSession, computeBarRatios and fillPdfData in that order. buildSession splits the readings
 * into day and night by the day period, saves one report and four statistics per group, and fills
 * the shared reports and statistics lists that later steps read by fixed index. Only after that
 * does onPostExecute dismiss the wait dialog and show the first tab. The create button runs
 * PdfHelper on a separate thread; its finish callback shows the saved path, stores an
 * UploadFileTable row and broadcasts it, and onDestroy recycles the charts and nulls the shared
 * fields.
 */
package com.draralor.vitaphone.activity.measure;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.activeandroid.Model;
import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.fragment.BarChartFragment;
import com.draralor.vitaphone.activity.measure.fragment.DataSheetFragment;
import com.draralor.vitaphone.activity.measure.fragment.GeneralReportFragment;
import com.draralor.vitaphone.activity.measure.fragment.TrendChartFragment;
import com.draralor.vitaphone.base.BaseTitleActivity;
import com.draralor.vitaphone.bean.DeviceInfo;
import com.draralor.vitaphone.bean.DynamicDetailDateTable;
import com.draralor.vitaphone.bean.DynamicMeasureTable;
import com.draralor.vitaphone.bean.UploadFileTable;
import com.draralor.vitaphone.bean.UserInfo;
import com.draralor.vitaphone.dialog.EmptyDialog;
import com.draralor.vitaphone.model.MeasureData;
import com.draralor.vitaphone.model.MeasureSession;
import com.draralor.vitaphone.model.SelectionInfo;
import com.draralor.vitaphone.util.ActiveAndroidExclusion;
import com.draralor.vitaphone.util.DateUtil;
import com.draralor.vitaphone.util.DialogUtils;
import com.draralor.vitaphone.util.NetworkUtils;
import com.draralor.vitaphone.util.StatsUtils;
import com.draralor.vitaphone.views.BloodPressureChart;
import com.draralor.vitaphone.views.ChartImageGenerator;
import com.draralor.vitaphone.views.DayNightLegend;
import com.bravitec.app.support.Logger;
import com.pelveno.PdfDataBean;
import com.pelveno.PdfHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/***
 * 动态列表----打印报告
 * 
 */
public class PrintReportActivity extends BaseTitleActivity implements Handler.Callback, View.OnClickListener {

    private final String                             TAG             = PrintReportActivity.class.getSimpleName();
    private TextView                                 trendTab, barTab, dataTab, reportTab;
    private EmptyDialog                              dialog;
    private TextView                                 pathText;
    private String                                   pdfFileName;
    /**
     * Starts at -1 so that the first selectTab(0) from onPostExecute is never skipped as an
     * unchanged tab.
     */
    private int                                      currentTab      = -1;
    private List<Fragment>                           fragments;
    /**
     * detailList holds the kept readings from the "LIST" extra and deletedList those from
     * "LISTDELETE". Deleted readings only enter the valid-rate denominator and the uploaded JSON,
     * never the statistics.
     */
    private List<DynamicDetailDateTable>             detailList, deletedList;
    private DynamicMeasureTable                      measureTable;
    /**
     * startTimeText comes from the "TIME" extra and must read as "MM-dd HH:mm". averageMorningBp
     * parses it with that pattern, and saveAndBroadcastReport prefixes a year and parses it as
     * "yyyy-MM-dd HH:mm".
     */
    private String                                   uuid, startTimeText, reportTimeText;
    private UserInfo                                 userInfo;
    /**
     * periodStartMinutes and periodEndMinutes are the day-period bounds as minutes since midnight,
     * set by initTimes and read by buildSession; 08:00 becomes 480.
     */
    private long                                     startTimeMillis, stopTimeMillis, periodStartMinutes,
            periodEndMinutes;
    private List<DynamicDetailDateTable>             dayList, nightList;
    /**
     * After buildSession this holds twelve entries in groups of four (systolic, diastolic, heart
     * rate, the getAp value): indexes 0-3 are the whole record, 4-7 day and 8-11 night.
     * buildSession and fillPdfData read these fixed positions.
     */
    private List<DynamicMeasureStatistic>            statistics;
    /**
     * After buildSession this holds three reports: index 0 is the whole record, 1 is day and 2 is
     * night.
     */
    private List<DynamicMeasureReport>               reports;
    /**
     * Whole-record values set by addReport with timeType 0; they feed computeBarRatios and the
     * getters.
     */
    private int[]                                    sysValues, diaValues, hrValues;
    /**
     * patientId is set at the top of buildSession, before any addReport call copies it into a
     * report. periodStart and periodEnd are the "HH:mm" halves of the measure table's day period.
     */
    private String                                   patientId, periodStart, periodEnd;

    /**
     * 打印PDF的数据类
     */
    private PdfDataBean                              pdfData;
    /**
     * Passed to every ChartImageGenerator as the percentage-axis labels.
     */
    String[]                                         percentLabels   = { "100", "75", "50", "25" };

    /**
     * Each label list gives the 14 bounds of the 13 buckets that computeBarRatios fills for that
     * chart: systolic runs from 80 to 210, diastolic and heart rate from 50 to 180.
     */
    String[]                                         sysLabels       = { "80", "90", "100", "110", "120", "130", "140",
            "150", "160", "170", "180", "190", "200", "210" };
    String[]                                         diaLabels       = { "50", "60", "70", "80", "90", "100", "110",
            "120", "130", "140", "150", "160", "170", "180" };
    String[]                                         hrLabels        = { "50", "60", "70", "80", "90", "100", "110",
            "120", "130", "140", "150", "160", "170", "180" };

    /**
     * One entry per kept reading, built by buildSession for the trend chart image.
     */
    private List<SelectionInfo>                      selections      = new ArrayList<SelectionInfo>();
    /**
     * These 14 starting values are replaced by new 13-element arrays in computeBarRatios, which
     * runs before fillPdfData passes them to the bar charts.
     */
    private float[]                                  sysRatios       = { 0.025f, 0.108f, 0.215f, 0.055f, 0.055f,
            0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f };
    private float[]                                  diaRatios       = { 0.025f, 0.108f, 0.215f, 0.055f, 0.055f,
            0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f };
    private float[]                                  hrRatios        = { 0.025f, 0.108f, 0.215f, 0.055f, 0.055f,
            0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f, 0.055f };

    /**
     * session wraps measureData, the reports and the statistics; fillPdfData reads the
     * whole-record measure count from its first report.
     */
    private MeasureSession                           session;
    private MeasureData                              measureData;

    /**
     * Kept in fields so onDestroy can recycle them. barChartGenerator is reassigned for each bar
     * chart, so it ends up holding the last one made.
     */
    private BloodPressureChart                       trendChart;
    private ChartImageGenerator                      barChartGenerator;

    /**
     * 生成图表数据
     */
    private void buildSession() {
        // Reads userInfo, detailList and the period minutes, so onCreate must have set them first;
        // runs on the AsyncTask thread.
        patientId = userInfo.getPid() + "";
        for (int i = 0; i < detailList.size(); i++) {
            DynamicDetailDateTable detailDateTable = detailList.get(i);
            long time = detailDateTable.getSts();
            // Each timestamp is formatted to "HH:mm" and then turned into minutes by parseMinutes,
            // so seconds are dropped before the day/night test.
            String measureTime = DateUtil.formatDateTime(time, "HH:mm");
            // Minutes since midnight decide day or night. When the day period does not cross
            // midnight, start is inclusive and end exclusive: for 08:00-22:00 (480 to 1320), a
            // reading at 07:59 is night, 08:00 is day and 22:00 is night. When start is later than
            // end, the day period crosses midnight: readings at or after start or before end count
            // as day, and every other reading goes to night.
            if (periodStartMinutes > periodEndMinutes) {
                if (parseMinutes(measureTime) >= periodStartMinutes || parseMinutes(measureTime) < periodEndMinutes) {
                    dayList.add(detailDateTable);
                } else {
                    nightList.add(detailDateTable);
                }
            } else {
                if (parseMinutes(measureTime) >= periodStartMinutes && parseMinutes(measureTime) < periodEndMinutes) {
                    dayList.add(detailDateTable);
                } else {
                    nightList.add(detailDateTable);
                }
            }
        }

        // The order night, day, whole is required. Each addReport inserts at index 0 of reports
        // and statistics, leaving reports as [whole, day, night] and statistics as whole, day,
        // night groups. The whole-record call also sums the abnormal counts of reports 0 and 1,
        // which at that moment are day and night.
        addReport(nightList, 2);
        addReport(dayList, 1);
        addReport(detailList, 0);

        // Positions 4 and 5 are day systolic and diastolic, and 8 and 9 are the night ones,
        // following the order set by the three addReport calls.
        DynamicMeasureStatistic sysDayStatistic = statistics.get(4);
        DynamicMeasureStatistic sysNightStatistic = statistics.get(8);
        DynamicMeasureStatistic diaDayStatistic = statistics.get(5);
        DynamicMeasureStatistic diaNightStatistic = statistics.get(9);

        // MeasureData's setters are used as slots for the day-night comparisons. Start and end
        // index hold StatsUtils.difference of the average systolic and diastolic, min and max
        // value hold reductionRate of those averages, average and variance hold ratio of the
        // maxima, and deviation and weight hold ratioOrMinusOne of the minima. fillPdfData reads
        // min and max value back as the night decline rates.
        measureData = new MeasureData();
        measureData.setStartIndex(StatsUtils.difference(sysDayStatistic.getAveValue(), sysNightStatistic.getAveValue()));
        measureData.setEndIndex(StatsUtils.difference(diaDayStatistic.getAveValue(), diaNightStatistic.getAveValue()));

        measureData
                .setMinValue(StatsUtils.reductionRate(sysDayStatistic.getAveValue(), sysNightStatistic.getAveValue()));
        measureData.setMaxValue(StatsUtils.reductionRate(diaDayStatistic.getAveValue(), diaNightStatistic.getAveValue()));

        measureData.setAverage(StatsUtils.ratio(sysDayStatistic.getMaxValue(), sysNightStatistic.getMaxValue()));
        measureData.setVariance(StatsUtils.ratio(diaDayStatistic.getMaxValue(), diaNightStatistic.getMaxValue()));

        measureData.setDeviation(StatsUtils.ratioOrMinusOne(sysDayStatistic.getMinValue(), sysNightStatistic.getMinValue()));
        measureData.setWeight(StatsUtils.ratioOrMinusOne(diaDayStatistic.getMinValue(), diaNightStatistic.getMinValue()));

        session = new MeasureSession();
        session.setSummary(measureData);
        session.setReports(reports);
        session.setPoints(statistics);

        // SelectionInfo carries the reading values: count gets diastolic, typeId systolic, level
        // heart rate and label the "HH:mm" time. This list goes to BloodPressureChart in
        // fillPdfData.
        for (int i = 0; i < detailList.size(); i++) {
            SelectionInfo info = new SelectionInfo();
            info.setCount(detailList.get(i).getDia());
            info.setTypeId(detailList.get(i).getSys());
            info.setLevel(detailList.get(i).getHr());
            info.setLabel(DateUtil.formatDateTime(detailList.get(i).getSts(), "HH:mm"));
            selections.add(info);
        }
    }

    /**
     * 初始化时间变量
     */
    private void initTimes() {

        // Needs measureTable and pdfData already set, which onCreate does before calling this.
        startTimeMillis = measureTable.getStartTime();
        stopTimeMillis = measureTable.getStopTime();
        reportTimeText = startTimeText;
        String measureDayTime = DateUtil.formatDateTime(startTimeMillis, "yyyy/MM/dd");
        String measureHourTime = DateUtil.formatDateTime(startTimeMillis, "HH:mm");

        // The day period must look like "HH:mm-HH:mm": "08:00-22:00" gives periodStart "08:00"
        // (480 minutes) and periodEnd "22:00" (1320). A value without a dash throws
        // ArrayIndexOutOfBoundsException at periodTimes[1].
        String[] periodTimes = measureTable.getDperiod().split("-");
        periodEnd = periodTimes[1];
        periodStart = periodTimes[0];
        periodEndMinutes = parseMinutes(periodEnd);
        periodStartMinutes = parseMinutes(periodStart);

        pdfData.dateTime = measureDayTime + " " + measureHourTime;
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {

        // Fragments are looked up by the same "TAB"+index tags that selectTab adds them with, so
        // an attached fragment is reused rather than added twice. The list order 0-3 must match
        // the tab indexes used in onClick.
        TrendChartFragment trendChartFragment = (TrendChartFragment) getSupportFragmentManager().findFragmentByTag("TAB" + 0);
        if (trendChartFragment == null) {
            trendChartFragment = new TrendChartFragment();
        }
        BarChartFragment barChartFragment = (BarChartFragment) getSupportFragmentManager().findFragmentByTag("TAB" + 1);
        if (barChartFragment == null) {
            barChartFragment = new BarChartFragment();
        }
        DataSheetFragment dataSheetFragment = (DataSheetFragment) getSupportFragmentManager().findFragmentByTag("TAB" + 2);
        if (dataSheetFragment == null) {
            dataSheetFragment = new DataSheetFragment();
        }
        GeneralReportFragment generalReportFragment = (GeneralReportFragment) getSupportFragmentManager()
                .findFragmentByTag("TAB" + 3);
        if (generalReportFragment == null) {
            generalReportFragment = new GeneralReportFragment();
        }

        fragments = new ArrayList<Fragment>();
        fragments.add(trendChartFragment);
        fragments.add(barChartFragment);
        fragments.add(dataSheetFragment);
        fragments.add(generalReportFragment);

        // The working lists start empty here. onCreate then replaces detailList and deletedList
        // with the Intent extras, and buildSession fills the others.
        detailList = new ArrayList<DynamicDetailDateTable>();
        deletedList = new ArrayList<DynamicDetailDateTable>();
        dayList = new ArrayList<DynamicDetailDateTable>();
        nightList = new ArrayList<DynamicDetailDateTable>();
        statistics = new ArrayList<DynamicMeasureStatistic>();
        reports = new ArrayList<DynamicMeasureReport>();
    }

    private void initViews() {
        // Reads userInfo, so onCreate must fetch it before calling this.
        setCenterTitle(userInfo.getAccount() + getResources().getString(R.string.who_is_report));
        findViewById(R.id.btn_create).setOnClickListener(this);

        // The finish dialog is built once and reused; pathText is refilled each time a PDF is
        // saved.
        dialog = new EmptyDialog(this);
        dialog.setContentView(R.layout.dialog_print_report_finish);
        dialog.findContentViewById(R.id.iv_cancel).setOnClickListener(this);
        pathText = (TextView) dialog.findContentViewById(R.id.tv_path);
        dialog.findContentViewById(R.id.tv_finish).setOnClickListener(this);

        trendTab = (TextView) findViewById(R.id.tv_qushi);
        barTab = (TextView) findViewById(R.id.tv_zhuzhuang);
        dataTab = (TextView) findViewById(R.id.tv_shuju);
        reportTab = (TextView) findViewById(R.id.tv_zong);

        trendTab.setOnClickListener(this);
        barTab.setOnClickListener(this);
        dataTab.setOnClickListener(this);
        reportTab.setOnClickListener(this);
    }

    private void createPdf() {
        // The name is the start time as 14 digits, an underscore, six random characters from
        // NetworkUtils and ".pdf". It is kept in a field because the finish callback and
        // saveAndBroadcastReport build the displayed and stored paths from it.
        pdfFileName = DateUtil.formatDateTime(startTimeMillis, "yyyyMMddHHmmss") + "_" + NetworkUtils.generateRandomString(6)
                + ".pdf";

        // PdfHelper gets the save_user_report string, the user's pid and the file name joined with
        // '/', which is the same path later stored in the upload row.
        final PdfHelper printHelper = new PdfHelper(this,
                getResources().getString(R.string.save_user_report) + userInfo.getPid() + '/'
                        + pdfFileName);

        // printPdf runs on a plain thread, so the finish callback moves to the UI thread before
        // touching the dialog and its views. The record is saved and broadcast whether or not the
        // dialog is shown, unless onDestroy has already cleared the fields.
        printHelper.addPdfListener(new PdfHelper.PrintPdfFinish() {

            @Override
            public void onPrintPdfFinish(boolean flag, String fileName) {

                PrintReportActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissLoadingDialog();
                        if (userInfo == null) {
                            return;
                        }
                        if (dialog != null && !dialog.isShowing()) {

                            StringBuilder msg = new StringBuilder(
                                    getResources().getString(R.string.filepath));
                            msg.append(getString(R.string.save_user_report)).append(userInfo.getPid())
                                    .append('/').append('\n').append(pdfFileName);
                            pathText.setText(msg.toString());
                            dialog.show();
                        }
                        saveAndBroadcastReport();
                    }
                });
            }
        });
        // printPdf reads pdfData, so this expects fillPdfData to have finished in onCreate's
        // background task.
        new Thread(new Runnable() {

            @Override
            public void run() {

                printHelper.printPdf(pdfData);
            }
        }).start();
    }

    private void saveAndBroadcastReport() {
        // cpdfts records when the PDF row was created and is stored as a decimal string.
        long cpdfts = System.currentTimeMillis();
        String date = DateUtil.formatDateTime(cpdfts, "yyyy-MM-dd HH:mm").split(" ")[0];
        String[] dates = date.split("-");

        // Gson is built with ActiveAndroidExclusion over Model. The JSON lists the kept readings
        // followed by the deleted ones.
        Gson converter = new GsonBuilder().setExclusionStrategies(new ActiveAndroidExclusion(null, Model.class)).create();

        List<DynamicDetailDateTable> sendList = new ArrayList<DynamicDetailDateTable>();
        sendList.addAll(detailList);
        sendList.addAll(deletedList);
        String json = converter.toJson(sendList);
        String filePath = getResources().getString(R.string.save_user_report) + userInfo.getPid() + '/'
                + pdfFileName;
        // The row starts with isUploadSuccess 0 and copies the measure table's intervals, periods,
        // cid, data source and measure number alongside the file path and user.
        UploadFileTable uploadFile = new UploadFileTable();
        uploadFile.setFilePath(filePath);
        uploadFile.setIsUploadSuccess(0);
        uploadFile.setAccount(userInfo.getAccount());
        uploadFile.setMeaNum(measureTable.getMeaNumber());
        uploadFile.setType(UploadFileTable.DYNAMIC_REPORT);
        uploadFile.setUserId(userInfo.getPid() + "");
        uploadFile.setCpdfts(cpdfts + "");
        uploadFile.setStartTime(startTimeMillis);
        uploadFile.setStopTime(stopTimeMillis);
        uploadFile.setCid(measureTable.getCid());
        uploadFile.setDinterval(measureTable.getDinterval());
        uploadFile.setDperiod(measureTable.getDperiod());
        uploadFile.setNinterval(measureTable.getNinterval());
        uploadFile.setNperiod(measureTable.getNperiod());
        uploadFile.setDynamicJson(json);
        uploadFile.setDataSource(measureTable.getDataSource());
        // startTimeText has no year, so the start time's year is prefixed: text in "MM-dd HH:mm"
        // becomes "yyyy-MM-dd HH:mm" before parsing, and the result is stored as getuptime.
        String getuptime = DateUtil.formatDateTime(startTimeMillis, "yyyy");
        long gettupts = DateUtil.parseToMillis(getuptime + "-" + startTimeText, "yyyy-MM-dd HH:mm");
        uploadFile.setGetuptime(gettupts);

        // The row is saved first, then the same object is sent in the "TABLE" extra of an
        // "uploadReport" broadcast.
        UploadFileTable.saveOrUpdatePdf(uploadFile);

        Intent intent = new Intent();
        intent.setAction("uploadReport");
        intent.putExtra("TABLE", uploadFile);
        sendBroadcast(intent);
    }

    private void resetTabs() {
        // Greys every tab; onClick calls this and then highlights the chosen one.
        trendTab.setBackgroundResource(R.color.backgroud_grey);
        barTab.setBackgroundResource(R.color.backgroud_grey);
        dataTab.setBackgroundResource(R.color.backgroud_grey);
        reportTab.setBackgroundResource(R.color.backgroud_grey);

        trendTab.setTextColor(getResources().getColor(R.color.word_grey));
        barTab.setTextColor(getResources().getColor(R.color.word_grey));
        dataTab.setTextColor(getResources().getColor(R.color.word_grey));
        reportTab.setTextColor(getResources().getColor(R.color.word_grey));
    }

    /**
     * 计算比重
     */
    private void computeBarRatios() {
        // Each reading adds 100/len percent to the bucket that holds it, where len is the number
        // of whole-record readings. With four systolic values 85, 95, 95 and 250, bucket 0 gets
        // 25, bucket 1 gets 50 and 250 goes nowhere, so the buckets sum to 75. With no readings
        // the loops never run and every bucket stays 0.
        int len = sysValues.length;
        // Thirteen buckets per chart. Values outside the label range (below 80 or above 210 for
        // systolic, below 50 or above 180 for the others) are counted in len but land in no
        // bucket.
        sysRatios = new float[13];
        diaRatios = new float[13];
        hrRatios = new float[13];
        for (int i = 0; i < sysValues.length; i++) {
            // The first bucket is closed at both ends, [80, 90], and every later one excludes its
            // lower bound, so 90 lands in bucket 0 and 91 in bucket 1.
            if (sysValues[i] <= 90 && sysValues[i] >= 80) {
                sysRatios[0] += 100.0f / len;
            } else if (sysValues[i] > 90 && sysValues[i] <= 100) {
                sysRatios[1] += 100.0f / len;
            } else if (sysValues[i] > 100 && sysValues[i] <= 110) {
                sysRatios[2] += 100.0f / len;
            } else if (sysValues[i] > 110 && sysValues[i] <= 120) {
                sysRatios[3] += 100.0f / len;
            } else if (sysValues[i] > 120 && sysValues[i] <= 130) {
                sysRatios[4] += 100.0f / len;
            } else if (sysValues[i] > 130 && sysValues[i] <= 140) {
                sysRatios[5] += 100.0f / len;
            } else if (sysValues[i] > 140 && sysValues[i] <= 150) {
                sysRatios[6] += 100.0f / len;
            } else if (sysValues[i] > 150 && sysValues[i] <= 160) {
                sysRatios[7] += 100.0f / len;
            } else if (sysValues[i] > 160 && sysValues[i] <= 170) {
                sysRatios[8] += 100.0f / len;
            } else if (sysValues[i] > 170 && sysValues[i] <= 180) {
                sysRatios[9] += 100.0f / len;
            } else if (sysValues[i] > 180 && sysValues[i] <= 190) {
                sysRatios[10] += 100.0f / len;
            } else if (sysValues[i] > 190 && sysValues[i] <= 200) {
                sysRatios[11] += 100.0f / len;
            } else if (sysValues[i] > 200 && sysValues[i] <= 210) {
                sysRatios[12] += 100.0f / len;
            }

        }

        // Diastolic buckets start at [50, 60] and step by 10 up to (170, 180]. len is the systolic
        // length, which matches because all three arrays come from one list.
        for (int i = 0; i < diaValues.length; i++) {
            if (diaValues[i] <= 60 && diaValues[i] >= 50) {
                diaRatios[0] += 100.0f / len;
            } else if (diaValues[i] > 60 && diaValues[i] <= 70) {
                diaRatios[1] += 100.0f / len;
            } else if (diaValues[i] > 70 && diaValues[i] <= 80) {
                diaRatios[2] += 100.0f / len;
            } else if (diaValues[i] > 80 && diaValues[i] <= 90) {
                diaRatios[3] += 100.0f / len;
            } else if (diaValues[i] > 90 && diaValues[i] <= 100) {
                diaRatios[4] += 100.0f / len;
            } else if (diaValues[i] > 100 && diaValues[i] <= 110) {
                diaRatios[5] += 100.0f / len;
            } else if (diaValues[i] > 110 && diaValues[i] <= 120) {
                diaRatios[6] += 100.0f / len;
            } else if (diaValues[i] > 120 && diaValues[i] <= 130) {
                diaRatios[7] += 100.0f / len;
            } else if (diaValues[i] > 130 && diaValues[i] <= 140) {
                diaRatios[8] += 100.0f / len;
            } else if (diaValues[i] > 140 && diaValues[i] <= 150) {
                diaRatios[9] += 100.0f / len;
            } else if (diaValues[i] > 150 && diaValues[i] <= 160) {
                diaRatios[10] += 100.0f / len;
            } else if (diaValues[i] > 160 && diaValues[i] <= 170) {
                diaRatios[11] += 100.0f / len;
            } else if (diaValues[i] > 170 && diaValues[i] <= 180) {
                diaRatios[12] += 100.0f / len;
            }

        }

        // Heart-rate buckets use the same bounds as diastolic.
        for (int i = 0; i < hrValues.length; i++) {
            if (hrValues[i] <= 60 && hrValues[i] >= 50) {
                hrRatios[0] += 100.0f / len;
            } else if (hrValues[i] > 60 && hrValues[i] <= 70) {
                hrRatios[1] += 100.0f / len;
            } else if (hrValues[i] > 70 && hrValues[i] <= 80) {
                hrRatios[2] += 100.0f / len;
            } else if (hrValues[i] > 80 && hrValues[i] <= 90) {
                hrRatios[3] += 100.0f / len;
            } else if (hrValues[i] > 90 && hrValues[i] <= 100) {
                hrRatios[4] += 100.0f / len;
            } else if (hrValues[i] > 100 && hrValues[i] <= 110) {
                hrRatios[5] += 100.0f / len;
            } else if (hrValues[i] > 110 && hrValues[i] <= 120) {
                hrRatios[6] += 100.0f / len;
            } else if (hrValues[i] > 120 && hrValues[i] <= 130) {
                hrRatios[7] += 100.0f / len;
            } else if (hrValues[i] > 130 && hrValues[i] <= 140) {
                hrRatios[8] += 100.0f / len;
            } else if (hrValues[i] > 140 && hrValues[i] <= 150) {
                hrRatios[9] += 100.0f / len;
            } else if (hrValues[i] > 150 && hrValues[i] <= 160) {
                hrRatios[10] += 100.0f / len;
            } else if (hrValues[i] > 160 && hrValues[i] <= 170) {
                hrRatios[11] += 100.0f / len;
            } else if (hrValues[i] > 170 && hrValues[i] <= 180) {
                hrRatios[12] += 100.0f / len;
            }
        }
    }

    /**
     * Turns "HH:mm" into minutes since midnight: "22:30" gives 22*60+30 = 1350. Input without a
     * colon throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private long parseMinutes(String time) {
        String[] numbers = time.split(":");
        return Long.parseLong(numbers[0]) * 60 + Long.parseLong(numbers[1]);
    }

    /**
     * 填充数据 统计数据
     */
    private void addReport(List<DynamicDetailDateTable> list, int timeType) {

        // timeType 0 is the whole record, 1 is day and 2 is night. Each call saves one report and
        // four statistics and inserts them at index 0 of reports and statistics, so callers must
        // run night, then day, then whole.
        int listSize = list.size();

        int[] sysValues = new int[listSize];
        int[] diaValues = new int[listSize];
        int[] hrValues = new int[listSize];
        int[] apValues = new int[listSize];

        for (int i = 0; i < listSize; i++) {
            sysValues[i] = list.get(i).getSys();
            diaValues[i] = list.get(i).getDia();
            hrValues[i] = list.get(i).getHr();
            apValues[i] = list.get(i).getAp();
        }

        // Only the whole-record arrays are kept for the bar charts and getters; the day and night
        // arrays stay local.
        if (timeType == 0) {
            this.sysValues = sysValues;
            this.diaValues = diaValues;
            this.hrValues = hrValues;
        }

        DynamicMeasureReport dynamicMeasureReport = new DynamicMeasureReport();

        int sysAbnormalCount = 0, diaAbnormalCount = 0, hrAbnormalCount = 0;
        if (timeType == 0) {
            // The whole record's abnormal counts are not recounted: reports 0 and 1 are the day
            // and night reports added by the previous two calls, and their counts are summed.
            sysAbnormalCount = reports.get(0).getSysAbnormalCount() + reports.get(1).getSysAbnormalCount();
            diaAbnormalCount = reports.get(0).getDiaAbnormalCount() + reports.get(1).getDiaAbnormalCount();
            hrAbnormalCount = reports.get(0).getHrAbnormalCount() + reports.get(1).getHrAbnormalCount();
        } else if (timeType == 1) {// 白天
            // Day readings go through the countAbove135, countAbove85 and countAtLeast100
            // counters, and night readings through the 120, 70 and 90 ones. Changing either set
            // changes the loads and the whole-record counts built from them.
            sysAbnormalCount = StatsUtils.countAbove135(sysValues);
            diaAbnormalCount = StatsUtils.countAbove85(diaValues);
            hrAbnormalCount = StatsUtils.countAtLeast100(hrValues);
        } else if (timeType == 2) {// 夜晚
            sysAbnormalCount = StatsUtils.countAbove120(sysValues);
            diaAbnormalCount = StatsUtils.countAbove70(diaValues);
            hrAbnormalCount = StatsUtils.countAtLeast90(hrValues);
        }
        dynamicMeasureReport.setSysAbnormalCount(sysAbnormalCount);
        dynamicMeasureReport.setDiaAbnormalCount(diaAbnormalCount);
        dynamicMeasureReport.setHrAbnormalCount(hrAbnormalCount);

        dynamicMeasureReport.setUuid(uuid);
        dynamicMeasureReport.setPatientId(patientId);

        // Load is the abnormal share of readings: 10 abnormal systolic out of 40 gives 0.25. An
        // empty list is set to 0 so nothing is divided by zero.
        if (listSize <= 0) {
            dynamicMeasureReport.setDiaLoad(0.0f);
            dynamicMeasureReport.setSysLoad(0.0f);
        } else {
            dynamicMeasureReport.setDiaLoad(((float) diaAbnormalCount) / listSize);
            dynamicMeasureReport.setSysLoad(((float) sysAbnormalCount) / listSize);
        }
        dynamicMeasureReport.setTimeType(timeType);
        dynamicMeasureReport.setMeasureCount(listSize);
        // The report is saved before the statistics, which are linked to it through
        // setDynamicMeasureReport.
        DynamicMeasureReport.saveOrUpdate(dynamicMeasureReport);
        reports.add(0, dynamicMeasureReport);

        // An empty group still gets four zero statistics with times "0", so statistics always ends
        // with twelve entries and the fixed indexes used later stay valid. These are stored with
        // save() and carry no uuid.
        if (listSize == 0) {
            DynamicMeasureStatistic sysPoint = new DynamicMeasureStatistic();
            sysPoint.setMaxValue(0);
            sysPoint.setMinValue(0);
            sysPoint.setMaxTime("0");
            sysPoint.setMinTime("0");
            sysPoint.setAveValue(0);
            sysPoint.setDynamicMeasureReport(dynamicMeasureReport);
            sysPoint.setStandardDeviationValue(0);
            sysPoint.setValueType(0);
            sysPoint.save();

            DynamicMeasureStatistic diaPoint = new DynamicMeasureStatistic();
            diaPoint.setMaxValue(0);
            diaPoint.setMinValue(0);
            diaPoint.setMaxTime("0");
            diaPoint.setMinTime("0");
            diaPoint.setAveValue(0);
            diaPoint.setDynamicMeasureReport(dynamicMeasureReport);
            diaPoint.setStandardDeviationValue(0);
            diaPoint.setValueType(1);
            diaPoint.save();

            DynamicMeasureStatistic hrPoint = new DynamicMeasureStatistic();
            hrPoint.setMaxValue(0);
            hrPoint.setMinValue(0);
            hrPoint.setMaxTime("0");
            hrPoint.setMinTime("0");
            hrPoint.setAveValue(0);
            hrPoint.setDynamicMeasureReport(dynamicMeasureReport);
            hrPoint.setStandardDeviationValue(0);
            hrPoint.setValueType(2);
            hrPoint.save();

            DynamicMeasureStatistic apPoint = new DynamicMeasureStatistic();
            apPoint.setMaxValue(0);
            apPoint.setMinValue(0);
            apPoint.setMaxTime("0");
            apPoint.setMinTime("0");
            apPoint.setAveValue(0);
            apPoint.setDynamicMeasureReport(dynamicMeasureReport);
            apPoint.setStandardDeviationValue(0);
            apPoint.setValueType(3);
            apPoint.save();
            // Inserting ap, hr, dia and sys each at index 0 leaves this group ordered sys, dia,
            // hr, ap.
            statistics.add(0, apPoint);

            statistics.add(0, hrPoint);
            statistics.add(0, diaPoint);
            statistics.add(0, sysPoint);
        } else {
            DynamicMeasureStatistic sysPoint = new DynamicMeasureStatistic();

            // The value at the returned index is kept only when positive; otherwise the stored
            // value is 0 but the reading's time is still recorded. The same pattern repeats for
            // diastolic, heart rate and the getAp value.
            int sysMaxIndex = StatsUtils.indexOfMax(sysValues);

            int sysMinIndex = StatsUtils.indexOfMinPositive(sysValues);
            if (list.get(sysMaxIndex).getSys() > 0) {
                sysPoint.setMaxValue(list.get(sysMaxIndex).getSys());
                sysPoint.setMaxTime(DateUtil.formatDateTime(list.get(sysMaxIndex).getSts(), "yyyy/MM/dd HH:mm"));
            } else {
                sysPoint.setMaxTime(DateUtil.formatDateTime(list.get(sysMaxIndex).getSts(), "yyyy/MM/dd HH:mm"));
                sysPoint.setMaxValue(0);
            }

            if (list.get(sysMinIndex).getSys() > 0) {
                sysPoint.setMinValue(list.get(sysMinIndex).getSys());
                sysPoint.setMinTime(DateUtil.formatDateTime(list.get(sysMinIndex).getSts(), "yyyy/MM/dd HH:mm"));
            } else {
                sysPoint.setMinTime(DateUtil.formatDateTime(list.get(sysMinIndex).getSts(), "yyyy/MM/dd HH:mm"));
                sysPoint.setMinValue(0);
            }

            // The average comes from StatsUtils.averagePositive and is also the centre passed to
            // standardDeviation.
            int aveSys = StatsUtils.averagePositive(sysValues);
            sysPoint.setAveValue(aveSys);
            sysPoint.setDynamicMeasureReport(dynamicMeasureReport);
            sysPoint.setStandardDeviationValue(StatsUtils.standardDeviation(sysValues, aveSys));
            sysPoint.setValueType(0);
            sysPoint.setUuid(uuid);
            DynamicMeasureStatistic.saveOrUpdate(sysPoint);

            DynamicMeasureStatistic diaPoint = new DynamicMeasureStatistic();

            int indexDiaMax = StatsUtils.indexOfMax(diaValues);

            int indexDiaMin = StatsUtils.indexOfMinPositive(diaValues);
            if (list.get(indexDiaMax).getDia() > 0) {
                diaPoint.setMaxValue(list.get(indexDiaMax).getDia());
                diaPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexDiaMax).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                diaPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexDiaMax).getSts(), "yyyy/MM/dd HH:mm"));
                diaPoint.setMaxValue(0);
            }

            if (list.get(indexDiaMin).getDia() > 0) {
                diaPoint.setMinValue(list.get(indexDiaMin).getDia());
                diaPoint.setMinTime(DateUtil.formatDateTime(list.get(indexDiaMin).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                diaPoint.setMinTime(DateUtil.formatDateTime(list.get(indexDiaMin).getSts(), "yyyy/MM/dd HH:mm"));
                diaPoint.setMinValue(0);
            }

            diaPoint.setUuid(uuid);
            int aveDia = StatsUtils.averagePositive(diaValues);
            diaPoint.setAveValue(aveDia);
            diaPoint.setDynamicMeasureReport(dynamicMeasureReport);
            diaPoint.setStandardDeviationValue(StatsUtils.standardDeviation(diaValues, aveDia));
            diaPoint.setValueType(1);
            DynamicMeasureStatistic.saveOrUpdate(diaPoint);

            DynamicMeasureStatistic hrPoint = new DynamicMeasureStatistic();
            int indexHrMax = StatsUtils.indexOfMax(hrValues);

            int indexHrMin = StatsUtils.indexOfMinPositive(hrValues);
            if (list.get(indexHrMax).getHr() > 0) {
                hrPoint.setMaxValue(list.get(indexHrMax).getHr());
                hrPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexHrMax).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                hrPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexHrMax).getSts(), "yyyy/MM/dd HH:mm"));
                hrPoint.setMaxValue(0);
            }

            if (list.get(indexHrMin).getHr() > 0) {
                hrPoint.setMinValue(list.get(indexHrMin).getHr());
                hrPoint.setMinTime(DateUtil.formatDateTime(list.get(indexHrMin).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                hrPoint.setMinTime(DateUtil.formatDateTime(list.get(indexHrMin).getSts(), "yyyy/MM/dd HH:mm"));
                hrPoint.setMinValue(0);
            }

            int aveHr = StatsUtils.averagePositive(hrValues);
            hrPoint.setAveValue(aveHr);
            hrPoint.setDynamicMeasureReport(dynamicMeasureReport);
            hrPoint.setStandardDeviationValue(StatsUtils.standardDeviation(hrValues, aveHr));
            hrPoint.setValueType(2);
            hrPoint.setUuid(uuid);
            DynamicMeasureStatistic.saveOrUpdate(hrPoint);

            DynamicMeasureStatistic apPoint = new DynamicMeasureStatistic();
            int indexApMax = StatsUtils.indexOfMax(apValues);

            int indexApMin = StatsUtils.indexOfMinPositive(apValues);
            if (list.get(indexApMax).getAp() > 0) {
                apPoint.setMaxValue(list.get(indexApMax).getAp());
                apPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexApMax).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                apPoint.setMaxTime(DateUtil.formatDateTime(list.get(indexApMax).getSts(), "yyyy/MM/dd HH:mm"));
                apPoint.setMaxValue(0);
            }

            if (list.get(indexApMin).getAp() > 0) {
                apPoint.setMinValue(list.get(indexApMin).getAp());
                apPoint.setMinTime(DateUtil.formatDateTime(list.get(indexApMin).getSts(), "yyyy/MM/dd HH:mm"));
            } else {// 测量为0时,保存时间
                apPoint.setMinTime(DateUtil.formatDateTime(list.get(indexApMin).getSts(), "yyyy/MM/dd HH:mm"));
                apPoint.setMinValue(0);
            }

            int aveAp = StatsUtils.averagePositive(apValues);
            apPoint.setAveValue(aveAp);
            apPoint.setDynamicMeasureReport(dynamicMeasureReport);
            apPoint.setStandardDeviationValue(StatsUtils.standardDeviation(apValues, aveAp));
            apPoint.setValueType(3);
            apPoint.setUuid(uuid);
            DynamicMeasureStatistic.saveOrUpdate(apPoint);

            // Same insertion order as the empty case, giving sys, dia, hr, ap in this group.
            statistics.add(0, apPoint);
            statistics.add(0, hrPoint);
            statistics.add(0, diaPoint);
            statistics.add(0, sysPoint);
        }
    }

    private void fillPdfData() {
        // Runs on the AsyncTask thread after buildSession and computeBarRatios, so statistics,
        // reports, measureData and the ratio arrays are already complete.
        pdfData.deviceNo = DeviceInfo.getDeviceName(measureTable.getDataSource());

        if (userInfo != null) {
            try {
                // truncateGbk cuts the name and the phone to a 16-unit GBK budget.
                pdfData.name = truncateGbk(userInfo.getSurname() + userInfo.getFirstname(), 16, "gbk");
                String genSig = userInfo.getSex();
                // Only the sex code "107" is shown as male; any other value, null included, prints
                // as female.
                pdfData.sex = ("107".equals(genSig)) ? getString(R.string.public_sex_male) : getString(R.string.public_sex_female);

                pdfData.patientPhone = truncateGbk(userInfo.getPhone(), 16, "gbk");

            } catch (UnsupportedEncodingException exeption) {

                exeption.printStackTrace();
            }
        }

        // Valid rate is the kept count over kept plus deleted: 45 kept and 5 deleted give 45/50 =
        // 0.9 before formatting. num is report 0's count, which equals detailList's size.
        int miss = deletedList.size();
        int sum = detailList.size() + miss;
        int num = session.getReports().get(0).getMeasureCount();
        pdfData.validDataCount = num + "";
        pdfData.validRate = StatsUtils.formatPercent((float) num / sum, 2) + "";

        // Indexes 0 and 1 are whole-record systolic and diastolic; the "Sts" fields take systolic
        // and the "Ets" fields take diastolic.
        pdfData.aveNibp = statistics.get(0).getAveValue() + "/" + statistics.get(1).getAveValue();
        pdfData.startTime = DateUtil.formatDateTime(startTimeMillis, "yyyy-MM-dd HH:mm");
        pdfData.stopTime = DateUtil.formatDateTime(stopTimeMillis, "yyyy-MM-dd HH:mm");
        pdfData.maxSysSts = statistics.get(0).getMaxValue() + "";
        pdfData.maxSysStsTime = statistics.get(0).getMaxTime();
        pdfData.minSysSts = statistics.get(0).getMinValue() + "";
        pdfData.minSysStsTime = statistics.get(0).getMinTime() + "";
        pdfData.maxSysEts = statistics.get(1).getMaxValue() + "";
        pdfData.maxSysEtsTime = statistics.get(1).getMaxTime() + "";
        pdfData.minSysEts = statistics.get(1).getMinValue() + "";
        pdfData.minSysEtsTime = statistics.get(1).getMinTime() + "";

        // The night range reverses the day bounds: day "08:00-22:00" gives night "22:00-08:00".
        pdfData.dayRangeTime = periodStart + "-" + periodEnd;
        // Day uses statistics 4 and 5 with report 1; night uses 8 and 9 with report 2.
        pdfData.dayAveNibp = statistics.get(4).getAveValue() + "/" + statistics.get(5).getAveValue();
        pdfData.daySysLoad = StatsUtils.formatPercent(reports.get(1).getSysLoad(), 2) + "";
        pdfData.dayDiaLoad = StatsUtils.formatPercent(reports.get(1).getDiaLoad(), 2) + "";

        pdfData.nightRangeTime = periodEnd + "-" + periodStart;
        pdfData.nightAveNibp = statistics.get(8).getAveValue() + "/" + statistics.get(9).getAveValue();
        pdfData.nightSysLoad = StatsUtils.formatPercent(reports.get(2).getSysLoad(), 2) + "";
        pdfData.nightDiaLoad = StatsUtils.formatPercent(reports.get(2).getDiaLoad(), 2) + "";
        pdfData.sysNightDecRate = StatsUtils.formatPercent(measureData.getMinValue(), 2) + "";
        pdfData.diaNightDecRate = StatsUtils.formatPercent(measureData.getMaxValue(), 2) + "";

        // Each percentage here is a group's standard deviation divided by its average through
        // StatsUtils.quotient, then formatted; the matching SD field holds the raw deviation.
        pdfData.hour24Sys = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(0).getStandardDeviationValue(),
                statistics.get(0).getAveValue()), 2)
                + "";
        pdfData.hour24SysSD = statistics.get(0).getStandardDeviationValue() + "";
        pdfData.hour24Dia = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(1).getStandardDeviationValue(),
                statistics.get(1).getAveValue()), 2)
                + "";
        pdfData.hour24DiaSD = statistics.get(1).getStandardDeviationValue() + "";

        pdfData.daySys = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(4).getStandardDeviationValue(),
                statistics.get(4).getAveValue()), 2)
                + "";
        pdfData.daySysSD = statistics.get(4).getStandardDeviationValue() + "";
        pdfData.dayDia = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(5).getStandardDeviationValue(),
                statistics.get(5).getAveValue()), 2)
                + "";
        pdfData.dayDiaSD = statistics.get(5).getStandardDeviationValue() + "";

        pdfData.nightSys = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(8).getStandardDeviationValue(),
                statistics.get(8).getAveValue()), 2)
                + "";
        pdfData.nightSysSD = statistics.get(8).getStandardDeviationValue() + "";
        pdfData.nightDia = StatsUtils.formatPercent(StatsUtils.quotient(statistics.get(9).getStandardDeviationValue(),
                statistics.get(9).getAveValue()), 2)
                + "";
        pdfData.nightDiaSD = statistics.get(9).getStandardDeviationValue() + "";

        // Heart rate sits at index 2 of each group: 2 for the whole record, 6 for day and 10 for
        // night.
        pdfData.hour24AveHr = statistics.get(2).getAveValue() + "";
        pdfData.hour24MaxHr = statistics.get(2).getMaxValue() + "";
        pdfData.hour24minHr = statistics.get(2).getMinValue() + "";

        pdfData.dayAveHr = statistics.get(6).getAveValue() + "";
        pdfData.dayMaxHr = statistics.get(6).getMaxValue() + "";
        pdfData.dayMinHr = statistics.get(6).getMinValue() + "";

        pdfData.nightAveHr = statistics.get(10).getAveValue() + "";
        pdfData.nightMaxHr = statistics.get(10).getMaxValue() + "";
        pdfData.nightMinHr = statistics.get(10).getMinValue() + "";

        // Each chart object is given a file name, and its path is stored in pdfData for PdfHelper.
        // The int argument to ChartImageGenerator is 1 for the two pressure bars and 2 for heart
        // rate.
        trendChart = new BloodPressureChart(this, selections, periodEnd, periodStart, "line.png");
        pdfData.pic1FilePath = trendChart.getPath();

        barChartGenerator = new ChartImageGenerator(this, getString(R.string.sys_unit_bar), percentLabels, sysLabels,
                sysRatios, 1, "bar1.png");
        pdfData.pic2FilePath = barChartGenerator.getFilePath();

        barChartGenerator = new ChartImageGenerator(this, getString(R.string.dia_unit_bar), percentLabels, diaLabels,
                diaRatios, 1, "bar2.png");
        pdfData.pic3FilePath = barChartGenerator.getFilePath();
        barChartGenerator = new ChartImageGenerator(this, getString(R.string.hr_unit_bar), percentLabels, hrLabels,
                hrRatios, 2, "bar3.png");
        pdfData.pic4FilePath = barChartGenerator.getFilePath();

        DayNightLegend dayNightLegend = new DayNightLegend(this, "line2.png");
        pdfData.pic1_1FilePath = dayNightLegend.getPath();

        // Adds one numbered row per kept reading, starting at 1. Pressure columns show the value
        // and, in brackets, the value divided by 7.5 through formatDecimal: systolic 120 gives 16
        // before formatting.
        if (session != null && detailList != null && !detailList.isEmpty()) {
            int countNibp = 0;
            for (DynamicDetailDateTable data : detailList) {
                countNibp++;
                long datetime = data.getSts();
                PdfDataBean.NibpData nibpData = new PdfDataBean.NibpData();
                nibpData.number = countNibp + "";
                nibpData.date = DateUtil.formatDateTime(datetime, "yyyy-MM-dd");
                nibpData.time = DateUtil.formatDateTime(datetime, "HH:mm");
                nibpData.sys = data.getSys() + "(" + StatsUtils.formatDecimal(data.getSys() / 7.5f, 2) + ")";
                nibpData.dia = data.getDia() + "(" + StatsUtils.formatDecimal(data.getDia() / 7.5f, 2) + ")";
                nibpData.hr = data.getHr() + "";
                nibpData.ave = data.getAp() + "(" + StatsUtils.formatDecimal(data.getAp() / 7.5f, 2) + ")";
                pdfData.nibpDatas.add(nibpData);
            }
        }
        pdfData.morningNibp = averageMorningBp();
    }

    private String averageMorningBp() {
        // The window runs from the start time to two hours later, with both ends inclusive.
        // Readings are reformatted to "MM-dd HH:mm" and parsed with the same pattern, so both
        // sides are compared the same way, to the minute.
        long first = DateUtil.parseToMillis(startTimeText, "MM-dd HH:mm");
        long afterTwo = 2 * 60 * 60 * 1000 + first;
        ArrayList<DynamicDetailDateTable> countList = new ArrayList<DynamicDetailDateTable>();
        for (DynamicDetailDateTable table : detailList) {
            long date = DateUtil.parseToMillis(DateUtil.formatDateTime(table.getSts(), "MM-dd HH:mm"), "MM-dd HH:mm");
            if (date <= afterTwo && date >= first) {
                countList.add(table);
            }
        }
        String result;
        int sysSum = 0;
        int diaSum = 0;
        // Only readings with both systolic and diastolic above 0 count. 130/85 and 125/80 give
        // 255/2 = 127.5 and 165/2 = 82.5, which Math.round turns into "128/83". No usable reading
        // gives "0/0".
        if (countList.size() != 0) {
            int count = 0;// 有效数量
            for (DynamicDetailDateTable table : countList) {
                if (table.getSys() > 0 && table.getDia() > 0) {
                    sysSum += table.getSys();
                    diaSum += table.getDia();
                    count++;
                }
            }
            if (count == 0) {
                result = 0 + "/" + 0;
            } else {
                int sys = Math.round((float) sysSum / count);
                int dia = Math.round((float) diaSum / count);
                result = sys + "/" + dia;
            }
        } else {
            result = 0 + "/" + 0;
        }
        return result;
    }

    private void clearFields() {
        // Run from onDestroy. The PDF finish callback checks userInfo for null so it stops once
        // this has run, and the getters return null afterwards.
        percentLabels = null;
        sysLabels = null;
        diaLabels = null;
        hrLabels = null;
        userInfo = null;

        fragments = null;
        detailList = null;
        deletedList = null;
        dayList = null;
        nightList = null;
        statistics = null;
        reports = null;
        sysValues = null;
        diaValues = null;
        hrValues = null;
        session = null;
        measureData = null;

        selections = null;
        sysRatios = null;
        diaRatios = null;
        hrRatios = null;

        pdfData = null;
        trendChart = null;
        barChartGenerator = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The wait dialog stays up until onPostExecute, and no tab fragment is shown before the
        // data is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_report);
        Logger.info("lina", "print");
        initFragments();

        DialogUtils.showLoadingDialog(this, getResources().getString(R.string.public_wait), false);

        // The Intent extras replace the empty lists from initFragments; the casts are unchecked.
        deletedList = (List<DynamicDetailDateTable>) getIntent().getSerializableExtra("LISTDELETE");
        detailList = (List<DynamicDetailDateTable>) getIntent().getSerializableExtra("LIST");
        uuid = getIntent().getStringExtra("UUID");
        measureTable = (DynamicMeasureTable) getIntent().getSerializableExtra("TABLE");
        startTimeText = getIntent().getExtras().getString("TIME");

        // userInfo and pdfData must exist before initViews and initTimes, which read them.
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        pdfData = new PdfDataBean();

        initViews();
        trendTab.setBackgroundResource(R.drawable.bg_green_line);
        trendTab.setTextColor(getResources().getColor(R.color.green));
        initTimes();

        // The three steps must run in this order: computeBarRatios uses the arrays that addReport
        // sets, and fillPdfData reads statistics, reports, measureData and the ratio arrays.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                buildSession();
                computeBarRatios();
                fillPdfData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                DialogUtils.dismissLoadingDialog();
                selectTab(0);

            }
        }.execute();
    }

    /**
     * With the Bundle left empty, no fragment or view state is stored, and a recreated activity
     * rebuilds everything from its Intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不调用super,不保存Fragment状态
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Recycles the chart objects before clearFields drops the references; only the last bar
        // generator is reachable here.
        if (trendChart != null) {
            trendChart.recycle();
        }
        if (barChartGenerator != null) {
            barChartGenerator.recycle();
        }
        clearFields();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every back event is consumed. Only the first down press clears dialog and finishes, so a
        // PDF that completes later is still saved but shows no dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                dialog = null;
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Cuts raw so its encoded byte count stays within len, stopping at the first character that
     * would exceed it. Each 'm', 'w' or uppercase letter lowers len by one before it is counted.
     * With len 16, "Ab" gives 'A' (len 15, sum 1) and then 'b' (sum 2), so it stays whole. In GBK
     * a common Chinese character takes 2 bytes, so eight of them fit. A null input returns null.
     */
    public String truncateGbk(String raw, int len, String encoding) throws UnsupportedEncodingException {
        if (raw != null) {
            StringBuilder s = new StringBuilder();
            char[] chs = raw.toCharArray();// 字符串转化为字符数组
            int sum = 0;
            for (char c : chs) {
                if (c == 'm' || c == 'w' || Character.isUpperCase(c))// 大写英文字母或m,w较宽,可用长度减1
                    len--;
                String tmp = String.valueOf(c);
                sum += tmp.getBytes(encoding).length;
                if (sum > len) {
                    break;
                } else {
                    s.append(c);
                }
            }
            return s.toString();
        } else {
            return null;
        }
    }

    public List<DynamicDetailDateTable> getDetailList() {
        return detailList;
    }

    public void selectTab(int tab) {
        if (currentTab != tab) { // 只有选择的Fragment发生了改变才执行
            currentTab = tab;
            // Each fragment gets its own transaction and commit. The chosen one is added under tag
            // "TAB"+tab the first time and shown after that, and the others are hidden if
            // attached. After clearFields, fragments is null and nothing happens.
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (i == tab) {
                        if (!fragments.get(tab).isAdded()) { // 如果此Fragment未被加入
                            transaction.add(R.id.fl_content, fragments.get(tab), "TAB" + tab);
                        } else {
                            transaction.show(fragments.get(tab));
                        }
                    } else {
                        if (fragments.get(i).isAdded()) {
                            transaction.hide(fragments.get(i));
                        }
                    }
                    transaction.commit();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Shows the wait dialog; the PDF finish callback dismisses it.
        case R.id.btn_create:
            DialogUtils.showLoadingDialog(this, getResources()
                    .getString(R.string.public_wait), false);
            createPdf();
            break;
        // Each tab resets all four labels, switches the fragment, then highlights its own label.
        case R.id.tv_qushi:
            resetTabs();
            selectTab(0);
            trendTab.setBackgroundResource(R.drawable.bg_green_line);
            trendTab.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.tv_zhuzhuang:
            resetTabs();
            selectTab(1);
            barTab.setBackgroundResource(R.drawable.bg_green_line);
            barTab.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.tv_shuju:
            resetTabs();
            selectTab(2);
            dataTab.setBackgroundResource(R.drawable.bg_green_line);
            dataTab.setTextColor(getResources().getColor(R.color.green));
            break;
        case R.id.tv_zong:
            resetTabs();
            selectTab(3);
            reportTab.setBackgroundResource(R.drawable.bg_green_line);
            reportTab.setTextColor(getResources().getColor(R.color.green));
            break;
        // Both the close icon and the finish text only dismiss the dialog; the record has already
        // been saved by then.
        case R.id.iv_cancel:
            dialog.dismiss();
            break;
        case R.id.tv_finish:
            dialog.dismiss();
            break;
        default:
            break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
        // Message 1000 repeats the PDF finish steps: dismiss the wait dialog, show the path dialog
        // if it is still held and not showing, then save and broadcast.
        case 1000:
            DialogUtils.dismissLoadingDialog();
            if (dialog != null && !dialog.isShowing()) {

                StringBuilder msg1 = new StringBuilder(
                        getResources().getString(R.string.filepath));
                msg1.append(getString(R.string.save_user_report)).append(userInfo.getPid())
                        .append('/').append('\n').append(pdfFileName);
                pathText.setText(msg1.toString());
                dialog.show();
            }
            saveAndBroadcastReport();
            break;
        default:
            break;
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * These getters hand out the activity's own objects, not copies. The list and array getters
     * return null after clearFields, while measureTable and uuid are never cleared.
     */
    public DynamicMeasureTable getMeasureTable() {
        return measureTable;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * The report data is built in onCreate's background task before the first tab is selected,
     * so nothing is left to load when a fragment asks for it.
     */
    public void initReportData() {
    }

    /**
     * Empty, like initReportData.
     */
    public void initDetailData() {
    }

    public void initReport() {
    }

    /**
     * Returns the "TIME" extra text unchanged, as set in initTimes.
     */
    public String getReportTime() {
        return reportTimeText;
    }

    /**
     * Filled on the background thread, so it is complete only after onPostExecute.
     */
    public List<SelectionInfo> getSelections() {
        return selections;
    }

    public int[] getSysValues() {
        return sysValues;
    }

    public int[] getDiaValues() {
        return diaValues;
    }

    public int[] getHrValues() {
        return hrValues;
    }

    public PdfDataBean getPdfData() {
        return pdfData;
    }

}
