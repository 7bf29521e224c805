// Stand-in for the AdSdk ad type: the ad service is not rebuilt, so no ad ever exists.
package com.adsdk.sdk;

public interface Ad {
}
