/*
 * Tracks nearby Eddystone BLE beacons and hands the caller a fresh list of per-beacon summaries
 * after each accepted advertisement. A scan starts on the BLE scanner in one of two ways. From API
 * 26 the scanner delivers batches through a PendingIntent aimed at ShellService. Below API 26
 * ScanHandler wraps each result in an intent of the same shape and sends it to that service
 * itself. onResults reads such an intent and passes each result to updateResults, which parses the
 * advertisement, merges it into the results and rssiObservations maps, prunes stale entries and
 * invokes onScanResult. A BroadcastReceiver registered by start restarts or stops scanning when
 * the adapter turns on or off, but only while enableBluetoothRecovery is set.
 */
package com.belrorix.android.apis.model.location.locationdrivers.beacons

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.neovisionaries.bluetooth.ble.advertising.ADStructure
import com.neovisionaries.bluetooth.ble.advertising.Eddystone
import com.neovisionaries.bluetooth.ble.advertising.EddystoneEID
import com.neovisionaries.bluetooth.ble.advertising.EddystoneTLM
import com.neovisionaries.bluetooth.ble.advertising.EddystoneUID
import com.neovisionaries.bluetooth.ble.advertising.EddystoneURL
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.utils.collectionsutils.AggregatorQueue
import intents.PendingIntentFactory
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser
import time.Clock
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import util.getOrPut
import util.trimTo

/**
 * onScanResult runs on whichever thread calls onResults. The stored context is used only for the
 * Android 12+ permission checks in updateResults and stopScan.
 */
public class BeaconsDriver(public var onScanResult: (BLEData) -> Unit, public val context: Context) {
    /**
     * Gates BluetoothStatusReceiver. It is set by a user-initiated startScan or by a start attempt
     * while the adapter is off, and cleared only by a user-initiated stopScan.
     */
    public var enableBluetoothRecovery: Boolean = false
    private var rawIncomingCounter = 0
    private var filteredCounter = 0
    private var pendingIntentForNewResult: PendingIntent? = null
    /**
     * Guards against starting two scans. compareAndSet in startScan claims it, and stopScan or a
     * failed permission check releases it.
     */
    private val scanning = AtomicBoolean(false)
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Recent RSSI readings per beacon, keyed by the device address with colons removed, the same
     * key used in results.
     */
    private val rssiObservations = ConcurrentHashMap<String, ConcurrentLinkedQueue<Int>>()
    private val results = ConcurrentHashMap<String, BLEData.BLEDeviceSummary>()
    private val scanHandler = ScanHandler()
    /**
     * With OnlyEddystones present, advertisements with no Eddystone structure are dropped before
     * any state changes.
     */
    private val restrictions = setOf(Restrict.OnlyEddystones)
    private val bluetoothStatusReceiver = BluetoothStatusReceiver()
    private val receivedAggregator = AggregatorQueue<Int>(5, 20)

    /**
     * The extra name under which onResults looks for the ScanResult list. From API 26 it is the
     * system's key for PendingIntent scan delivery. Earlier, ScanHandler writes its single-result
     * list under the literal key.
     */
    private val scanResultKey: String = if (Build.VERSION.SDK_INT >= 26) {
        BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT
    }
    else {
        "ScanResult"
    }

    public val isScanning: Boolean
        get() = scanning.get()

    public enum class ScanRate {
        NONE, LOW, BALANCED, HIGH
    }

    /**
     * Records the rate of the running scan and is NONE after stopScan. It is not read when
     * deciding whether to restart.
     */
    public var scanRate: ScanRate = ScanRate.NONE

    /**
     * stencilSize is the number of RSSI readings averaged per beacon. removeBeaconAfterSec is how
     * long a beacon may go unsampled before it is dropped.
     */
    public data class Configuration(
        val stencilSize: Int = 3,
        val removeBeaconAfterSec: Int = 20
    )

    public var configuration: Configuration by Delegates.observable(Configuration()) { _, old, new -> }

    /**
     * Start of the current counting window for rawIncomingCounter and filteredCounter.
     */
    private var lastSample = Clock.now()

