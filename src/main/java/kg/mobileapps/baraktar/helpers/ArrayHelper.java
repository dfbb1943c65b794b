/*
 * Array utility that copies only the usable strings of an array into a new list.
 */
package kg.mobileapps.baraktar.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrayHelper {

    /**
     * The non-empty entries, in order.
     */
    public static List<String> sanitize(String[] array) {
        List<String> result = new ArrayList<>();
        // A null array throws NullPointerException; null and "" entries are both dropped, e.g.
        // {"a", null, "", "b"} gives [a, b].
        for (String s : array) {
            if (!TextUtils.isEmpty(s)) {
                result.add(s);
            }
        }
        return result;
    }
}
