/*
 * Stand-in for the class of the same name in MPAndroidChart (com.github.PhilJay:MPAndroidChart),
 * which the build does not take from a registry. Only the members the app calls, drawing the data simply.
 */
package com.github.mikephil.charting.components;

/** The list of data set labels with their colours, drawn under a chart. */
public class Legend extends ComponentBase {
}
