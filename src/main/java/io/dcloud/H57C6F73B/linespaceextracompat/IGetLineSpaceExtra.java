/*
 * Contract for objects that report an extra line-spacing amount.
 */
package io.dcloud.H57C6F73B.linespaceextracompat;

public interface IGetLineSpaceExtra {
    int getSpaceExtra();
}
