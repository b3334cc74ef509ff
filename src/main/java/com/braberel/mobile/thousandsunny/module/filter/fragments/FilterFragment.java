/*
 * Drives a filter bar of region, category and sort buttons, each of which opens a drop-down panel.
 * setFilterData turns flat tag and region lists into parent lists plus a child list per parent. A
 * region or category tap shows the parents and, once one is chosen, its children, while the sort
 * button shows one flat list. The region and category buttons keep their chosen parent and child
 * as view tags, so reopening a panel restores them. Choosing a child or a sort closes the panel
 * and reports the current tag, region and sort to the listener.
 */
package com.braberel.mobile.thousandsunny.module.filter.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.search.GoodsSort;
import com.braberel.mobile.thousandsunny.module.filter.entity.GroupBy;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.fragment.RoboFragment;

import unnamed.AppConfig;
import unnamed.PrefKeys;
import unnamed.RightFilterAdapter;
import unnamed.LeftFilterAdapter;
import unnamed.FilterAdapter;
import unnamed.StringUtil;

public class FilterFragment extends RoboFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Background colors for filterBody: showBgColor while a panel is open, and transparentColor
     * once it closes.
     */
    private int transparentColor;
    private int showBgColor;
    private Button regionButton;
    private Button categoryButton;
    private Button sortButton;

    /**
     * categoryLayout is the drop-down container. Its visibility decides whether a panel is
     * showing, and its view tag records which button opened it. doubleListLayout holds the lists
     * and takes a background that points at that button.
     */
    private View filterBody;
    private View categoryLayout;
    private View doubleListLayout;

    /**
     * bigList shows parents, subList shows the chosen parent's children, and otherList shows the
     * sort options. The panel shows either bigList with subList, or otherList alone.
     */
    private ListView bigList;
    private ListView subList;
    private ListView otherList;

    private FilterAdapter subListAdapter;
    private LeftFilterAdapter bigListAdapter;
    private RightFilterAdapter otherListAdapter;

    private Animation pushInAnim;
    private Animation pushOutAnim;

    /**
     * The current choices are never null: they start at the defaults, setSelection falls back to
     * the defaults for null input, and item taps assign only type-checked list items.
     */
    private GroupBy selectedSort;
    private Region selectedRegion;
    private Tag selectedTag;

    /**
     * sortOptions has four entries. defaultSortOptions adds a fifth entry keyed by
     * GoodsSort.distance and is offered only when the city check in onClick passes.
     */
    private ArrayList<GroupBy> sortOptions;
    private ArrayList<GroupBy> defaultSortOptions = new ArrayList<GroupBy>();

    /**
     * Parents shown in the big list, each mapped to its child list. Region and Tag keep Object
     * equality, so only the exact instances stored in regionList and tagList find their children.
     */
    public ArrayList<Region> regionList;
    public ArrayList<Region> regionBuffer;
    public HashMap<Region, ArrayList<Region>> regionSubMap;

    public ArrayList<Tag> tagList;
    public ArrayList<Tag> tagBuffer;
    public HashMap<Tag, ArrayList<Tag>> tagSubMap;
    /**
     * The raw lists from the last setFilterData call, kept as given.
     */
    private ArrayList<Tag> tagData;
    private ArrayList<Region> regionData;

    /**
     * These defaults are static and shared. DEFAULT_SORT has id 1 and the same sort key as the
     * first option, but a shorter label. setFilterData writes totals into the counts of
     * DEFAULT_TAG and DEFAULT_REGION, and every instance of this fragment sees those counts.
     */
    public static final GroupBy DEFAULT_SORT = new GroupBy(1, "排序", GoodsSort.default0.name());
    public static final Tag DEFAULT_TAG = new Tag(0, "分类", 0, 0, 0);
    public static final Region DEFAULT_REGION = new Region(0, "商圈", 0, 0, 0);

    /**
     * Background slot names that showCategoryPanel checks. The category panel uses LEFT, and the
     * region panel uses MID or RIGHT.
     */
    public static final String[] POSITIONS = { "LEFT", "MID", "RIGHT" };
    private OnFilterItemClickListener itemClickListener;

    /**
     * Only non-view state is set here; views come from onCreateView, and adapters and animations
     * from onActivityCreated.
     */
    public FilterFragment() {
        defaultSortOptions.add(new GroupBy(1, "默认排序", GoodsSort.default0.name()));
        defaultSortOptions.add(new GroupBy(2, "最新发布", GoodsSort.release.name()));
        defaultSortOptions.add(new GroupBy(3, "价格最低", GoodsSort.price.name()));
        defaultSortOptions.add(new GroupBy(4, "人气最高", GoodsSort.sales.name()));
        defaultSortOptions.add(new GroupBy(5, "离我最近", GoodsSort.distance.name()));

        sortOptions = new ArrayList<GroupBy>();
        sortOptions.add(new GroupBy(1, "默认排序", GoodsSort.default0.name()));
        sortOptions.add(new GroupBy(2, "最新发布", GoodsSort.release.name()));
        sortOptions.add(new GroupBy(3, "价格最低", GoodsSort.price.name()));
        sortOptions.add(new GroupBy(4, "人气最高", GoodsSort.sales.name()));

        regionList = new ArrayList<Region>();
        regionBuffer = new ArrayList<Region>();
        regionSubMap = new HashMap<Region, ArrayList<Region>>();

        tagList = new ArrayList<Tag>();
        tagBuffer = new ArrayList<Tag>();
        tagSubMap = new HashMap<Tag, ArrayList<Tag>>();

        selectedTag = DEFAULT_TAG;
        selectedRegion = DEFAULT_REGION;
        selectedSort = DEFAULT_SORT;
    }

    public void setOnFilterItemClickListener(OnFilterItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Rebuilds the parent and child lists from flat data. Null or empty input leaves that kind's
     * lists empty and keeps the old count on its default entry. Example: tags A (parentid 0, count
     * 3), B (parentid 0, count 0) and C (parentid A.id, count 2) give DEFAULT_TAG.count 3 and
     * tagList [DEFAULT_TAG, A]. DEFAULT_TAG's child list holds only its summary entry, and A's
     * child list holds A's summary entry followed by C. B is dropped for its zero count.
     */
    public void setFilterData(ArrayList<Tag> tagData, ArrayList<Region> regionData) {
        // The collections are cleared in place rather than replaced, and no adapter is refreshed
        // here, so an open panel shows new data only when it is opened again.
        regionList.clear();
        tagList.clear();
        regionBuffer.clear();
        tagBuffer.clear();
        regionSubMap.clear();
        tagSubMap.clear();
        this.tagData = tagData;
        this.regionData = regionData;
        int regionCount = 0;
        int tagCount = 0;
        if (this.tagData != null && !this.tagData.isEmpty()) {
            // 父分类包含的广联总数
            for (Tag t : this.tagData) {
                if (t.parentid == 0) {
                    tagCount += t.count;
                }
            }
            // The default entry heads the parent list and carries the total of all top-level
            // counts; zero counts add nothing to the sum.
            DEFAULT_TAG.count = tagCount;
            // 构建tag数据集作为父分类
            tagList.add(DEFAULT_TAG);
            for (Tag t : this.tagData) {
                if (t.parentid == 0 && t.count != 0) {
                    tagList.add(t);
                }
            }

            // 根据父tag构建子tag数据
            for (Tag t : tagList) {
                ArrayList<Tag> sublist = new ArrayList<Tag>();
                // Each parent with a nonzero count gets a summary entry first, carrying the
                // parent's id and count. Its name joins "全部" with the parent name unless the name
                // already contains "全部". Either way a new object is made, so the entry is never
                // the parent instance itself.
                if (!t.tag_name.contains("全部")) {
                    if (t.count != 0) {
                        sublist.add(new Tag(t.id, StringUtil.join(new Object[] { "全部", t.tag_name}),
                                          t.parentid, t.boost, t.count));
                    }
                } else {
                    if (t.count != 0) {
                        sublist.add(new Tag(t.id, t.tag_name, t.parentid, t.boost, t.count));
                    }
                }

                for (Tag child : this.tagData) {
                    // The parentid != 0 check keeps top-level tags out of DEFAULT_TAG's list,
                    // since its id is 0. Children with a zero count are skipped.
                    if (child.parentid != 0 && t.id == child.parentid && child.count != 0) {
                        sublist.add(child);
                    }
                }

                tagSubMap.put(t, sublist);
            }
        }
        // Regions are grouped by the same rules as tags, keyed on parentid and named by
        // region_name.
        if (regionData != null && !regionData.isEmpty()) {
            // 构建商圈父对象
            for (Region r : this.regionData) {
                if (r.parentid == 0) {
                    regionCount += r.count;
                }
            }
            DEFAULT_REGION.count = regionCount;
            // 构建region数据集做为父商圈
            regionList.add(DEFAULT_REGION);
            for (Region r : this.regionData) {
                if (r.parentid == 0
                    && r.count != 0) {
                    regionList.add(r);
                }
            }

            // 根据全部商圈构建子商圈数据
            for (Region r : regionList) {
                ArrayList<Region> sublist = new ArrayList<Region>();
                if (!r.region_name.contains("全部")) {
                    if (r.count != 0) {
                        sublist.add(new Region(r.id, StringUtil.join(new Object[] { "全部", r.region_name}), r.parentid,
                            r.boost, r.count));
                    }
                } else {
                    if (r.count != 0) {
                        sublist.add(new Region(r.id, r.region_name, r.parentid, r.boost, r.count));
                    }
                }
                for (Region child : this.regionData) {
                    if (child.parentid != 0 && r.id == child.parentid && child.count != 0) {
                        sublist.add(child);
                    }
                }
                regionSubMap.put(r, sublist);
            }
        }
    }

    /**
     * Null arguments fall back to the defaults. The chosen tag and region go into the buttons'
     * left_item_tag slot, which onClick reads as the parent selection when a panel opens;
     * right_item_tag is left unchanged. This method needs the buttons from onCreateView.
     */
    public void setSelection(Tag tag, Region region, GroupBy sort) {
        if (tag == null) {
            selectedTag = DEFAULT_TAG;
        } else {
            selectedTag = tag;
        }
        if (region == null) {
            selectedRegion = DEFAULT_REGION;
        } else {
            selectedRegion = region;
        }
        if (sort == null) {
            selectedSort = DEFAULT_SORT;
        } else {
            selectedSort = sort;
        }
        categoryButton.setText(selectedTag.tag_name);
        categoryButton.setTag(R.id.left_item_tag, selectedTag);

        regionButton.setText(selectedRegion.region_name);
        regionButton.setTag(R.id.left_item_tag, selectedRegion);

        sortButton.setText(selectedSort.by_type);
        // The sort button uses the unkeyed view tag, and that is what the sort case of onClick
        // reads.
        sortButton.setTag(selectedSort);
    }

    public void setButtonsEnabled(boolean enabled) {
        regionButton.setEnabled(enabled);
        categoryButton.setEnabled(enabled);
        sortButton.setEnabled(enabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_fliter_fragment, container, false);
        filterBody = v.findViewById(R.id.fliter_body);
        showBgColor = getActivity().getResources().getColor(R.color.filter_bg_show);
        transparentColor = getActivity().getResources().getColor(R.color.transparent);
        categoryLayout = v.findViewById(R.id.category_layout);
        // A tap on the panel container itself closes the panel.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterPanel();
            }
        });
        doubleListLayout = v.findViewById(R.id.dobule_list_layout);

         regionButton = (Button)v.findViewById(R.id.btn_filter_region);
        // These are placeholder labels; onActivityCreated sets the text again from the defaults.
        regionButton.setText("商圈");
        regionButton.setOnClickListener(this);

         categoryButton = (Button)v.findViewById(R.id.btn_filter_category);
        categoryButton.setText("分类");
        categoryButton.setOnClickListener(this);

         sortButton = (Button)v.findViewById(R.id.btn_more_filter);
        sortButton.setText("排序");
        sortButton.setOnClickListener(this);

         bigList = (ListView)v.findViewById(R.id.big_list);
        // A cache color hint of 0 is transparent, so the list keeps the background behind it while
        // it scrolls.
        bigList.setCacheColorHint(0);
        bigList.setAlwaysDrawnWithCacheEnabled(true);

        subList = (ListView)v.findViewById(R.id.sub_list);
        subList.setAlwaysDrawnWithCacheEnabled(true);
        subList.setCacheColorHint(0);

        otherList = (ListView)v.findViewById(R.id.other_list);
        otherList.setAlwaysDrawnWithCacheEnabled(true);
        otherList.setCacheColorHint(0);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters start with no data, and each panel opening passes its list through setData.
        // All three lists share this fragment's onItemClick, which tells them apart by view id.
        bigListAdapter = new LeftFilterAdapter(null, getActivity());
        bigList.setAdapter(bigListAdapter);
        bigListAdapter.setItemTextColor(getResources().getColor(R.color.font_body));
        bigList.setOnItemClickListener(this);

        subListAdapter = new FilterAdapter(null, getActivity());
        subList.setAdapter(subListAdapter);
        subListAdapter.setItemTextColor(getResources().getColor(R.color.font_body));
        subList.setOnItemClickListener(this);

        otherListAdapter = new RightFilterAdapter(null, getActivity());
        otherList.setAdapter(otherListAdapter);
        otherList.setOnItemClickListener(this);

        regionButton.setText(DEFAULT_REGION.region_name);
        regionButton.setTag(R.id.left_item_tag, DEFAULT_REGION);

        categoryButton.setText(DEFAULT_TAG.tag_name);
        categoryButton.setTag(R.id.left_item_tag, DEFAULT_TAG);

        // Only the text is set here. The sort button has no view tag until setSelection or a sort
        // tap sets one, so the sort panel first opens with a null selection.
        sortButton.setText(DEFAULT_SORT.by_type);

        // The panel show and hide methods use these animations and the adapters created above, so
        // they must not run before this method.
        pushInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
        pushOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_out);
    }

    @Override
    public void onClick(View v) {
        // Clearing all three highlights first lets each case mark only its own button.
        doubleListLayout.setFocusable(true);
        clearButtonSelection();
        switch (v.getId()) {
            case R.id.btn_filter_region:
                // A second tap on the button that opened the visible panel closes it; any other
                // tap switches the panel to this button's lists.
                if (categoryLayout.getVisibility() == View.VISIBLE
                        && categoryLayout.getTag() == regionButton) {
                    regionButton.setSelected(false);
                    hideFilterPanel();
                } else {
                    regionButton.setSelected(true);
                    categoryButton.setSelected(false);
                    categoryLayout.setTag(regionButton);
                    categoryLayout.setVisibility(View.VISIBLE);
                    // left_item_tag holds the parent picked last and right_item_tag the chosen
                    // child; either may be null until a choice is made.
                    Region region = (Region) v.getTag(R.id.left_item_tag);
                    Region region2 = (Region) v.getTag(R.id.right_item_tag);
                    // With three buttons the region panel takes POSITIONS[1], which is MID. Once
                    // setSortHidden has removed the sort button, it takes the last slot,
                    // POSITIONS[2], which is RIGHT.
                    if (sortButton.getVisibility() == View.VISIBLE)
                        showCategoryPanel(POSITIONS[POSITIONS.length - 2], regionList,
                            region, region2);
                    else
                        showCategoryPanel(POSITIONS[POSITIONS.length - 1], regionList,
                            region, region2);
                }
                break;
            case R.id.btn_filter_category:
                if (categoryLayout.getVisibility() == View.VISIBLE
                        && categoryLayout.getTag() == categoryButton) {
                    categoryButton.setSelected(false);
                    hideFilterPanel();
                } else {
                    categoryButton.setSelected(true);
                    categoryLayout.setTag(categoryButton);
                    categoryLayout.setVisibility(View.VISIBLE);

                    Tag tag = (Tag) v.getTag(R.id.left_item_tag);
                    Tag tag2 = (Tag) v.getTag(R.id.right_item_tag);
                    // The category panel always uses the LEFT background.
                    showCategoryPanel(POSITIONS[0], tagList, tag, tag2);
                }
                break;

            case R.id.btn_more_filter:
                if (categoryLayout.getVisibility() == View.VISIBLE
                        && categoryLayout.getTag() == sortButton) {
                    sortButton.setSelected(false);
                    // hideSortList leaves otherList visible inside the hidden container;
                    // showCategoryPanel hides it the next time a region or category panel opens.
                    hideSortList();
                } else {
                    sortButton.setSelected(true);
                    categoryLayout.setTag(sortButton);
                    GroupBy sort = (GroupBy)v.getTag();
                    // the list with the distance option is shown only when the stored preference matches
                    if (AppConfig.locatedCityId != null && App.getPreferences().getString(PrefKeys.CITY_ID_KEY, null) != null &&
                        AppConfig.locatedCityId.equals( App.getPreferences().getString(PrefKeys.CITY_ID_KEY, null))) {
                        // Example: a located city id with an equal stored CITY_ID_KEY selects the
                        // five-entry list, while a missing value on either side selects the
                        // four-entry list.
                        showSortPanel(defaultSortOptions, sort);
                    } else {
                        showSortPanel(sortOptions, sort);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the highlight from all three buttons without changing any selection.
     */
    public void clearButtonSelection() {
        regionButton.setSelected(false);
        categoryButton.setSelected(false);
        sortButton.setSelected(false);
    }

    /**
     * Unlike hideFilterPanel, it neither hides otherList nor clears the button highlights.
     */
    private void hideSortList() {
        filterBody.setBackgroundColor(transparentColor);
        if (categoryLayout.getVisibility() == View.VISIBLE) {
            categoryLayout.startAnimation(pushOutAnim);
        }
        categoryLayout.setVisibility(View.GONE);
    }

    /**
     * Animates out only when the container is visible, so calling it on a closed panel plays
     * nothing. The end state matches hideFilterPanelInstant.
     */
    public void hideFilterPanel() {
        if (categoryLayout.getVisibility() == View.VISIBLE) {
            categoryLayout.startAnimation(pushOutAnim);
        }
        otherList.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        filterBody.setBackgroundColor(transparentColor);
        clearButtonSelection();
    }

    /**
     * Shows the flat sort list alone and hands selected to the adapter. It tags categoryLayout
     * with sortButton, so a second tap on that button closes the panel.
     */
    private void showSortPanel(ArrayList data, Parcelable selected) {
        filterBody.setBackgroundColor(showBgColor);
        otherListAdapter.setData(data, selected);
        doubleListLayout.setBackgroundResource(R.drawable.right_filter_bg);
        categoryLayout.setVisibility(View.VISIBLE);
        categoryLayout.startAnimation(pushInAnim);
        categoryLayout.setTag(sortButton);
        bigList.setVisibility(View.GONE);
        subList.setVisibility(View.GONE);
        otherList.setVisibility(View.VISIBLE);
    }

    /**
     * pos picks the background pointer, and an unknown pos keeps the previous background. The
     * parent list always animates in. With no parent chosen, the whole container animates and
     * subList is INVISIBLE, which keeps its space. Otherwise, the chosen parent's children are
     * shown with childSelection passed as their selection.
     */
    private void showCategoryPanel(String pos, ArrayList parents, Parcelable parentSelection,
                                   Parcelable childSelection) {
        filterBody.setBackgroundColor(showBgColor);
        if (POSITIONS[0].equals(pos))
            doubleListLayout.setBackgroundResource(R.drawable.left_filter_bg);
        else if (POSITIONS[1].equals(pos))
            doubleListLayout.setBackgroundResource(R.drawable.mid_filter_bg);
        else if (POSITIONS[2].equals(pos))
            doubleListLayout.setBackgroundResource(R.drawable.right_filter_bg);
        otherList.setVisibility(View.GONE);
        bigList.startAnimation(pushInAnim);
        bigList.setVisibility(View.VISIBLE);
        bigListAdapter.setData(parents, parentSelection);
        if (parentSelection == null) {
            categoryLayout.startAnimation(pushInAnim);
            subList.setVisibility(View.INVISIBLE);
        } else if (parentSelection instanceof Tag) {
            // The lookup needs the exact parent instance, so it takes the parent that the big list
            // selected by id: a parent picked before the data was set again finds its current list.
            showSubList(tagSubMap.get(bigListAdapter.getItem(bigListAdapter.getSelectedPosition())), childSelection);
        } else if (parentSelection instanceof Region) {
            showSubList(regionSubMap.get(bigListAdapter.getItem(bigListAdapter.getSelectedPosition())), childSelection);
        }
    }

    /**
     * Called both when a panel opens, with the stored child, and on a parent tap, with no
     * selection.
     */
    private void showSubList(ArrayList data, Parcelable selection) {
        subListAdapter.setData(data, selection);
        subList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called after each child or sort tap with all three current selections, none of them null.
     */
    public interface OnFilterItemClickListener {
        public void onFilterItemClick(Tag currentTag, Region currentRegion, GroupBy currentSort);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped list is told apart by its view id, and the item's type picks region, tag or
        // sort handling.
        Object o = parent.getItemAtPosition(position);
        switch (parent.getId()) {
            case R.id.big_list:
                // Passes the tapped position to the adapter and invalidates the list so it
                // redraws.
                bigListAdapter.setSelectedPosition(position);
                bigListAdapter.notifyDataSetInvalidated();
                if (o instanceof Region) {
                    // Storing the parent on the button makes the next opening of this panel start
                    // at it, and the child list opens with nothing marked.
                    regionButton.setTag(R.id.left_item_tag, o);
                    showSubList(regionSubMap.get(o), null);
                } else if (o instanceof Tag) {
                    categoryButton.setTag(R.id.left_item_tag, o);
                    showSubList(tagSubMap.get(o), null);
                }
                break;
            case R.id.sub_list:
                if (o instanceof Region) {
                    // A child tap commits the choice: it becomes the selection, the button shows
                    // its name, and right_item_tag lets the panel pass it as the child selection
                    // when the panel reopens.
                    selectedRegion = (Region) o;
                    regionButton.setTag(R.id.right_item_tag, o);
                    regionButton.setText(((Region) o).region_name);
                    regionButton.setSelected(false);
                } else if (o instanceof Tag) {
                    selectedTag = (Tag) o;
                    categoryButton.setTag(R.id.right_item_tag, o);
                    categoryButton.setText(((Tag) o).tag_name);
                    categoryButton.setSelected(false);
                }
                // The panel is closed before the listener runs.
                hideFilterPanel();
                if (itemClickListener != null) {
                    itemClickListener.onFilterItemClick(selectedTag, selectedRegion, selectedSort);
                }
                break;
            case R.id.other_list:
                // A sort tap updates the selection, the button's unkeyed tag and its label.
                if (o instanceof GroupBy) {
                    selectedSort = (GroupBy) o;
                    sortButton.setTag(o);
                    sortButton.setText(((GroupBy) o).by_type);
                    sortButton.setSelected(false);
                    otherList.setVisibility(View.GONE);
                }
                hideFilterPanel();
                if (itemClickListener != null) {
                    itemClickListener.onFilterItemClick(selectedTag, selectedRegion, selectedSort);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True while categoryLayout is visible, which covers both the list panels and the sort panel.
     */
    public boolean isFilterPanelShowing() {
        return categoryLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Reaches the same end state as hideFilterPanel, but without the slide-out animation.
     */
    public void hideFilterPanelInstant() {
        filterBody.setBackgroundColor(transparentColor);
        otherList.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        clearButtonSelection();
    }

    /**
     * Hiding the sort button also moves the region panel's background to the RIGHT slot in
     * onClick.
     */
    public void setSortHidden(boolean isnearby) {
        if (isnearby) {
            sortButton.setVisibility(View.GONE);
        } else {
            sortButton.setVisibility(View.VISIBLE);
        }
    }
}