    /**
     * Overlays one parsed frame onto the beacon's Eddystone data. UID, EID and URL frames also
     * overwrite txPower. TLM frames only touch battery and temperature, so a beacon's fields build
     * up across frames of different types.
     */
    private fun include(eddystoneData: BLEData.BLEDeviceSummary.EddystoneData, data: ADStructure) {

        if (data is EddystoneUID) {
            eddystoneData.beaconId = data.beaconId.toHexStr()
            eddystoneData.namespaceId = data.namespaceId.toHexStr()
            eddystoneData.instanceId = data.instanceId.toHexStr()
            eddystoneData.txPower = data.txPower
        }
        else if (data is EddystoneEID) {
            eddystoneData.eid = data.eid.toHexStr()
            eddystoneData.txPower = data.txPower
        }
        else if (data is EddystoneTLM) {
            eddystoneData.lastBatteryLevel = data.batteryVoltage
            eddystoneData.lastTemperature = data.beaconTemperature
        }
        else if (data is EddystoneURL) {
            eddystoneData.beaconUrl = data.url.toString()
            eddystoneData.txPower = data.txPower
        }
    }

    /**
     * Formats each byte as two uppercase hex digits. Formatter treats a negative Byte as unsigned,
     * so bytes 0x0A and 0xFF give "0AFF".
     */
    private fun ByteArray.toHexStr(): String = joinToString("") { String.format("%02X", it) }

    /**
     * Drops beacons whose last sample is older than sec seconds, from both maps. With the default
     * of 20 an entry sampled 20001 ms ago is removed.
     */
    private fun sanitiseBeaconsResults(sec: Int) {
        results.entries.asSequence().filter {
            System.currentTimeMillis() - it.value.sampledAtTs > sec * 1000L
        }.map { it.key }.forEach {
            results.remove(it)
            rssiObservations.remove(it)
        }
    }



