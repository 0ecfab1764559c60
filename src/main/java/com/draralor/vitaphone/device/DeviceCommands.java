package com.draralor.vitaphone.device;

/**
 * Command set for a connected device; BluetoothDeviceController returns the instance that
 * BluetoothConnector provides, creating the connector if it is null.
 */
public interface DeviceCommands {

    void sendText(String text);

    void syncClock();

    void confirmSync(boolean enabled);

    void startMeasure(int age, String name, String birthday, int gender, int weight);

    void requestVersion();

    void vibratorOff();

    void breakSync();

    void setEcgGain(char value);

    void sendUser(String name, String symbol, char gender);

    void allowSync(int index);

    void answerHandshake(int count);

    void sendPtt(int channnel);

    void requestSyncState(String name, int value, int index);

    void requestSyncData(String name, int value, int channel, int index);

    void sendCalibration(String name, String units, short gained, short unGained, short a, short b, short offset);

    void sendMeasurePlan(String serialNo, int gender, int age, int height, int weight, int QRS, int T, int stLevel);

    void writeBytes(int option1, byte bytes[], int option2);

    void readStatus();

    void requestBattery();

    void sendCoefficients(int channel, int count, byte[] datas);

    void requestWorkState();

    void setRange(int channel, int startHZ, int endHZ);

    void setPower(int power);

    void finishMeasure(int mode);

    void interruptMeasure(int speed);

    void setLevel(int level);

}
