/*
 * Maps a device model code and a measurement type code to a string key prefix such as "t12_nibp_"
 * or "t10_hr_". An unknown model or type gives the empty string.
 */
package com.draralor.vitaphone.measure;

/**
 * 测量KEYS
 */
public class MeasureKeys {

	/**
	 * Model and type codes overlap in value; e.g. getMeasureKeyPrefix(0, 0) compares 0 with
	 * MODEL_T12 and MEASURE_NIBP and returns "t12_nibp_".
	 */
	public static int MODEL_T12 = 0x00;
	public static int MODEL_T10 = 0x01;
	public static int MEASURE_NIBP = 0x00;
	public static int MEASURE_ENHS = 0x01;
	public static int MEASURE_HRV = 0x02;
	public static int MEASURE_SPO2 = 0x03;
	public static int MEASURE_HR = 0x04;
	public static int MEASURE_DYNA = 0x05;

	public static String getMeasureKeyPrefix(int model, int measure_type) {
		// The initial value is returned whenever no branch matches, e.g. model 2 returns "".
		String prefix = "";
		if (model == MODEL_T12) {
			if (measure_type == MEASURE_NIBP) {
				prefix = "t12_nibp_";
			} else if (measure_type == MEASURE_ENHS) {
				prefix = "t12_enhs_";
			} else if (measure_type == MEASURE_HRV) {
				prefix = "t12_hrv_";
			} else if (measure_type == MEASURE_SPO2) {
				prefix = "t12_spo2_";
			} else if (measure_type == MEASURE_HR) {
				prefix = "t12_hr_";
			} else if (measure_type == MEASURE_DYNA) {
				prefix = "t12_dyna_";
			}
		} else if (model == MODEL_T10) {
			if (measure_type == MEASURE_NIBP) {
				prefix = "t10_nibp_";
			} else if (measure_type == MEASURE_ENHS) {
				prefix = "t10_enhs_";
			} else if (measure_type == MEASURE_HRV) {
				prefix = "t10_hrv_";
			} else if (measure_type == MEASURE_SPO2) {
				prefix = "t10_spo2_";
			} else if (measure_type == MEASURE_HR) {
				prefix = "t10_hr_";
			} else if (measure_type == MEASURE_DYNA) {
				prefix = "t10_dyna_";
			}
		}
		return prefix;
	}
}
