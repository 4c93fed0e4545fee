/*
 * Plain stand-in for the ad vendor's ad error code, which is not in the source.
 */
package com.jalreza.ad;

public enum AdErrorCode {
}
