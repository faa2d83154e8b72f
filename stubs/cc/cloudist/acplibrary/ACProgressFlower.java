// Stand-in for the ACProgressFlower library, which is not served: a plain progress dialog
// with the builder calls that com.calnotra.Login makes. The spinner turns clockwise.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

public class ACProgressFlower extends Dialog {

    ACProgressFlower(Context context, int themeColor, int fadeColor) {
        super(context);
        setCancelable(false);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        setContentView(bar);
        getWindow().setBackgroundDrawable(new ColorDrawable(fadeColor));
    }

    public static class Builder {
        private final Context context;
        private int themeColor, fadeColor;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The direction is ignored in this stub, whereas the library's builder uses it to set
         * which way the flower turns.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder fadeColor(int color) {
            fadeColor = color;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, themeColor, fadeColor);
        }
    }
}
