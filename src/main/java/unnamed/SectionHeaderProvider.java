/*
 * Callbacks a sticky-header list uses to draw a header per section and to set the dividers between
 * rows.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface SectionHeaderProvider {
	public View getHeaderView(int position, View convertView);
	public long getSectionId(int position);
	public void setDivider(final Drawable drawable);
	public void setDivider(final Drawable drawable, final int dividerHeight);
	public void setDividerHeight(int dividerHeight);
}
