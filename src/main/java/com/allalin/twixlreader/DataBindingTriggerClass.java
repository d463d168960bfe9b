/*
 * Declares an empty public class with no fields or methods.
 */
package com.allalin.twixlreader;

public class DataBindingTriggerClass {
}
