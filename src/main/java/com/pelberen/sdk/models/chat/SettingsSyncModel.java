/*
 * Plain bag of user settings with public fields and no behaviour; callers read and write the
 * fields directly. Most choices are free-form strings, the toggles are primitives defaulting to
 * false, and the appearance style is a double defaulting to 0.
 */
package com.pelberen.sdk.models.chat;

public class SettingsSyncModel
{
    public double preferredAppearanceStyle;

    public String applicationLanguage;
    public String chatNotifications;
    public String coordinatesType;
    public String defaultContactId;
    public String defaultContactType;
    /**
     * Boxed and initialised to null so an absent volume can be told apart from a volume of 0.
     */
    public Integer gainVolume = null;
    public String pttOnVolumeButtons;
    public String pttPtvNotifications;
    public String repeatOfflineAlert;
    public String showLocationLevel;
    public String whenBluetoothDisconnects;

    public boolean autoPlayOnBluetooth;
    public boolean cancelPttRequestSoundEffect;
    public boolean defaultGroup7SecondsWindow;
    public boolean floatingPttButton;
    public boolean isPartialFocusMode;
    public boolean isPttDuringCellular;
    public boolean isRadioMode;
    public boolean isRecentDefaultHomepage;
    public boolean isShowSosButtonOnHomepage;
    public boolean keepBluetoothConnected;
    public boolean latchedCallingPosition;
    public boolean lowBatteryIndication;
    public boolean notifyPttEnd;
    public boolean offlineIndication;
    public boolean playIncomingChatSoundEffect;
    public boolean playIncomingPttSoundEffect;
    public boolean playOutgoingPttSoundEffect;
    public boolean pttEarphonesControl;
    public boolean soundBoost;
    public boolean vibratoDuringIncomingPtt;
    public boolean vibratoOnIncomingPtt;

}
