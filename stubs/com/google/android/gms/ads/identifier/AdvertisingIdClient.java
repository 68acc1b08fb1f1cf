// Plain stand-in for the advertising-id service of Google Play services, which a game supplies.
// It answers as a device whose user has opted out: a zeroed id, with ad tracking limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient
{
    public static Info getAdvertisingIdInfo(Context context)
    {
        return new Info();
    }

    public static class Info
    {
        public String getId()
        {
            return "00000000-0000-0000-0000-000000000000";
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return true;
        }
    }
}
