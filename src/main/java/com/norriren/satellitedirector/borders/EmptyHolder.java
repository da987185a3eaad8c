/*
 * Declares a public class with no fields or methods and only the default constructor.
 */
package com.norriren.satellitedirector.borders;

public class EmptyHolder {
}
