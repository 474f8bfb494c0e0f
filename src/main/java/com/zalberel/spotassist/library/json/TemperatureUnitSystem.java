/*
 * Names the temperature display units and converts Celsius into them.
 */
package com.zalberel.spotassist.library.json;

public enum TemperatureUnitSystem {
    TEMPERATURE_C("°C"),
    TEMPERATURE_F("°F");

    private final String title;

    TemperatureUnitSystem(String title) {
        this.title = title;
    }

    /** Unit label, e.g. "°C". */
    public String getTitle() {
        return title;
    }

    public double fromCelsius(double celsius) {
        // Celsius passes through unchanged; 20 °C in Fahrenheit is 20 × 9 / 5 + 32 = 68.
        return this == TEMPERATURE_F ? celsius * 9.0 / 5.0 + 32.0 : celsius;
    }
}
