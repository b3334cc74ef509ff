/*
 * Declares ways to get Tag objects: all of them, those of one group id, or one by its id.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.util.ArrayList;

public interface TagSource {
	
	ArrayList<Tag> getTags();
	
	ArrayList<Tag> getTagsByGroup(int group_id);
	
	Tag getTag(int id);

}
