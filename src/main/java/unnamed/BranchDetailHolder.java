/*
 * Caches the views of a group or child row, kept as the row's tag.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

class BranchDetailHolder {
    public TextView text1;
    public TextView text2;
    public TextView groupTitle;
    public View telLine;
    public View addrLine;
}
