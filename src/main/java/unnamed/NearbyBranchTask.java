/*
 * Loads the nearby list in the background. It calls the injected SearchProvider, keeps paging
 * counters in preferences, copies the returned tags and regions into the caller's lists, and
 * builds one BranchGroup per branch by joining the goods it sells by id. It then links each kept
 * goods back to the branches in its storelist. A failure is stored in the inherited exception
 * field and null is returned, so a non-null list, even an empty one, means success. The args are,
 * in order: SearchRequest, tag list, region list and a Boolean for active refresh.
 */
package unnamed;

import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.util.ArrayList;

public class NearbyBranchTask extends RefreshAsyncTask {
	
	@Inject
	private SearchProvider branchService;
    /**
     * Read once when the task is created; only positive latitude and longitude count as a known
     * location.
     */
    boolean   hasUserLocation    = (AppConfig.latitude > 0 && AppConfig.longitude > 0);

	
	@Override
	protected Object doInBackground(Object... args) {
		return loadNearbyBranches(args);
	}

	@Override
	protected String getLogTag() {
		return "周边获取商家的任务";
	}
	
	protected ArrayList<BranchGroup> loadNearbyBranches(Object... args) {
    	ArrayList<BranchGroup> branchCombinList = null;
    	try {
			SearchRequest sr = (SearchRequest) args[0];
			ArrayList<Tag> tags = (ArrayList<Tag>)args[1];
			ArrayList<Region> regions = (ArrayList<Region>)args[2];
			boolean isActiveRefresh = (Boolean) (args[3]);
			
			// An empty city id skips the request and reports that the city has no service.
			if(!"".equals(sr.getCityId())){
				BranchListResponse blr = branchService.search(sr,isActiveRefresh);
				branchCombinList = new ArrayList<BranchGroup>();
				if(blr != null && "200".equals(blr.getCode())){
					// branch_index adds up page sizes (old 20 plus size 10 gives 30), while
					// branch_total is overwritten. Non-numeric text throws NumberFormatException,
					// and the catch below turns it into the task's exception.
					if(!TextUtils.isEmpty(blr.getSize())){
						int old_index = App.getPreferences().getInt("branch_index", 0);
						LogUtils.info("doback******** old_index:"+old_index);
						LogUtils.info("doback******** new_index:"+(old_index+ Integer.parseInt(blr.getSize())));
						LogUtils.info("doback******** total:"+blr.getTotal());
						App.getPreferences().edit().putInt("branch_index", old_index + Integer.parseInt(blr.getSize())).commit();
						App.getPreferences().edit().putInt("branch_total", Integer.parseInt(blr.getTotal())).commit();
					}
					
					// The caller's lists are refilled in place, and only when both the list and
					// the reply field are non-null.
					if (tags != null && blr.tags != null) {
						tags.clear();
						tags.addAll(blr.tags);
					}
					if (regions != null && blr.regions != null) {
						regions.clear();
						regions.addAll(blr.regions);
					}
					// The casts require the parsed lists to be ArrayLists; a null branch list
					// throws, and the catch below handles it.
					ArrayList<Branch> branchList = (ArrayList<Branch>) blr.getBranchList();
					ArrayList<Goods> goodList = (ArrayList<Goods>) blr.getGoodsList();
                    for(Branch branch:branchList){
                    	BranchGroup branchCombin = new BranchGroup();
                    	branchCombin.brandId = branch.brandid;
            			branchCombin.storeid = branch.storeid;
            			branchCombin.storeName = branch.storename;
        	            if(branch.cardName!=null){
        	            	branchCombin.cardName = branch.cardName;
        	            }
        	            ArrayList<String> sellsgoods = branch.sellgoods;
        	            if(sellsgoods != null){
        	            /***
        					 * 收集门店在售的团单
        					 */
        	            	for(int i=0;i<sellsgoods.size();i++){
       	            		// Adds goods in sellgoods order, and every goods whose id matches is
       	            		// added, so an id listed twice adds its goods twice.
       	            		for (Goods goods : goodList) {
       	            			if(goods.goodsid.equals(branch.sellgoods.get(i))){
       	            				if(branchCombin.goodsList==null){
       	            					branchCombin.goodsList = new ArrayList<Goods>();
       	            				}
       	            				branchCombin.goodsList.add(goods);
       	            			}
       	            		}
       	            	}
        	            	
              			}
        	            /** 设置团单份数， 团单标题， 团单最新价格 */
        	            if(branchCombin.goodsList!=null&&!branchCombin.goodsList.isEmpty()){
        	            	// Title and price come from the first goods; an empty title falls back
        	            	// to goodsname.
        	            	branchCombin.tuanNumber = branchCombin.goodsList.size();
        	            	if(branchCombin.tuanNumber>=1&&branchCombin.tuanTitle==null){
        	            		
    	            			if(!TextUtils.isEmpty(branchCombin.goodsList.get(0).title)){
    	            				branchCombin.tuanTitle = branchCombin.goodsList.get(0).title;
    	            			}else{
    	            				branchCombin.tuanTitle = branchCombin.goodsList.get(0).goodsname;
    	            			}
    	            			branchCombin.brandCurrentPrice = branchCombin.goodsList.get(0).currentprice;
        	            	
        	            	}
        	            }else{
        	            	branchCombin.tuanNumber = 0;
        	            	// An empty list instead of null, so later code sees a list whose size
        	            	// matches tuanNumber.
        	            	branchCombin.goodsList = new ArrayList<Goods>();
        	            }
                    	
        				branchCombin.brandlogo = branch.logourl;
        			    branchCombin.coord = branch.coord;
        			    
        			    if(hasUserLocation){
	        			    // For "121.47-31.23", longitude is 121.47 and latitude 31.23. A
	        			    // distance above 1000 is divided by 1000 and labelled 公里; otherwise it
	        			    // is labelled 米.
	        			    String[] coord = branch.coord.split("-");
							double branchLng = Double.parseDouble(coord[0]);
							double branchLat = Double.parseDouble(coord[1]);
							double distance = GeoUtils.getDistance(new double[] { AppConfig.longitude, AppConfig.latitude }, new double[] { branchLng, branchLat });
							if(distance>1000){
								branchCombin.distance =StringUtil.join(PriceUtils.formatPrice(PriceUtils.round(distance / 1000, 2))
										,"公里");
							}else{
								branchCombin.distance = StringUtil.join(PriceUtils.formatPrice(PriceUtils.round(distance, 2))
										,"米");
							}
        			    }
        			    
                    	// A branch is kept only if it has at least one deal or a card name.
                    	if(branchCombin.tuanNumber!=0||!TextUtils.isEmpty(branchCombin.cardName)){
                    		branchCombinList.add(branchCombin);
                    	}
                    }
                    // The same Goods object can sit in several groups, so the null check on
                    // branchesList lets only the first group fill it; that goods then lists every
                    // branch in the response whose storeid is in its storelist.
                    for (BranchGroup bc : branchCombinList) {
						ArrayList<Goods> gl = bc.goodsList;
						if(gl==null){
							continue;
						}
						for (Goods g : gl) {
							ArrayList<String> storeList = (ArrayList<String>) g.storelist;
							if(storeList!=null&&g.branchesList==null){
								for(int i=0;i<storeList.size();i++){
						            for (Branch branch : branchList) {
                       	            	if(storeList.get(i).equals(branch.storeid)){
                       	            		if(g.branchesList==null){
                       	            			g.branchesList = new ArrayList<Branch>();
                       	            		}
                       	            		g.branchesList.add(branch);
                       	            	}
									}
								}
							}
						}
					}
				}else{
					// Any other non-200 reply gets the generic failure message; in both cases null
					// is returned.
					if(blr==null||"601".equals(blr.getCode())){
						exception = new ServiceException("601","没有相关数据");
					}else if(blr!=null||"600".equals(blr.getCode())){
						exception = new ServiceException("601","获取数据失败，请稍候再试");
					}
					return null;
				}
				LogUtils.info("size ***************:"+branchCombinList.size());
			}else{
				LogUtils.info("CityId 为空 *************************返回空列表");
	            exception = new ServiceException("", "当前城市没有开通服务");
	            return null;
			}
        } catch (Exception e) {
        	// Any failure, including parse and cast errors, is reported through exception, and the
        	// task returns null.
        	exception = e;
        	LogUtils.logException(e);
            return null;
        } 
        return branchCombinList;
    
    }
}
