/*
 * Declares an empty class with no fields or methods, carrying no data.
 */
package com.pribevo.app.aikf.model;

public class NeedRelogin {
}
