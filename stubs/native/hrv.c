/*
 * Replaces libhrv.so, the absent native HRV routines of
 * com.draralor.vitaphone.arithmetic.HRVArithmetic (HRVInitArthm, HRVProcForECG, HRVProcForPulse,
 * GetHRVResult), used by HrvCalculator.
 *
 * HRVProcForECG / HRVProcForPulse take one RR (beat-to-beat) interval in ms at a time; intervals
 * outside 300..2000 ms (30..200 bpm) are dropped. Each accepted interval returns the instantaneous
 * heart rate, a dropped one 0. The value -1 ends the series and computes the results; it returns
 * the result of GetHRVResult(0). GetHRVResult(method) then gives:
 *   0  number of intervals used (0 while not computed or with fewer than MIN_RR intervals)
 *   1  stress level 0..100, from SDNN (100 at SDNN 0, 0 at SDNN >= 100 ms)
 *   2  LF power (0.04..0.15 Hz) of the RR series, ms^2
 *   3  HF power (0.15..0.40 Hz) of the RR series, ms^2
 *   4  SDNN, ms
 *   5  mean RR, ms
 *   6  RMSSD, ms
 *   7  pNN50, %
 *   8  mean heart rate, bpm
 * Powers come from the RR series resampled at 4 Hz (linear interpolation, mean removed) and a
 * direct Fourier sum over each band.
 */
#include <jni.h>

#define MAX_RR 4096
#define MIN_RR 20
#define FS 4.0
#define MAX_SAMPLES 16384
#define RESULTS 9

#define PI 3.14159265358979323846

static int rr[MAX_RR];
static int count;
static int results[RESULTS];
static double samples[MAX_SAMPLES];

/* sqrt, cos and sin written out, so the library needs no libm */
static double root(double x)
{
    double r = x > 1 ? x : 1;
    int i;
    if (x <= 0)
        return 0;
    for (i = 0; i < 60; i++)
        r = (r + x / r) / 2;
    return r;
}

static double cosine(double a)
{
    double term = 1, sum = 1;
    int i;
    while (a > PI)
        a -= 2 * PI;
    while (a < -PI)
        a += 2 * PI;
    for (i = 1; i < 20; i++) {
        term *= -a * a / ((2 * i - 1) * (2 * i));
        sum += term;
    }
    return sum;
}

static double sine(double a)
{
    return cosine(a - PI / 2);
}

static void reset(void)
{
    int i;
    count = 0;
    for (i = 0; i < RESULTS; i++)
        results[i] = 0;
}

static double band_power(int n, double lo, double hi)
{
    /* periodogram: |X(f)|^2 / (fs * n), summed over the band times the bin width fs / n */
    double df = FS / n, power = 0;
    int k;
    for (k = 1; k < n / 2; k++) {
        double f = k * df, re = 0, im = 0;
        int t;
        if (f < lo || f >= hi)
            continue;
        for (t = 0; t < n; t++) {
            double a = 2 * PI * k * t / n;
            re += samples[t] * cosine(a);
            im -= samples[t] * sine(a);
        }
        power += 2 * (re * re + im * im) / (FS * n) * df;
    }
    return power;
}

static void compute(void)
{
    double sum = 0, mean, var = 0, sq = 0, total = 0, t, at, mean_s = 0;
    int i, nn50 = 0, n = 0, j = 0, stress;

    if (count < MIN_RR)
        return;
    for (i = 0; i < count; i++)
        sum += rr[i];
    mean = sum / count;
    for (i = 0; i < count; i++)
        var += (rr[i] - mean) * (rr[i] - mean);
    for (i = 1; i < count; i++) {
        int d = rr[i] - rr[i - 1];
        sq += (double) d * d;
        if (d > 50 || d < -50)
            nn50++;
    }
    results[4] = (int) (root(var / (count - 1)) + 0.5);
    results[5] = (int) (mean + 0.5);
    results[6] = (int) (root(sq / (count - 1)) + 0.5);
    results[7] = (int) (100.0 * nn50 / (count - 1) + 0.5);
    results[8] = (int) (60000.0 / mean + 0.5);
    stress = 100 - results[4];
    results[1] = stress < 0 ? 0 : stress;

    /* resample the tachogram (beat times against RR) at FS */
    for (i = 0; i < count; i++)
        total += rr[i];
    at = rr[0];
    for (t = rr[0]; t <= total && n < MAX_SAMPLES; t += 1000.0 / FS) {
        while (j < count - 1 && at + rr[j + 1] < t) {
            at += rr[j + 1];
            j++;
        }
        if (j < count - 1)
            samples[n] = rr[j] + (rr[j + 1] - rr[j]) * (t - at) / rr[j + 1];
        else
            samples[n] = rr[count - 1];
        mean_s += samples[n++];
    }
    mean_s /= n;
    for (i = 0; i < n; i++)
        samples[i] -= mean_s;
    results[2] = (int) (band_power(n, 0.04, 0.15) + 0.5);
    results[3] = (int) (band_power(n, 0.15, 0.40) + 0.5);
    results[0] = count;
}

static jint proc(jint value)
{
    if (value == -1) {
        compute();
        return results[0];
    }
    if (value < 300 || value > 2000 || count >= MAX_RR)
        return 0;
    rr[count++] = value;
    return 60000 / value;
}

JNIEXPORT void JNICALL
Java_com_draralor_vitaphone_arithmetic_HRVArithmetic_HRVInitArthm(JNIEnv *env, jobject obj)
{
    reset();
}

JNIEXPORT jint JNICALL
Java_com_draralor_vitaphone_arithmetic_HRVArithmetic_HRVProcForECG(JNIEnv *env, jobject obj, jint rr_value)
{
    return proc(rr_value);
}

JNIEXPORT jint JNICALL
Java_com_draralor_vitaphone_arithmetic_HRVArithmetic_HRVProcForPulse(JNIEnv *env, jobject obj, jint rr_value)
{
    return proc(rr_value);
}

JNIEXPORT jint JNICALL
Java_com_draralor_vitaphone_arithmetic_HRVArithmetic_GetHRVResult(JNIEnv *env, jobject obj, jint method)
{
    return method >= 0 && method < RESULTS ? results[method] : 0;
}
