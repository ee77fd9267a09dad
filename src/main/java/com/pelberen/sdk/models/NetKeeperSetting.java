/*
 * Mutable settings for NetKeeper: an on/off flag, three int intervals and a start delay. A copy
 * constructor snapshots another instance, isSettingChanged compares all five values against a
 * second instance, and printData writes them out at trace level.
 */
package com.pelberen.sdk.models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetKeeperSetting {

    /**
     * Logger name is the fixed string "NetKeeperSetting", not the class's full name.
     */
    private static final Logger logger = LoggerFactory.getLogger("NetKeeperSetting");

    /**
     * Defaults apply to new instances and to copies made from null: enabled, 25, 300, 40, and a
     * start delay of 0 seconds.
     */
    private boolean isNetKeeperEnabled = true;
    private int netKeeperInterval = 25;
    private int netSwitchInterval = 300;
    private int netSwitchSleepTime = 40;
    private int startDelayInSeconds = 0;

    public NetKeeperSetting() {

    }

    public NetKeeperSetting(NetKeeperSetting netKeeperSetting) {
        // A null source leaves the object with the field defaults instead of throwing.
        if (netKeeperSetting == null)
            return;

        this.isNetKeeperEnabled = netKeeperSetting.isNetKeeperEnabled;
        this.netKeeperInterval = netKeeperSetting.netKeeperInterval;
        this.netSwitchInterval = netKeeperSetting.netSwitchInterval;
        this.netSwitchSleepTime = netKeeperSetting.netSwitchSleepTime;
        this.startDelayInSeconds = netKeeperSetting.startDelayInSeconds;
    }

    public boolean isNetKeeperEnabled() {
        return isNetKeeperEnabled;
    }

    public void setNetKeeperEnabled(boolean netKeeperEnabled) {
        isNetKeeperEnabled = netKeeperEnabled;
    }

    public int getNetKeeperInterval() {
        return netKeeperInterval;
    }

    public void setNetKeeperInterval(int netKeeperInterval) {
        this.netKeeperInterval = netKeeperInterval;
    }

    public int getNetSwitchInterval() {
        return netSwitchInterval;
    }

    public void setNetSwitchInterval(int netSwitchInterval) {
        this.netSwitchInterval = netSwitchInterval;
    }

    public int getNetSwitchSleepTime() {
        return netSwitchSleepTime;
    }

    public void setNetSwitchSleepTime(int netSwitchSleepTime) {
        this.netSwitchSleepTime = netSwitchSleepTime;
    }

    public int getStartDelayInSeconds() {
        return startDelayInSeconds;
    }

    public void setStartDelayInSeconds(int startDelayInSeconds) {
        this.startDelayInSeconds = startDelayInSeconds;
    }

    /**
     * Returns true as soon as any one of the five fields differs, false only when all match; a
     * null argument throws NullPointerException on the first field read. Example: two default
     * instances where one has netKeeperInterval set to 30 return true.
     */
    public boolean isSettingChanged(NetKeeperSetting netKeeperSetting) {
        if (this.startDelayInSeconds != netKeeperSetting.startDelayInSeconds ||
                this.isNetKeeperEnabled != netKeeperSetting.isNetKeeperEnabled ||
                this.netKeeperInterval != netKeeperSetting.netKeeperInterval ||
                this.netSwitchInterval != netKeeperSetting.netSwitchInterval ||
                this.netSwitchSleepTime != netKeeperSetting.netSwitchSleepTime)
        {
            return true;
        }
        return false;
    }

    public void printData() {
        // Builds one line per field under a header, then hands the text with this class's SLF4J
        // logger to the SDK's Logger.trace helper.
        String data = "NetKeeperSetting:" + "\n";
        data += "isNetKeeperEnabled = " + isNetKeeperEnabled + "\n";
        data += "netKeeperInterval = " + netKeeperInterval + "\n";
        data += "netSwitchInterval = " + netSwitchInterval + "\n";
        data += "netSwitchSleepTime = " + netSwitchSleepTime + "\n";
        data += "startDelayInSeconds = " + startDelayInSeconds + "\n";
        com.pelberen.sdk.common.logging.Logger.trace(logger, data);
    }
}
