/*
 * Replaces libprotocol.so, the absent native frame decoder of the bracelet's notifications
 * (com.draralor.vitaphone.device.bluetooth.h1.BraceletParseHelper: UnPack, getDataArray).
 *
 * The watch sends the framing the app's own encoders use (BraceletPackageHelper,
 * WatchProtocolParser): AA 55 0A <len> <body[len]> <xor> or AA 55 05 <b> <xor>, where body[0] is
 * the reply code and xor is the XOR of the type byte, len and the body. UnPack takes one byte at a
 * time and returns 1 when a frame is complete, (char) -2 when its checksum is wrong, and 0 while a
 * frame is still open. getDataArray then copies the body of that frame (from its code byte on)
 * into the caller's array.
 */
#include <jni.h>
#include <string.h>

enum { IDLE, HEADER, TYPE, LENGTH, BODY, SINGLE, CHECKSUM };

static int state = IDLE;
static unsigned char body[256];
static int length;
static int pos;
static int checksum;

JNIEXPORT jchar JNICALL
Java_com_draralor_vitaphone_device_bluetooth_h1_BraceletParseHelper_UnPack(JNIEnv *env, jclass cls, jchar value)
{
    int b = value & 0xFF;

    switch (state) {
    case IDLE:
        if (b == 0xAA)
            state = HEADER;
        break;
    case HEADER:
        if (b == 0x55)
            state = TYPE;
        else if (b != 0xAA)
            state = IDLE;
        break;
    case TYPE:
        checksum = b;
        pos = 0;
        if (b == 0x0A)
            state = LENGTH;
        else if (b == 0x05)
            state = SINGLE;
        else
            state = IDLE;
        break;
    case LENGTH:
        checksum ^= b;
        length = b;
        state = length > 0 ? BODY : CHECKSUM;
        break;
    case SINGLE:
        checksum ^= b;
        body[0] = (unsigned char) b;
        length = pos = 1;
        state = CHECKSUM;
        break;
    case BODY:
        checksum ^= b;
        body[pos++] = (unsigned char) b;
        if (pos >= length)
            state = CHECKSUM;
        break;
    case CHECKSUM:
        state = IDLE;
        return b == (checksum & 0xFF) ? (jchar) 1 : (jchar) -2;
    }
    return 0;
}

JNIEXPORT void JNICALL
Java_com_draralor_vitaphone_device_bluetooth_h1_BraceletParseHelper_getDataArray(JNIEnv *env, jclass cls, jbyteArray data)
{
    jsize size = (*env)->GetArrayLength(env, data);
    jsize n = pos < size ? pos : size;

    if (n > 0)
        (*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) body);
}
