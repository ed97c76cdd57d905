/*
 * Katana-specific application class that answers BillingApp's hooks with the Katana amp
 * controller, a fixed text constant and the background drawable.
 */
package com.melsatix.katana;

import android.content.SharedPreferences;

import com.melsatix.common.AmpController;
import com.melsatix.common.BillingApp;

public class KatanaApp extends BillingApp {

    @Override
    protected AmpController createAmpController(BillingApp app, SharedPreferences prefs) {
        return new KatanaAmplifier(app, prefs);
    }

    @Override
    public String getEncodedText() {
        return "x%7C%7Cw%7C_t%7BwR%5ED%5D%5E%5Cr%0CB%05wtdpsttzvtd%0Dtx%7C%7CwvR%7EvtdptYOw%06%00p%1A%1AbsGro%01QCaA%0D%60%7D%1E%5E%60GyAPTr%7B%06tpc%40%06%7CdO%04%04%5CDoFy%5BwrC%5E%7B%7BR%5C%1AoT%05A%0CXRLgtS%5EbDxs%01%1EZrx%5BQwDFV%02Mr%1E%40%0DGE%7Boz%01m%0Crs%7E%5EL%7DCcP_Xb%7Cs%01%00%7Cax%40%7E%7EvT%0CWB%60xww%5Bf%03Lr_%5D%7C%1EAMS%1E%03%5ECBpsG%07%60%5CEtXXRWBS%02xw%02%07l%7ByP%5CWlx%02S%40pTQ%04EcLx%5C%1E%5BE%7E%1Aog%02SDG%05%7Fgz%5EgA%5E%07%7EsrEEQoZyfw%5D%03%07WM%7B%40%0DBQ%7BVbT%04qlOa%03%5CXS%01rg%5BovxOOt%06cL%7DDEz%0CBR%40T%7CQ%7BxMeXMB%7CDDl%5D%06dp%06%5B%5DZ%7C%60omB%40wWyqqy%0C%1AFdY%0D%0DgM%5Cmxpc%01%0C%07%5D%0D%7ECFCVqE%5B%04D%0CTFS%40tdzCMv%02%7FwyDpbd%7Cqtdtw";
    }

    @Override
    public int getBackgroundRes() {
        return R.drawable.background;
    }
}
