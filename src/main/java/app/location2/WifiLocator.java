/*
 * Turns Wi-Fi scans into a ScanState for a listener. Each publish call pushes the source's current
 * scan results and connection info into a ScanHistory, then has a Transformer build a ScanState
 * from the history's entries and connection info. It stores that state and hands it to the
 * listener if one is set. A ScanScheduler receives this locator, the handler and the period, and
 * start and stop only delegate to it.
 */
package app.location2;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.pelberen.sdk.wifi.Transformer;
import com.pelberen.sdk.wifi.ScanHistory;

import wifiscan.ScanScheduler;
import wifimodel.ScanState;
import wifiscan.WifiScanSource;

import java.util.List;

public class WifiLocator {

    private ScanScheduler scanner;

    private WifiScanSource source;

    private Transformer transformer;

    private ScanHistory processor;

    private ScanListener listener;

    /**
     * Holds the most recent ScanState. It starts as INITIAL and is replaced on every publish call.
     */
    private ScanState result;

    public WifiLocator(WifiScanSource src, Handler handler, int periodInSeconds){
        source = src;
        result = ScanState.INITIAL;
        transformer = new Transformer();
        processor = new ScanHistory(2);
        scanner = new ScanScheduler(this, handler, periodInSeconds);
    }

    /**
     * Adds nothing to the history when the source is disabled or throws. The following transform
     * then works only on what the history already holds.
     */
    private void reportScan(){

        try {
            if(source.isEnabled()){
                List<ScanResult> results = source.getScanResults();
                WifiInfo info = source.getConnectionInfo();
                processor.push(results, info);
            }
        } catch (Exception e) {
            // a failed scan is skipped; the last processed data is used
        }

    }

    public void start(){

        scanner.start();

    }

    public void publish(){

        reportScan();
        // Runs even when reportScan pushed nothing, so an unchanged history still yields a freshly
        // computed state.
        result = transformer.scanState(processor.entries(), processor.connectionInfo());

        // With no listener set, the state is computed and kept in result but goes nowhere else.
        if (listener != null){
            listener.onResult(result);
        }

    }

    public void setListener(ScanListener listener) {

         this.listener = listener;

    }

    public interface ScanListener {
        void onResult(ScanState result);
    }

    public void stop() {

        scanner.stop();

    }

}
