// Stand-in for the Amazon Mobile Ads SDK's Ad: the common type of banner and interstitial ads.
package com.amazon.device.ads;

public interface Ad {
}
