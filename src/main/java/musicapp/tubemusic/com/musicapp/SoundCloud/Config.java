/*
 * Process-wide settings store, filled through setters and read by other screens. Client ids are
 * kept with weights, and getClientID draws one per call in proportion to its weight. Only the
 * client-id methods are synchronized; the other fields are plain reads and writes.
 */
package musicapp.tubemusic.com.musicapp.SoundCloud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Settings that come from Remote Config. Until they arrive no ads are shown, the creation-time
 * filters are empty and there is no client id.
 */
public class Config {
    private static Config _instance = null;

    /**
     * Keeps insertion order, so the fallback when no weight is positive is the first id added;
     * adding an id again replaces its weight without moving it.
     */
    private LinkedHashMap<String, Integer> _clientIDs = new LinkedHashMap<>();
    private boolean _allowShowBannerSquare = false;
    private boolean _allowShowInterstital = false;
    /**
     * _percentShowAds1 is what MainActivity passes to showInterstitial; both percentages stay 0
     * until set.
     */
    private int _percentShowAds1 = 0;
    private int _percentShowAds2 = 0;
    private boolean _usingURLS = false;
    private String _timeCreateMostListening = "";
    private String _timeCreateNewest = "";

    public static Config getInstance() {
        if (_instance == null) {
            _instance = new Config();
        }
        return _instance;
    }

    /**
     * Picks one of the added ids at random, each as often as its weight; "" when none was added.
     */
    public synchronized String getClientID() {
        int total = 0;
        for (int weight : _clientIDs.values()) {
            // Negative weights count as 0, so those ids can never be drawn.
            total += Math.max(weight, 0);
        }
        if (total == 0) {
            return _clientIDs.isEmpty() ? "" : _clientIDs.keySet().iterator().next();
        }
        // Example: weights a=3, b=1 give total 4; select 0 to 2 drops below 0 at a, select 3
        // reaches 0 at a and -1 at b, so a comes three times as often.
        int select = new Random().nextInt(total);
        for (Map.Entry<String, Integer> entry : _clientIDs.entrySet()) {
            select -= Math.max(entry.getValue(), 0);
            if (select < 0) {
                return entry.getKey();
            }
        }
        // Not reached when total is positive, since select is below total and the subtracted
        // weights add up to total.
        return "";
    }

    public synchronized void addClientID(String clientID, int weight) {
        _clientIDs.put(clientID, weight);
    }

    public synchronized void removeClientID(String clientID) {
        _clientIDs.remove(clientID);
    }

    public boolean getAllowShowBannerSquare() {
        return _allowShowBannerSquare;
    }

    public void setAllowShowBannerSquare(boolean allowShowBannerSquare) {
        _allowShowBannerSquare = allowShowBannerSquare;
    }

    public boolean getAllowShowInterstital() {
        return _allowShowInterstital;
    }

    public void setAllowShowInterstital(boolean allowShowInterstital) {
        _allowShowInterstital = allowShowInterstital;
    }

    public int getPercentShowAds1() {
        return _percentShowAds1;
    }

    public void setPercentShowAds1(int percentShowAds1) {
        _percentShowAds1 = percentShowAds1;
    }

    public int getPercentShowAds2() {
        return _percentShowAds2;
    }

    public void setPercentShowAds2(int percentShowAds2) {
        _percentShowAds2 = percentShowAds2;
    }

    public void setUsingURLS(boolean usingURLS) {
        _usingURLS = usingURLS;
    }

    public String getTimeCreateMostListening() {
        return _timeCreateMostListening;
    }

    public void setTimeCreateMostListening(String timeCreateMostListening) {
        _timeCreateMostListening = timeCreateMostListening;
    }

    public String getTimeCreateNewest() {
        return _timeCreateNewest;
    }

    public void setTimeCreateNewest(String timeCreateNewest) {
        _timeCreateNewest = timeCreateNewest;
    }
}
