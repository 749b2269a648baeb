/*
 * Single-method callback receiving a float progress, a running byte count and a done flag.
 */
package com.rentaVel.customLauncher.data.rest;

public interface ProgressListener {
    void update(float progress, long bytesRead, boolean done);
}
