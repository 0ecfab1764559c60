/*
 * Lists the commands the app can send to the watch; BluetoothDeviceController.getDeviceCommands
 * hands out the implementation owned by its BluetoothConnector.
 */
package com.draralor.vitaphone.device;

public interface DeviceCommands {

    void sendText(String text);

    void syncClock();

    void confirmSync(boolean ok);

    void startMeasure(int mode, String measureNumber, String userCode, int age, int height);

    void requestVersion();

    void vibratorOff();

    void breakSync();

    void setEcgGain(char gain);

    void sendUser(String displayName, String pid, char flag);

    void allowSync(int state);

    void answerHandshake(int unused);

    void sendPtt(int frequency);

    /**
     * Judging by the parameter names, the window is given as start and end times in seconds;
     * requestSyncData takes the same window plus a flag.
     */
    void requestSyncState(String id, int startTimeInSeconds, int endTimeInSeconds);

    void requestSyncData(String id, int flag, int startTimeInSeconds, int endTimeInSeconds);

    void sendCalibration(String pid, String name, short sys, short dia, short peak, short gender, short bed);

    void sendMeasurePlan(String userId, int gender, int age, int height, int weight, int intervalIndex, int durationIndex, int mode);

    void writeBytes(int option1, byte bytes[], int option2);

    void readStatus();

    void requestBattery();

    void sendCoefficients(int type, int length, byte[] data);

    void requestWorkState();

    void setRange(int channel, int startHZ, int endHZ);

    void setPower(int power);

    void finishMeasure(int mode);

    void interruptMeasure(int mode);

    void setLevel(int level);

}
