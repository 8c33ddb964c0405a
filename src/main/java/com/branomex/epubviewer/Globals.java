/*
 * Shared constants: a UTF-8 charset name and the log tag LoadUri23 uses.
 */
package com.branomex.epubviewer;

public class Globals {    
    
    public static final String UTF8 = "UTF-8";
    public static final String TAG = "SimpleEpubViewer";   
}
