// Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions: targeting for a banner request
// (the app sets none).
package com.amazon.device.ads;

public class AdTargetingOptions {
}
