/*
 * Declares an empty public class with no fields or methods.
 */
package com.pribevo.app.aikf.model;

public class WaitAccess {
}
