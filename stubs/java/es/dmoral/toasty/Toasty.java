/*
 * Stand-in for the Toasty library (es.dmoral.toasty, com.github.GrenderG:Toasty), which no package
 * registry reachable here serves. Written from the app's callers: only error(Context, CharSequence)
 * and success(Context, CharSequence), each returning a Toast that the caller shows.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private Toasty() {
    }

    /**
     * Both return plain toasts, unlike Toasty's colored ones with an icon.
     */
    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
