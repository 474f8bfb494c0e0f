package com.zalberel.spotassist.json;

/**
 * Marks an object read from the server's JSON.
 */
public interface JsonObject {
}
