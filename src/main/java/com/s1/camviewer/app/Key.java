/*
 * Holds key characters in a public array field for other code to read.
 */
package com.s1.camviewer.app;

public class Key {
    public  char[] MOBILEZOOM_KEY_DATA={'Y','O','U','R','_','K','E','Y','_','D','A','T','A'};
}
