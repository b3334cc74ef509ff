/*
 * Runs a goods search in the background and reshapes the response into the list returned to the
 * caller. queryGoodsList also reports results by side effect: it writes the total into the
 * caller's map, refills the caller's tag and region lists in place, and stores the running offset
 * and the total in shared preferences under the keys passed in. It then attaches matching branches
 * to each goods and, unless the request is sorted by distance, drops repeated goods ids. Failures
 * set the inherited exception field and return null.
 */
package unnamed;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.search.GoodsSort;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;
import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 加载商品列表的任务
 */
public class GoodsListTask extends RefreshAsyncTask {

    /**
     * 商品搜索的远程服务管理
     */
    @Inject
    private GoodsSearchService goodsService;

    @Override
    protected Object doInBackground(Object... objects) {
        return queryGoodsList(objects);
    }

    /**
     * Returns null both on failure and when the service gives no result. Only the failure and
     * empty-city cases set exception.
     */
    protected ArrayList<Goods> queryGoodsList(Object... objs) {
        GoodsSearchResult glr;

        try {
//            objs[0]：SearchRequest
//            objs[1]：Tags
//            objs[2]：Regions
//            objs[3]：preferences的key，保存偏移量
//            objs[4]：请求参数的Map
//            objs[5]：preferences的key，保存总量
//            objs[6]：是否为主动刷新

            SearchRequest sr = (SearchRequest) objs[0];
            ArrayList<Tag> tags = (ArrayList<Tag>) objs[1];
            ArrayList<Region> regions = (ArrayList<Region>) objs[2];

            boolean isActiveRefresh = (Boolean) objs[6];

//          1. 调用远程服务
            if (!  "".equals(sr.getCityId())){
            	long t1=System.currentTimeMillis();
                glr = this.goodsService.searchGoods(sr, isActiveRefresh);
            	long t2=System.currentTimeMillis();
            	LogUtils.debug("-----------------请求接口耗时："+(t2-t1));
            }else{
            	LogUtils.debug("CityId 为空 ********************************");
            	exception=new ServiceException("", "定位失败，目前还没有选择城市");
            	return null;
            }
//          2. 数据解析
            if (glr != null) {
//              3. 返回商品总数
                HashMap<String, String> map = (HashMap<String, String>) objs[4];
                // 放置本次商品总数，并向调用方返回
                if (map != null) {
                    map.put("total", glr.getTotal());
                }

//              4. 获取Tag与Region
                if (tags !=  null){
                    // The lists are cleared and refilled rather than replaced, so the lists the
                    // caller passed in end up holding this response's tags and regions.
                    tags.clear();
                    tags.addAll(glr.tags);
                }

                if (regions != null){
                    regions.clear();
                    regions.addAll(glr.regions);
                }

//              5. 保存current index
                int old_index = App.getPreferences().getInt((String) objs[3], 0);
                LogUtils.infoAll(objs[3], "> old_index *************:", old_index);
                // The stored offset grows by the page size on each call: an old offset of 20 and a
                // size of 10 store 30. A size or total that is not a number throws
                // NumberFormatException, caught below, after the map, tags and regions have
                // already been updated.
                App.getPreferences().edit().putInt((String) objs[3], Integer.parseInt(glr.getSize())+old_index).commit(); // 偏移量
                LogUtils.infoAll(objs[3], "> new_index *************:", (Integer.parseInt(glr.getSize())+old_index));
                App.getPreferences().edit().putInt((String) objs[5], Integer.parseInt(glr.getTotal())).commit(); // 总量
                LogUtils.infoAll(objs[5], " *************:", glr.getTotal());

//              6. 拼装Goods与Branch
                ArrayList<Branch> branchList = (ArrayList<Branch>) glr.getBranchList();
                ArrayList<Goods> goodList = (ArrayList<Goods>) glr.getGoodsList();
                
                // Distance-sorted results keep every goods as returned, duplicates included, and
                // get branches attached the same way as below.
                if( GoodsSort.distance.name().equals(sr.sort)) {
                	//按距离排序的列表，不需要整理排重
                	for (Goods goods : goodList) {
                        ArrayList<String> storeList = (ArrayList<String>) goods.storelist;
                        if (storeList != null){
                            for (int i = 0; i < storeList.size(); i++) {
                                for (Branch branch : branchList) {
                                    if (storeList.get(i).equals(branch.storeid)) {
                                        if (goods.branchesList == null) {
                                            goods.branchesList = new ArrayList<Branch>();
                                        }
                                        goods.branchesList.add(branch);
                                    }
                                }
                            }
                        }
                    }
                    return goodList;
                }
                
                //对返回的结果集进行重新组装
                long t1=System.currentTimeMillis();
                
                ArrayList<Goods> newGoodList = new ArrayList<Goods>();
                // LinkedHashSet keeps ids in first-seen order, so for ids A, B, A the loop below
                // yields the first A and then B.
                Set<String> goodsIds = new LinkedHashSet<String>();
                for (Goods goods : goodList) {
                	goodsIds.add(goods.goodsid);
				}
                
                for (String goodsId : goodsIds) {
                	for (Goods goods : goodList) {
                			if(goodsId.equals(goods.goodsid)){
                				newGoodList.add(goods);
                				break;
                			}
						}
				}
                
                for (Goods goods : newGoodList) {
                	  ArrayList<String> storeList = (ArrayList<String>) goods.storelist;
                      if (storeList != null){
                          // Branches are added in storelist order. Every branch whose storeid
                          // matches is taken and appended to any branchesList the goods already
                          // has. For storelist [s1, s2] and branches [s2, s1], the result is [s1's
                          // branch, s2's branch].
                          for (int i = 0; i < storeList.size(); i++) {
                              for (Branch branch : branchList) {
                                  if (storeList.get(i).equals(branch.storeid)) {
                                      if (goods.branchesList == null) {
                                          goods.branchesList = new ArrayList<Branch>();
                                      }
                                      goods.branchesList.add(branch);
                                  }
                              }
                          }
                      }
				}
                long t2=System.currentTimeMillis();
                LogUtils.debug("-----------------数据排重耗时："+(t2-t1));
               
//                7. 返回数据
                goodList = newGoodList;
                return goodList;
            
            }
        } catch (Exception e) {
            // The exception is kept for the post-execute side to read and is also logged.
            exception = e;
            LogUtils.logException(e);
        }
        return null;
    }


    @Override
    protected String getLogTag() {
        return  "获取商品列表的任务";
    }
}
