package com.lorlebex.meterreading;

/**
 * Stand-in for the meter-reading SDK's Metadata; not the real SDK. The capture details that come
 * with a scan; the app only passes it on, so it carries nothing here. A test playing the camera
 * builds one (or passes null) when it hands in a result.
 */
public class Metadata {
}
