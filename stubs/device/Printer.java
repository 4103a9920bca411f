// Stand-in for the terminal's thermal printer (device: not here). Each call adds to the open job
// what a real head would print: a text line with the style it has at that call, an image with its
// size, a paper feed. finishPrint puts the job on paper and answers the printer's status; while the
// paper is out the job waits for the next finishPrint. Paper-out is a state that a test sets.
package device;

import android.graphics.Bitmap;
import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

import style.ReceiptStyle;

public class Printer {
    public static final int PAPER_OUT = -1403;

    private final List<String> job = new ArrayList<>();
    private final List<String> paper = new ArrayList<>();
    private boolean paperOut;

    public int readStatus() {
        return paperOut ? PAPER_OUT : 0;
    }

    public void printText(String text, ReceiptStyle style) {
        job.add(style + " | " + text);
    }

    public void printImage(Bitmap image, Layout.Alignment alignment) {
        job.add(alignment + " | image " + image.getWidth() + "x" + image.getHeight());
    }

    public void feedPaper(int lines) {
        job.add("feed " + lines);
    }

    public int finishPrint() {
        if (paperOut) {
            return PAPER_OUT;
        }
        paper.addAll(job);
        job.clear();
        return 0;
    }

    /** Every line put on paper so far, in order. */
    public List<String> getPaper() {
        return paper;
    }

    public void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }
}
