/*
 * Checked exception that completeInfo throws when fetching or parsing fails.
 */
package com.branero.plantillabikes.jcdCaux;

public class ParseException extends Exception {

}
