/*
 * Replacement for the maker's terms library (com.velteno.libterms), which can't be had here:
 * the look of the terms dialog. The callers here set none, and the replacement's dialog is plain.
 */
package com.velteno.libterms;

public class TermsUIConfig {
}
