package com.rentaVel.customLauncher.data.model;

/**
 * A video resolution. It is stored as a string setting in the form "640x480"; the string
 * constructor reads back what toString writes.
 */
public class Resolution {

    private static final String SEPARATOR = "x";

    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Parses "widthxheight"; anything else throws NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    public Resolution(String resolution) {
        String[] parts = resolution.split(SEPARATOR);
        this.width = Integer.parseInt(parts[0].trim());
        this.height = Integer.parseInt(parts[1].trim());
    }

    @Override
    public String toString() {
        return width + SEPARATOR + height;
    }
}
