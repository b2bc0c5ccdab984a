// Stand-in for the ad service's SDK (com.google.ads), which is not rebuilt: a request for an ad.
package com.google.ads;

public class AdRequest {
}
