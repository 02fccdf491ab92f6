/*
 * Stand-in for the class of the same name in android-pdf-viewer (com.github.barteksc:android-pdf-viewer),
 * which the build does not take from a registry. Only the members the app calls; pages are rendered with
 * android.graphics.pdf.PdfRenderer.
 */
package com.github.barteksc.pdfviewer.listener;

/** Told when the document is open, with its number of pages. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
