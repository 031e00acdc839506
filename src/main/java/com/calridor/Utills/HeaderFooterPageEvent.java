/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.calridor.Utills;

public class HeaderFooterPageEvent {
}
