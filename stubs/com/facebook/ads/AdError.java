/*
 * Stand-in for the Audience Network ad SDK (an ad service, not rebuilt here): a failed ad. The
 * stand-in never fails, so nothing creates one.
 */
package com.facebook.ads;

public class AdError {
}
