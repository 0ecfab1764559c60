/*
 * Builds and carries a health measurement plan: a header (serial number, plan type, start date as
 * a yyyyMMdd string, plan time and remind interval) plus an ordered list of HealthPlanMeasure
 * entries. The two static factories, plan() and test(), each create a new HealthPlan, fill its
 * header through the setters and attach a newly built list of four measures. The rest of the class
 * is plain field access. No setter checks its input, so any value is stored as given.
 */
package com.draralor.vitaphone.bean;

import com.draralor.vitaphone.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthPlan {
    private String                serialNumber;  // 计划编号
    private String                planType;       // 计划类型
    /**
     * Stored as text. plan() fills it from the current time formatted with the pattern yyyyMMdd,
     * which gives an eight-digit string.
     */
    private String                startDate;      // 计划开始日期 ，YYYYMMDD
    private int                   planTime;      // 计划测量时间
    private int                   remindInterval;  // 提醒间隔
    /**
     * Holds the list reference passed to the setter, so later changes to that list show through
     * the getter.
     */
    private List<HealthPlanMeasure> healthPlanMeasrue;

    public static HealthPlan plan() {
        // Today's date in the yyyyMMdd form that startDate expects. The current time is read once
        // here, so the start date is the day the factory runs.
        String date = DateUtil.formatDateTime(System.currentTimeMillis(), "yyyyMMdd");

        HealthPlan healthPlan = new HealthPlan();
        // Both factories use this same literal, so every plan they build carries an identical
        // serial number.
        healthPlan.setSerialNumber("asdf123456asdf123456asdf123456bb");
        healthPlan.setPlanType("1");
        healthPlan.setStartDate(date); // 计划开始时间
        healthPlan.setPlanTime(30); // 计划测量时间
        healthPlan.setRemindInterval(30);

        List<HealthPlanMeasure> healthPlanMeasures = new ArrayList<HealthPlanMeasure>();

        // First measure: 48 runs with a measure time of 30 each add up to 1440 (48 × 30), the same
        // as its validTime, starting at 0000.
        HealthPlanMeasure strategy = new HealthPlanMeasure();
        strategy.setMeasureType("02");   // 测量类型
        strategy.setMeasureMode("0");     // 测量模式
        strategy.setMeasureTime(30); // 测量时间
        strategy.setCount(48); // 测量次数
        strategy.setFrequency("1"); // 测量频率
        strategy.setStartTime("0000"); // 测量开始时间
        strategy.setValidTime(1440); // 策略有效时间
        healthPlanMeasures.add(strategy);

        // The next three measures share type 01, mode 1, a count of 1 and frequency 0. They differ
        // only in start time (0600, 1600, 2200) and valid time (240, 240, 120).
        HealthPlanMeasure strategy2 = new HealthPlanMeasure();
        strategy2.setMeasureType("01");
        strategy2.setMeasureMode("1");
        strategy2.setMeasureTime(30); // 测量时间
        strategy2.setCount(1); // 测量次数
        strategy2.setFrequency("0"); // 测量频率
        strategy2.setStartTime("0600"); // 测量开始时间
        strategy2.setValidTime(240);
        healthPlanMeasures.add(strategy2);

        HealthPlanMeasure strategy3 = new HealthPlanMeasure();
        strategy3.setMeasureType("01");
        strategy3.setMeasureMode("1");
        strategy3.setMeasureTime(30); // 测量时间
        strategy3.setCount(1); // 测量次数
        strategy3.setFrequency("0"); // 测量频率
        strategy3.setStartTime("1600"); // 测量开始时间
        strategy3.setValidTime(240); // 策略有效时间
        healthPlanMeasures.add(strategy3);

        HealthPlanMeasure strategy4 = new HealthPlanMeasure();
        strategy4.setMeasureType("01");
        strategy4.setMeasureMode("1");
        strategy4.setMeasureTime(30); // 测量时间
        strategy4.setCount(1); // 测量次数
        strategy4.setFrequency("0"); // 测量频率
        strategy4.setStartTime("2200"); // 测量开始时间
        strategy4.setValidTime(120); // 策略有效时间
        healthPlanMeasures.add(strategy4);

        // The list is attached after all four measures are added, so the getter returns them in
        // insertion order: the 02 entry first, then the 01 entries at 0600, 1600 and 2200.
        healthPlan.setHealthPlanMeasrue(healthPlanMeasures);

        return healthPlan;
    }

    /**
     * Same shape as plan(), with these differences: a fixed start date literal instead of today,
     * planTime 15 instead of 30, remindInterval 2 instead of 30, and a count of 720 instead of 48
     * on the first measure. The other three measures are identical.
     */
    public static HealthPlan test() {
        HealthPlan healthPlan = new HealthPlan();
        healthPlan.setSerialNumber("asdf123456asdf123456asdf123456bb");
        healthPlan.setPlanType("1");
        healthPlan.setStartDate("20150507"); // 计划开始时间
        healthPlan.setPlanTime(15); // 计划测量时间
        healthPlan.setRemindInterval(2);

        List<HealthPlanMeasure> healthPlanMeasures = new ArrayList<HealthPlanMeasure>();

        HealthPlanMeasure strategy = new HealthPlanMeasure();
        strategy.setMeasureType("02");   // 测量类型
        strategy.setMeasureMode("0");     // 测量模式
        strategy.setMeasureTime(30); // 测量时间
        strategy.setCount(720); // 测量次数
        strategy.setFrequency("1"); // 测量频率
        strategy.setStartTime("0000"); // 测量开始时间
        strategy.setValidTime(1440); // 策略有效时间
        healthPlanMeasures.add(strategy);

        HealthPlanMeasure strategy2 = new HealthPlanMeasure();
        strategy2.setMeasureType("01");
        strategy2.setMeasureMode("1");
        strategy2.setMeasureTime(30); // 测量时间
        strategy2.setCount(1); // 测量次数
        strategy2.setFrequency("0"); // 测量频率
        strategy2.setStartTime("0600"); // 测量开始时间
        strategy2.setValidTime(240);
        healthPlanMeasures.add(strategy2);

        HealthPlanMeasure strategy3 = new HealthPlanMeasure();
        strategy3.setMeasureType("01");
        strategy3.setMeasureMode("1");
        strategy3.setMeasureTime(30); // 测量时间
        strategy3.setCount(1); // 测量次数
        strategy3.setFrequency("0"); // 测量频率
        strategy3.setStartTime("1600"); // 测量开始时间
        strategy3.setValidTime(240); // 策略有效时间
        healthPlanMeasures.add(strategy3);

        HealthPlanMeasure strategy4 = new HealthPlanMeasure();
        strategy4.setMeasureType("01");
        strategy4.setMeasureMode("1");
        strategy4.setMeasureTime(30); // 测量时间
        strategy4.setCount(1); // 测量次数
        strategy4.setFrequency("0"); // 测量频率
        strategy4.setStartTime("2200"); // 测量开始时间
        strategy4.setValidTime(120); // 策略有效时间
        healthPlanMeasures.add(strategy4);

        healthPlan.setHealthPlanMeasrue(healthPlanMeasures);

        return healthPlan;
    }


    /**
     * Returns the stored list itself, not a copy. It is null until setHealthPlanMeasrue is called,
     * which both factories do.
     */
    public List<HealthPlanMeasure> getHealthPlanMeasrue() {
        return healthPlanMeasrue;
    }


    public int getPlanTime() {
        return planTime;
    }


    public String getPlanType() {
        return planType;
    }

    public int getRemindInterval() {
        return remindInterval;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    public String getStartDate() {
        return startDate;
    }

    public void setHealthPlanMeasrue(List<HealthPlanMeasure> healthPlanMeasrue) {
        this.healthPlanMeasrue = healthPlanMeasrue;
    }
    public void setPlanTime(int planTime) {
        this.planTime = planTime;
    }
    public void setPlanType(String planType) {
        this.planType = planType;
    }
    public void setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
    }
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

}
