// Stand-in for the terminal SDK's text style (device: not here). It is mutable; the printer reads
// it at each printText call, and its text form is what a line prints with.
package style;

import android.text.Layout;

public class ReceiptStyle {
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private FontStyle fontStyle = FontStyle.NORMAL;
    private int fontSize = 24;
    private FontType fontType = FontType.DEFAULT;

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontType(FontType fontType) {
        this.fontType = fontType;
    }

    @Override
    public String toString() {
        return alignment + " " + fontSize + " " + fontStyle + " " + fontType;
    }
}
