/*
 * Plain holder for three version strings of a watch: the watch software, the parameter software
 * and the watch hardware, with accessors and a toString that prints all three.
 */
package com.draralor.vitaphone.bean;

public class WatchVersionBean {
    private String parameterSoft;
    private String watchHardware;
    private String watchSoft;

    public WatchVersionBean() {

    }

    /**
     * The arguments come in the order watchSoft, parameterSoft, watchHardware, which differs from
     * the field order; swapping two strings at a call site still compiles, since all three are
     * Strings.
     */
    public WatchVersionBean(String watchSoft, String parameterSoft, String watchHardware) {
        super();
        this.watchSoft = watchSoft;
        this.parameterSoft = parameterSoft;
        this.watchHardware = watchHardware;
    }

    public String getParameterSoft() {
        return parameterSoft;
    }

    public String getWatchHardware() {
        return watchHardware;
    }

    public String getWatchSoft() {
        return watchSoft;
    }

    public void setParameterSoft(String parameterSoft) {
        this.parameterSoft = parameterSoft;
    }

    public void setWatchHardware(String watchHardware) {
        this.watchHardware = watchHardware;
    }

    public void setWatchSoft(String watchSoft) {
        this.watchSoft = watchSoft;
    }

    @Override
    public String toString() {
        return "WatchVersionBean [watchSoft=" + this.watchSoft + ", parameterSoft=" + this.parameterSoft + ", watchHardware="
                + this.watchHardware + "]";
    }
}
