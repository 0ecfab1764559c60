package com.draralor.vitaphone.device;

/**
 * Command set for a connected device; BluetoothDeviceController returns the instance that
 * BluetoothConnector provides, creating the connector if it is null.
 */
public interface DeviceCommands {

    void sendText(String text);

    void reset();

    void setEnabled(boolean enabled);

    void setUserInfo(int age, String name, String birthday, int gender, int weight);

    void start();

    void stop();

    void sync();

    void sendChar(char value);

    void setNameAndSymbol(String name, String symbol, char gender);

    void setIndex(int index);

    void setCount(int count);

    void setChannel(int channnel);

    void setValue(String name, int value, int index);

    void setValueWithFlag(String name, int value, int channel, int index);

    void setSensorData(String name, String units, short gained, short unGained, short a, short b, short offset);

    void setProfile(String serialNo, int gender, int age, int height, int weight, int QRS, int T, int stLevel);

    void writeBytes(int option1, byte bytes[], int option2);

    void readStatus();

    void clear();

    void writeData(int channel, int count, byte[] datas);

    void query();

    void setRange(int channel, int startHZ, int endHZ);

    void setPower(int power);

    void setMode(int mode);

    void setSpeed(int speed);

    void setLevel(int level);

}
