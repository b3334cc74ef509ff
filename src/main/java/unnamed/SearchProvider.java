package unnamed;

import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;

/**
 * search and hasCache may throw any Exception, and callers must handle it.
 */
public interface SearchProvider {
	BranchListResponse search(SearchRequest request, boolean isActiveRefresh) throws Exception;

	boolean hasCache(SearchRequest request) throws Exception;

	void clearExpiredCache(long cacheTime);

	boolean saveCache(BranchCacheEntry entry);
}
