/*
 * Fills a fixed report layout with ambulatory blood pressure and heart rate figures taken from the
 * hosting PrintReportActivity. The figures come from its PdfDataBean, plus a separate wake-time
 * string. Each row view has numbered text slots. Most rows put the value in slot 2; slot 3 holds a
 * reference range, threshold, time or maximum; slot 4 holds a standard deviation or minimum. The
 * fixed reference strings are written in here, while every measured value is copied as it is from
 * the bean. onCreate sets the layout before showReport looks up any views.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.os.Bundle;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.activity.measure.PrintReportActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.views.ReportLinearLayoutFourText;
import com.draralor.vitaphone.views.ReportLinearLayoutThreeText;
import com.draralor.vitaphone.views.ReportLinearLayoutTwoText;
import com.pelveno.PdfDataBean;

/**
 * @类名 ：GeneralReportFragment
 */
public class GeneralReportFragment extends BaseFragment {


    /**
     * Each lookup is cast to a specific row class, so these casts have to agree with the view
     * types declared in fragment_general_new2.
     */
    private void showReport() {
        ReportLinearLayoutTwoText viewStartTime = (ReportLinearLayoutTwoText) findContentView(R.id.rll_start_time);
        ReportLinearLayoutTwoText viewStopTime = (ReportLinearLayoutTwoText) findContentView(R.id.rll_stop_time);
        ReportLinearLayoutThreeText viewEffectiveNum = (ReportLinearLayoutThreeText) findContentView(R.id.rll_monitor_effective_num);
        ReportLinearLayoutThreeText viewNibpAvg = (ReportLinearLayoutThreeText) findContentView(R.id.rll_nibp_avg);
        ReportLinearLayoutThreeText viewMaxSys = (ReportLinearLayoutThreeText) findContentView(R.id.rll_max_sys);
        ReportLinearLayoutThreeText viewMinSys = (ReportLinearLayoutThreeText) findContentView(R.id.rll_min_sys);
        ReportLinearLayoutThreeText viewMaxDia = (ReportLinearLayoutThreeText) findContentView(R.id.rll_max_dia);
        ReportLinearLayoutThreeText viewMinDia = (ReportLinearLayoutThreeText) findContentView(R.id.rll_min_dia);

        ReportLinearLayoutThreeText viewDayRange = (ReportLinearLayoutThreeText) findContentView(R.id.rll_day_avg);
        ReportLinearLayoutThreeText viewDaySysCharge = (ReportLinearLayoutThreeText) findContentView(R.id.rll_day_sys_charge);
        ReportLinearLayoutThreeText viewDayDiaCharge = (ReportLinearLayoutThreeText) findContentView(R.id.rll_day_dia_charge);

        ReportLinearLayoutThreeText viewNightRange = (ReportLinearLayoutThreeText) findContentView(R.id.rll_night_avg);
        ReportLinearLayoutThreeText viewNightSysCharge = (ReportLinearLayoutThreeText) findContentView(R.id.rll_night_sys_charge);
        ReportLinearLayoutThreeText viewNightDiaCharge = (ReportLinearLayoutThreeText) findContentView(R.id.rll_night_dia_charge);
        ReportLinearLayoutThreeText viewNightSysDrop = (ReportLinearLayoutThreeText) findContentView(R.id.rll_night_sys_drop);
        ReportLinearLayoutThreeText viewNightDiaDrop = (ReportLinearLayoutThreeText) findContentView(R.id.rll_night_dia_drop);

        ReportLinearLayoutFourText view24hSys = (ReportLinearLayoutFourText) findContentView(R.id.rll_24h_sys);
        ReportLinearLayoutFourText view24hDia = (ReportLinearLayoutFourText) findContentView(R.id.rll_24h_dia);
        ReportLinearLayoutFourText viewDaySys = (ReportLinearLayoutFourText) findContentView(R.id.rll_day_sys);
        ReportLinearLayoutFourText viewDayDia = (ReportLinearLayoutFourText) findContentView(R.id.rll_day_dia);
        ReportLinearLayoutFourText viewNightSys = (ReportLinearLayoutFourText) findContentView(R.id.rll_night_sys);
        ReportLinearLayoutFourText viewNightDia = (ReportLinearLayoutFourText) findContentView(R.id.rll_night_dia);

        ReportLinearLayoutTwoText viewRiseTime = (ReportLinearLayoutTwoText) findContentView(R.id.rll_rise_time);
        ReportLinearLayoutTwoText viewRiseNibp = (ReportLinearLayoutTwoText) findContentView(R.id.rll_rise_nibp);

        ReportLinearLayoutFourText view24hHr = (ReportLinearLayoutFourText) findContentView(R.id.rll_24h_hr);
        ReportLinearLayoutFourText viewDayHr = (ReportLinearLayoutFourText) findContentView(R.id.rll_day_hr);
        ReportLinearLayoutFourText viewNightHr = (ReportLinearLayoutFourText) findContentView(R.id.rll_night_hr);


        // The host must be a PrintReportActivity. Bean fields are read directly with no null
        // checks, so the bean must already be populated when this fragment is created.
        PdfDataBean data = ((PrintReportActivity) getActivity()).getPdfData();

        // The wake time comes from a separate host method, not from the bean.
        String riseTime = ((PrintReportActivity) getActivity()).getReportTime();

        viewStartTime.setTv_text2(data.startTime);
        viewStopTime.setTv_text2(data.stopTime);

        // The valid-reading rate goes into slot 3 with a leading space, so it is separated from
        // the count.
        viewEffectiveNum.setTv_text2(data.validDataCount);
        viewEffectiveNum.setTv_text3(" " + data.validRate);
        // The overall average sits next to a fixed reference string; the day and night rows below
        // follow the same pattern with their own limits.
        viewNibpAvg.setTv_text2(data.aveNibp);
        viewNibpAvg.setTv_text3("(<130/80mmHg)");
        // The maximum and minimum systolic rows pair each value with the time it occurred, stored
        // in slot 3.
        viewMaxSys.setTv_text2(data.maxSysSts);
        viewMaxSys.setTv_text3(data.maxSysStsTime);
        viewMinSys.setTv_text2(data.minSysSts);
        viewMinSys.setTv_text3(data.minSysStsTime);
        // The diastolic rows are filled from the bean's maxSysEts and minSysEts fields and their
        // time fields.
        viewMaxDia.setTv_text2(data.maxSysEts);
        viewMaxDia.setTv_text3(data.maxSysEtsTime);
        viewMinDia.setTv_text2(data.minSysEts);
        viewMinDia.setTv_text3(data.minSysEtsTime);

        viewDayRange.setTv_text2(data.dayAveNibp);
        viewDayRange.setTv_text3("(<135/85mmHg)");
        // The day load rows show the stored load value beside a fixed threshold: 135 for systolic
        // and 85 for diastolic.
        viewDaySysCharge.setTv_text2(data.daySysLoad);
        viewDaySysCharge.setTv_text3(">135mmHg");
        viewDayDiaCharge.setTv_text2(data.dayDiaLoad);
        viewDayDiaCharge.setTv_text3(">85mmHg");

        viewNightRange.setTv_text2(data.nightAveNibp);
        viewNightRange.setTv_text3("(<120/70mmHg)");
        viewNightSysCharge.setTv_text2(data.nightSysLoad);
        viewNightSysCharge.setTv_text3(">120mmHg");
        viewNightDiaCharge.setTv_text2(data.nightDiaLoad);
        viewNightDiaCharge.setTv_text3(">70mmHg");
        // The night drop rows show the stored rate beside a fixed 10%-20% range.
        viewNightSysDrop.setTv_text2(data.sysNightDecRate);
        viewNightSysDrop.setTv_text3("(10%-20%)");
        viewNightDiaDrop.setTv_text2(data.diaNightDecRate);
        viewNightDiaDrop.setTv_text3("(10%-20%)");

        // For the pressure rows, slot 2 gets the mean and slot 4 the standard deviation; slot 3 is
        // not set here.
        view24hSys.setTv_text2(data.hour24Sys);
        view24hSys.setTv_text4(data.hour24SysSD);
        view24hDia.setTv_text2(data.hour24Dia);
        view24hDia.setTv_text4(data.hour24DiaSD);

        viewDaySys.setTv_text2(data.daySys);
        viewDaySys.setTv_text4(data.daySysSD);

        viewDayDia.setTv_text2(data.dayDia);
        viewDayDia.setTv_text4(data.dayDiaSD);

        viewNightSys.setTv_text2(data.nightSys);
        viewNightSys.setTv_text4(data.nightSysSD);

        viewNightDia.setTv_text2(data.nightDia);
        viewNightDia.setTv_text4(data.nightDiaSD);

        // The morning pressure row uses slot 1 for the value and slot 2 for the reference, unlike
        // the other rows.
        viewRiseTime.setTv_text2(riseTime);
        viewRiseNibp.setTv_text1(data.morningNibp);
        viewRiseNibp.setTv_text2("(<135/85mmHg)");

        // Heart-rate rows use slot 2 for the average, slot 3 for the maximum and slot 4 for the
        // minimum.
        view24hHr.setTv_text2(data.hour24AveHr);
        view24hHr.setTv_text3(data.hour24MaxHr);
        view24hHr.setTv_text4(data.hour24minHr);
        viewDayHr.setTv_text2(data.dayAveHr);
        viewDayHr.setTv_text3(data.dayMaxHr);
        viewDayHr.setTv_text4(data.dayMinHr);
        viewNightHr.setTv_text2(data.nightAveHr);
        viewNightHr.setTv_text3(data.nightMaxHr);
        viewNightHr.setTv_text4(data.nightMinHr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_general_new2);
        showReport();
    }
}
