/*
 * Declares an empty public class with no fields or methods.
 */
package com.melsatro;

public class Temp {

}
