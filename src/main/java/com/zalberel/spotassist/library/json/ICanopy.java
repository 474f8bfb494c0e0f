package com.zalberel.spotassist.library.json;

/**
 * A canopy of the catalog or of the user.
 */
public interface ICanopy {
}