    public companion object {

        /**
         * The same action identifies results from both delivery paths, so the service can route
         * them to onResults.
         */
        private fun createDataReadyIntentForService(context: Context) = context.applicationContext.let {
            ShellService.createIntent(it).setAction("com.belrorix.android.apis.ACTION_BEACON_READOUT")
        }

        /**
         * FLAG_MUTABLE lets the system add the scan results to the intent. FLAG_UPDATE_CURRENT
         * keeps one matching PendingIntent, so stopScan can cancel the scan with the instance
         * stored here.
         */
        private fun createPendingIntentForDataReady(context: Context): PendingIntent {
            return context.applicationContext.let {
                PendingIntentFactory.create(it, 10,
                    createDataReadyIntentForService(context),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            }
        }
    }


    private inner class BluetoothStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // The broadcast is ignored entirely unless enableBluetoothRecovery is set.
                if (enableBluetoothRecovery) handleEvent(context, state)
            }
        }

        /**
         * On STATE_ON it restarts with startScan's default HIGH rate, not the previous scanRate.
         * On STATE_OFF it stops without byUser, so recovery stays armed for the next STATE_ON.
         * Other states are ignored.
         */
        private fun handleEvent(context: Context?, state: Int) {
            when (state) {
                BluetoothAdapter.STATE_ON -> {
                    try {
                        context?.let {
                            startScan(it)
                        }
                    }
                    catch (th: Exception) {
                        FirebaseCrashlytics.getInstance()
                            .log("LocationDriver::BluetoothStatusReceiver.handleEvent(): ignored = " + th.message)
                    }
                }
                BluetoothAdapter.STATE_OFF  -> {
                    try {
                        stopScan()
                    }
                    catch (th: Exception) {
                        FirebaseCrashlytics.getInstance()
                            .log("LocationDriver::BluetoothStatusReceiver.handleEvent(): ignored = " + th.message)
                    }
                }
                else -> {
                }
            }
        }
    }

    public enum class Restrict {
        OnlyEddystones
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun updateResults(deviceId: String, result: ScanResult) {
        rawIncomingCounter++
        val mac = deviceId.replace(":", "")
        val parser = ADPayloadParser.getInstance()

        result.scanRecord?.bytes?.let { parser.parse(it) }?.let { recs ->
            if (restrictions.contains(Restrict.OnlyEddystones)) {
                if (recs.all { it !is Eddystone }) return
            }

            // Reading device name needs BLUETOOTH_CONNECT on Android 12+. Without it the whole
            // result is discarded rather than stored without a name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) return

            // A new beacon takes the advertised device name, or falls back to its key when the
            // name is null.
            val bleResult = results.getOrPut(mac) {
                BLEData.BLEDeviceSummary(mac, result.device?.name ?: mac)
            }

            recs.forEach {
                include(bleResult.eddystoneSpecific, it)
            }

            bleResult.sampledAtTs = System.currentTimeMillis()
            val observations = rssiObservations.getOrPut(mac) {
                ConcurrentLinkedQueue<Int>()
            }
            observations.add(result.rssi)

            // The mean below is taken over what remains after trimming to stencilSize. Integer
            // division truncates toward zero: readings -61 and -62 give -123 / 2 = -61. An empty
            // queue yields -1000.
            observations.trimTo(configuration.stencilSize)
            bleResult.meanRssi = observations.run {
                if (size > 0) sum() / size
                else -1000
            }
            bleResult.txPowerLevel = bleResult.eddystoneSpecific.txPower.toFloat()
            // Pruning runs on every accepted result, so stale beacons vanish only while some
            // beacon is still being heard.
            sanitiseBeaconsResults(configuration.removeBeaconAfterSec)

            // Caps the map at 10 entries. An 11th beacon causes the one with the smallest
            // sampledAtTs to be removed.
            if (results.size > 10) {
                // evict the least recently sampled beacon
                results.entries.minByOrNull {
                    it.value.sampledAtTs
                }?.run {
                    results.remove(key)
                }
            }

            filteredCounter++
            if (Clock.elapsedSince(lastSample) >= 2L) {
                lastSample = Clock.now()
                filteredCounter = 0
                rawIncomingCounter = 0
            }

            bleResult.sampledAtTs = System.currentTimeMillis()

            // The callback receives a new list, but the summaries in it are the live objects that
            // later results keep mutating.
            onScanResult(BLEData(collectResults()))
        }
    }

    /**
     * Shares the instance lock with onResults and resetResults, so a snapshot never interleaves
     * with a batch being applied.
     */
    @Synchronized public fun collectResults(): List<BLEData.BLEDeviceSummary> {
        return results.values.toList()
    }


    /**
     * Entry point for both delivery paths. An intent without extras or without the list does
     * nothing beyond recording a count of 0.
     */
    @Synchronized public fun onResults(intent: Intent) {

        @Suppress("DEPRECATION")
        val results = intent.extras?.getParcelableArrayList<ScanResult>(scanResultKey)

        receivedAggregator.addAndFlush(results?.size ?: 0) { }

        // Results whose device or address is null are skipped.
        results?.forEach { result ->
            result.device?.address?.let { mac ->
                updateResults(mac, result)
            }
        }
    }

    /**
     * Called when a new scan starts, so each scan begins with no beacons and no RSSI history.
     */
    @Synchronized public fun resetResults() {
        results.clear()
        rssiObservations.clear()
    }


    /**
     * Must pair with start. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public fun shutdown(context: Context?) {
        context?.run {
            unregisterReceiver(bluetoothStatusReceiver)
        }
    }

    /**
     * Registers for adapter state changes and returns this so it can be chained after
     * construction.
     */
    public fun start(context: Context?): BeaconsDriver {
        context?.run {
            registerReceiver(bluetoothStatusReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        }
        return this
    }


    @SuppressLint("InlinedApi")
    public fun startScan(context: Context, rate: ScanRate = ScanRate.HIGH, byUser: Boolean = false): Boolean {
        if (rate == ScanRate.NONE) {
            stopScan(byUser)
            return false
        }
        
        // A user start arms recovery so the scan resumes after Bluetooth is toggled.
        if (byUser) enableBluetoothRecovery = true

        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()?.also {
            bluetoothAdapter = it
        }

        // With Bluetooth off, recovery is armed so STATE_ON triggers startScan later.
        if (defaultAdapter?.isEnabled != true) {
            enableBluetoothRecovery = true
            return false
        }

        scanHandler.setContext(context)
        // Only the caller that flips scanning to true configures a scan. A second call while
        // scanning returns true and keeps the earlier rate and filters, so stopScan must come
        // first to change them.
        if (scanning.compareAndSet(false, true)) {
            resetResults()
            val pent = createPendingIntentForDataReady(context)
            this.pendingIntentForNewResult = pent
            this.scanRate = rate

            val filter = ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB"), // The Eddystone Service UUID
                ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-000000000000")
            ).build()

            // HIGH scans unfiltered and leaves selection to updateResults. LOW and BALANCED rely
            // on the hardware service-UUID filter.
            val filters =
                if (rate == ScanRate.HIGH) emptyList()
                else listOf(filter)

            data class ScanParams(val rate: Int, val matchMode: Int, val numAdvertisements: Int)

            // Lower rates pair a power-saving scan mode with sticky matching and few
            // advertisements per match. HIGH pairs low latency with aggressive matching and the
            // maximum number of advertisements.
            val params = when (rate) {
                ScanRate.NONE -> return false
                ScanRate.LOW -> ScanParams(ScanSettings.SCAN_MODE_LOW_POWER, ScanSettings.MATCH_MODE_STICKY, ScanSettings
                    .MATCH_NUM_FEW_ADVERTISEMENT)
                ScanRate.BALANCED -> ScanParams(ScanSettings.SCAN_MODE_BALANCED, ScanSettings.MATCH_MODE_STICKY,
                    ScanSettings.MATCH_NUM_FEW_ADVERTISEMENT)
                ScanRate.HIGH -> ScanParams(ScanSettings.SCAN_MODE_LOW_LATENCY, ScanSettings.MATCH_MODE_AGGRESSIVE,
                    ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
            }.let {
                ScanSettings.Builder().apply {
                    setScanMode(it.rate)
                    setMatchMode(it.matchMode)
                    setNumOfMatches(it.numAdvertisements)
                }.build()
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Releases the guard so a later call can retry after permission is granted.
                    scanning.set(false)
                    return false
                }

                // API 26+ uses PendingIntent delivery, which can reach the app through the
                // service. Older versions need the in-process ScanHandler callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    defaultAdapter?.bluetoothLeScanner?.startScan(filters, params, pent)
                } else {
                    defaultAdapter?.bluetoothLeScanner?.startScan(filters, params, scanHandler)
                }
                return true
            }
            catch (th: Throwable) {
                FirebaseCrashlytics.getInstance()
                    .log("Error: BeaconDriver.stopScan(): bluetoothAdapter?.bluetoothLeScanner: " + th.message)
            }
            return false
        }
        else return true
    }

    /**
     * byUser disarms recovery. A system-triggered stop from the receiver leaves it armed.
     */
    public fun stopScan(byUser: Boolean = false) {
        if (byUser) enableBluetoothRecovery = false

        this.scanRate = ScanRate.NONE

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // With no stored PendingIntent there is nothing to cancel, yet scanning is still
                // cleared below.
                pendingIntentForNewResult?.let { pI ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                            context, Manifest.permission.BLUETOOTH_SCAN
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        FirebaseCrashlytics.getInstance()
                            .log("Error: BeaconDriver.stopScan(): Permission Manifest.permission.BLUETOOTH_SCAN is not granted")
                        scanning.set(false)
                        return
                    }

                    // Uses the adapter saved by startScan.
                    bluetoothAdapter?.bluetoothLeScanner?.stopScan(pI)
                }
            }
            else {
                bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanHandler)
            }
            scanning.set(false)
        }
        catch (th: Throwable) {
            FirebaseCrashlytics.getInstance()
                .log("Error: BeaconDriver.stopScan(): bluetoothAdapter?.bluetoothLeScanner: " + th.message)
        }
    }

    /**
     * Turns each callback result into the same kind of intent the PendingIntent path produces and
     * sends it to the service, so onResults handles both paths alike.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private inner class ScanHandler: ScanCallback() {

        /**
         * Starts empty, so results arriving before setContext are dropped.
         */
        private var contextRef = WeakReference<Context>(null)

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            if (result == null) return
            contextRef.get()?.let {context ->
                val intent = createDataReadyIntentForService(context)
                    .putParcelableArrayListExtra(scanResultKey, ArrayList<ScanResult>().apply {
                        add(result)
                })
                // Failures to start the service, for example from background-start restrictions,
                // are logged and the result is lost.
                kotlin.runCatching {
                    ContextCompat.startForegroundService(context, intent)
                }.onFailure {
                    FirebaseCrashlytics.getInstance().log("Error: BeaconsDriver.onScanResult(): " + it.message)
                }
            }
        }

        /**
         * Keeps only the application context, held weakly. startScan calls this before every scan
         * attempt.
         */
        fun setContext(context: Context) {
            contextRef = WeakReference<Context>(context.applicationContext)
        }
    }
}
