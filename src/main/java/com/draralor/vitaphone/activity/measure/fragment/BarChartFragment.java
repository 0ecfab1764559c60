/*
 * Builds three percentage histograms from the readings held by the hosting PrintReportActivity:
 * systolic, diastolic and heart rate. Each one is drawn to a bitmap by ChartImageGenerator and
 * shown in its own ImageView. onCreate fixes the order: set the layout, bind the views, compute
 * the ratios, then draw. Drawing needs both the bound views and the computed ratio arrays. The
 * chart field is shared with onDestroy, which releases the generator it still holds.
 */
package com.draralor.vitaphone.activity.measure.fragment;

import android.os.Bundle;
import android.widget.ImageView;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.measure.PrintReportActivity;
import com.draralor.vitaphone.base.BaseFragment;
import com.draralor.vitaphone.views.ChartImageGenerator;

public class BarChartFragment extends BaseFragment {
    /**
     * Y-axis labels for the percentage scale, listed from top to bottom.
     */
    String[] percentLabels = new String[]{"100", "75", "50", "25"};
    /**
     * There are 14 boundary labels for 13 buckets, which matches the 13 slots in each ratio array.
     * diaLabels and hrLabels follow the same scheme starting at 50.
     */
    String[] sysLabels = new String[]{"80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200", "210"};
    String[] diaLabels = new String[]{"50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180"};
    String[] hrLabels = new String[]{"50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180"};

    // Percentage of readings per 10-unit bucket; every series is divided by the systolic reading count
    private void computeRatios() {
        // The host must be a PrintReportActivity, or this cast throws ClassCastException.
        PrintReportActivity activity = (PrintReportActivity) getActivity();
        int[] sys = activity.getSysValues();
        int[] dia = activity.getDiaValues();
        int[] hr = activity.getHrValues();
        // If sys is empty, count is 0 and 100f / count is Infinity. The systolic loop then adds
        // nothing, but any diastolic or heart-rate value that falls in a bucket would add
        // Infinity.
        int count = sys.length;

        sysRatios = new float[13];
        diaRatios = new float[13];
        hrRatios = new float[13];

        // The first bucket is closed, [80,90], and the rest are (lo,hi]. Values below 80 or above
        // 210 match no branch, so the total can fall short of 100. For example, sys {85,95,95,220}
        // gives count 4, bucket 0 = 25, bucket 1 = 50, and 220 is dropped, for a total of 75.
        for (int i = 0; i < sys.length; i++) {
            int value = sys[i];
            if (value <= 90 && value >= 80) {
                sysRatios[0] = sysRatios[0] + 100f / count;
            } else if (value > 90 && value <= 100) {
                sysRatios[1] = sysRatios[1] + 100f / count;
            } else if (value > 100 && value <= 110) {
                sysRatios[2] = sysRatios[2] + 100f / count;
            } else if (value > 110 && value <= 120) {
                sysRatios[3] = sysRatios[3] + 100f / count;
            } else if (value > 120 && value <= 130) {
                sysRatios[4] = sysRatios[4] + 100f / count;
            } else if (value > 130 && value <= 140) {
                sysRatios[5] = sysRatios[5] + 100f / count;
            } else if (value > 140 && value <= 150) {
                sysRatios[6] = sysRatios[6] + 100f / count;
            } else if (value > 150 && value <= 160) {
                sysRatios[7] = sysRatios[7] + 100f / count;
            } else if (value > 160 && value <= 170) {
                sysRatios[8] = sysRatios[8] + 100f / count;
            } else if (value > 170 && value <= 180) {
                sysRatios[9] = sysRatios[9] + 100f / count;
            } else if (value > 180 && value <= 190) {
                sysRatios[10] = sysRatios[10] + 100f / count;
            } else if (value > 190 && value <= 200) {
                sysRatios[11] = sysRatios[11] + 100f / count;
            } else if (value > 200 && value <= 210) {
                sysRatios[12] = sysRatios[12] + 100f / count;
            }
        }

        // Diastolic buckets are [50,60], then (60,70] up to (170,180]. So 60 lands in slot 0 and
        // 61 in slot 1.
        for (int i = 0; i < dia.length; i++) {
            int value = dia[i];
            if (value <= 60 && value >= 50) {
                diaRatios[0] = diaRatios[0] + 100f / count;
            } else if (value > 60 && value <= 70) {
                diaRatios[1] = diaRatios[1] + 100f / count;
            } else if (value > 70 && value <= 80) {
                diaRatios[2] = diaRatios[2] + 100f / count;
            } else if (value > 80 && value <= 90) {
                diaRatios[3] = diaRatios[3] + 100f / count;
            } else if (value > 90 && value <= 100) {
                diaRatios[4] = diaRatios[4] + 100f / count;
            } else if (value > 100 && value <= 110) {
                diaRatios[5] = diaRatios[5] + 100f / count;
            } else if (value > 110 && value <= 120) {
                diaRatios[6] = diaRatios[6] + 100f / count;
            } else if (value > 120 && value <= 130) {
                diaRatios[7] = diaRatios[7] + 100f / count;
            } else if (value > 130 && value <= 140) {
                diaRatios[8] = diaRatios[8] + 100f / count;
            } else if (value > 140 && value <= 150) {
                diaRatios[9] = diaRatios[9] + 100f / count;
            } else if (value > 150 && value <= 160) {
                diaRatios[10] = diaRatios[10] + 100f / count;
            } else if (value > 160 && value <= 170) {
                diaRatios[11] = diaRatios[11] + 100f / count;
            } else if (value > 170 && value <= 180) {
                diaRatios[12] = diaRatios[12] + 100f / count;
            }
        }

        // Heart rate uses the same ranges as diastolic, matching hrLabels.
        for (int i = 0; i < hr.length; i++) {
            int value = hr[i];
            if (value <= 60 && value >= 50) {
                hrRatios[0] = hrRatios[0] + 100f / count;
            } else if (value > 60 && value <= 70) {
                hrRatios[1] = hrRatios[1] + 100f / count;
            } else if (value > 70 && value <= 80) {
                hrRatios[2] = hrRatios[2] + 100f / count;
            } else if (value > 80 && value <= 90) {
                hrRatios[3] = hrRatios[3] + 100f / count;
            } else if (value > 90 && value <= 100) {
                hrRatios[4] = hrRatios[4] + 100f / count;
            } else if (value > 100 && value <= 110) {
                hrRatios[5] = hrRatios[5] + 100f / count;
            } else if (value > 110 && value <= 120) {
                hrRatios[6] = hrRatios[6] + 100f / count;
            } else if (value > 120 && value <= 130) {
                hrRatios[7] = hrRatios[7] + 100f / count;
            } else if (value > 130 && value <= 140) {
                hrRatios[8] = hrRatios[8] + 100f / count;
            } else if (value > 140 && value <= 150) {
                hrRatios[9] = hrRatios[9] + 100f / count;
            } else if (value > 150 && value <= 160) {
                hrRatios[10] = hrRatios[10] + 100f / count;
            } else if (value > 160 && value <= 170) {
                hrRatios[11] = hrRatios[11] + 100f / count;
            } else if (value > 170 && value <= 180) {
                hrRatios[12] = hrRatios[12] + 100f / count;
            }
        }
    }

