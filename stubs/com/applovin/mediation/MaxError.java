/*
 * Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): a failed load or show.
 * The stand-in never fails, so nothing creates one.
 */
package com.applovin.mediation;

public interface MaxError {
}
