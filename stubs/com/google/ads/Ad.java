// Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt: an ad that was received.
package com.google.ads;

public interface Ad {
}
