/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves. It makes
 * no network call: an ad counts as loaded once a request is given, and show() only records that
 * it was shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private String adUnitId;
    private AdRequest adRequest;
    private boolean shown;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest)
    {
        this.adRequest = adRequest;
    }

    /**
     * The request last loaded, or null.
     */
    public AdRequest getAdRequest()
    {
        return adRequest;
    }

    public boolean isLoaded()
    {
        return adRequest != null;
    }

    public void show()
    {
        shown = true;
    }

    public boolean isShown()
    {
        return shown;
    }
}
