/*
 * Empty interface with no methods; implementing it adds only a type.
 */
package com.apptracker.android.text;

public interface Marker {
}