    /**
     * All three arrays are replaced by fresh 13-slot arrays on each computeRatios call, so no
     * counts carry over.
     */
    private float[] sysRatios;

    private float[] diaRatios;

    private float[] hrRatios;


    private ImageView sysImage, diaImage, hrImage;
    /**
     * Holds only the most recently created generator, because showCharts reassigns it three times.
     */
    private ChartImageGenerator chart;

    private void bindViews() {
        sysImage = (ImageView) findContentView(R.id.iv_sys);
        diaImage = (ImageView) findContentView(R.id.iv_dia);
        hrImage = (ImageView) findContentView(R.id.iv_hr);
    }

    /**
     * All three charts share the percentage labels. The heart-rate chart passes 2 as the integer
     * argument where the pressure charts pass 1, and each chart passes its own file name.
     */
    private void showCharts() {
        chart = new ChartImageGenerator(getActivity(),
                VitaPhoneApplication.getInstance().getString(R.string.sys_unit_bar),
                percentLabels, sysLabels, sysRatios, 1, "bar1.png");
        sysImage.setImageBitmap(chart.getBitmap());

        chart = new ChartImageGenerator(getActivity(),
                VitaPhoneApplication.getInstance().getString(R.string.dia_unit_bar),
                percentLabels, diaLabels, diaRatios, 1, "bar2.png");
        diaImage.setImageBitmap(chart.getBitmap());

        chart = new ChartImageGenerator(getActivity(),
                VitaPhoneApplication.getInstance().getString(R.string.hr_unit_bar),
                percentLabels, hrLabels, hrRatios, 2, "bar3.png");
        hrImage.setImageBitmap(chart.getBitmap());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_bar);
        bindViews();
        computeRatios();
        showCharts();
    }

    /**
     * Only the generator still held in chart is recycled, which after showCharts is the heart-rate
     * one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chart != null) {
            chart.recycle();
        }
    }
}
